package com.bravizo.lib.gif;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bravizo.lib.util.M_ImageSpanUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * An animated GIF emoticon for a text span: all frames are decoded in the constructor (so the
 * stream may be closed right after), each drawn at the emoticon size. AnimatedImageSpan steps
 * the frames with nextFrame() and the listener redraws the text view.
 */
public class AnimatedGifDrawable extends AnimationDrawable {

	public interface UpdateListener {
		void update();
	}

	private int m_currentIndex = 0;
	private UpdateListener m_listener;

	public AnimatedGifDrawable(InputStream source, UpdateListener listener) throws IOException {
		m_listener = listener;
		GifDecoder decoder = new GifDecoder();
		decoder.read(source);
		int size = M_ImageSpanUtil.emoj_size;
		for (int i = 0; i < decoder.getFrameCount(); i++) {
			Bitmap bitmap = decoder.getFrame(i);
			BitmapDrawable drawable = new BitmapDrawable(null, bitmap);
			drawable.setBounds(0, 0, size, size);
			addFrame(drawable, decoder.getDelay(i));
		}
		setBounds(0, 0, size, size);
	}

	public void nextFrame() {
		m_currentIndex = (m_currentIndex + 1) % getNumberOfFrames();
		if (m_listener != null) {
			m_listener.update();
		}
	}

	/**
	 * Delay of the current frame in ms (at least 20, as browsers treat shorter GIF delays).
	 */
	public int getFrameDuration() {
		return Math.max(20, getDuration(m_currentIndex));
	}

	public Drawable getDrawable() {
		return getFrame(m_currentIndex);
	}
}
