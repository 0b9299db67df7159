/*
 * Decodes a complete GIF held in memory: read copies the stream into m_data, m_readHeader takes
 * the screen size and global colour table, and m_readContents walks the blocks by m_pos. A graphic
 * control extension sets disposal, transparency and delay for the next image only. m_readImage
 * decodes that image's LZW data, draws it into the shared full-screen m_image after applying the
 * previous image's disposal, and snapshots the buffer as a Bitmap into lists matched by index with
 * the delays.
 */
package com.bravizo.lib.gif;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a whole GIF (87a/89a) from a stream into full-size ARGB frames with their delays: colour
 * tables, graphic control (delay, transparency, disposal), LZW image data and interlacing.
 */
class GifDecoder {
	/**
	 * LZW codes in GIF are at most 12 bits, so the code tables never need more than 4096 entries.
	 */
	private static final int MAX_STACK_SIZE = 4096;

	private byte[] m_data;
	private int m_pos;
	private int m_width;
	private int m_height;
	private int[] m_gct;

	// Graphic control of the next image.
	private int m_dispose;
	/**
	 * Disposal and rectangle of the previous image, applied just before the next image is drawn.
	 */
	private int m_lastDispose;
	private boolean m_transparency;
	private int m_transIndex;
	private int m_delay;

	private int[] m_image;
	private int[] m_lastImage;
	private int m_lastX, m_lastY, m_lastW, m_lastH;

	private final List<Bitmap> m_frames = new ArrayList<>();
	private final List<Integer> m_delays = new ArrayList<>();

	/**
	 * Reads the stream to its end and decodes every frame; a broken stream keeps the frames read so
	 * far. The caller may close the stream afterwards.
	 */
	void read(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = is.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		m_data = bos.toByteArray();
		m_pos = 0;
		try {
			m_readHeader();
			m_readContents();
		} catch (ArrayIndexOutOfBoundsException e) {
			// Truncated data: keep what was decoded.
		}
		// A stream with no decodable image, including one cut off before its first image, fails
		// here.
		if (m_frames.isEmpty()) {
			throw new IOException("no gif frame");
		}
	}

	int getFrameCount() {
		return m_frames.size();
	}

	Bitmap getFrame(int n) {
		return m_frames.get(n);
	}

	int getDelay(int n) {
		return m_delays.get(n);
	}

	private int m_read() {
		return m_data[m_pos++] & 0xff;
	}

	private int m_readShort() {
		return m_read() | (m_read() << 8);
	}

	private void m_readHeader() throws IOException {
		// 13 bytes are the signature plus the logical screen descriptor, the least a header takes.
		if (m_data.length < 13 || m_data[0] != 'G' || m_data[1] != 'I' || m_data[2] != 'F') {
			throw new IOException("not a gif");
		}
		m_pos = 6;
		m_width = m_readShort();
		m_height = m_readShort();
		int packed = m_read();
		boolean gctFlag = (packed & 0x80) != 0;
		// Size is 2^(n+1): low bits 7 give 256 colours, 0 gives 2.
		int gctSize = 2 << (packed & 7);
		m_read(); // background colour index
		m_read(); // pixel aspect ratio
		if (gctFlag) {
			m_gct = m_readColorTable(gctSize);
		}
		m_image = new int[m_width * m_height];
	}

	private int[] m_readColorTable(int ncolors) {
		// Always 256 entries so any 8-bit index is in range; entries past ncolors stay 0, which
		// m_setPixels treats as transparent.
		int[] tab = new int[256];
		for (int i = 0; i < ncolors; i++) {
			int r = m_read();
			int g = m_read();
			int b = m_read();
			tab[i] = 0xff000000 | (r << 16) | (g << 8) | b;
		}
		return tab;
	}

	private void m_readContents() throws IOException {
		while (m_pos < m_data.length) {
			int code = m_read();
			switch (code) {
				case 0x2C:
					m_readImage();
					break;
				case 0x21:
					// 0xF9 is the graphic control label; other extensions are skipped sub-block by
					// sub-block.
					if (m_read() == 0xF9) {
						m_readGraphicControlExt();
					} else {
						m_skipBlocks();
					}
					break;
				case 0x3B:
					return;
				default:
					// Padding or garbage between blocks.
					break;
			}
		}
	}

	private void m_readGraphicControlExt() {
		m_read(); // block size
		int packed = m_read();
		// Disposal is bits 2-4 and the transparency flag bit 0; the delay is in hundredths of a
		// second, so a stored 5 becomes 50 ms.
		m_dispose = (packed & 0x1c) >> 2;
		m_transparency = (packed & 1) != 0;
		m_delay = m_readShort() * 10;
		m_transIndex = m_read();
		m_read(); // block terminator
	}

	private void m_skipBlocks() {
		int size;
		while ((size = m_read()) > 0) {
			m_pos += size;
		}
	}

	private byte[] m_readBlocks() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int size;
		while ((size = m_read()) > 0) {
			int len = Math.min(size, m_data.length - m_pos);
			bos.write(m_data, m_pos, len);
			m_pos += size;
		}
		return bos.toByteArray();
	}

	private void m_readImage() {
		int ix = m_readShort();
		int iy = m_readShort();
		int iw = m_readShort();
		int ih = m_readShort();
		int packed = m_read();
		boolean lctFlag = (packed & 0x80) != 0;
		boolean interlace = (packed & 0x40) != 0;
		int lctSize = 2 << (packed & 7);
		int[] act = lctFlag ? m_readColorTable(lctSize) : m_gct;
		if (act == null) {
			act = new int[256];
		}
		int save = 0;
		// The transparent entry is zeroed in the shared table for this image only and restored
		// afterwards, so the global table stays intact for later frames.
		if (m_transparency) {
			save = act[m_transIndex];
			act[m_transIndex] = 0;
		}
		byte[] pixels = m_decodeImageData(iw * ih);
		m_setPixels(pixels, act, ix, iy, iw, ih, interlace);
		if (m_transparency) {
			act[m_transIndex] = save;
		}
		// Each frame is a full-screen snapshot of the composited buffer, unaffected by later
		// drawing into m_image.
		m_frames.add(Bitmap.createBitmap(m_image, m_width, m_height, Bitmap.Config.ARGB_8888));
		m_delays.add(m_delay);
		m_lastDispose = m_dispose;
		m_lastX = ix;
		m_lastY = iy;
		m_lastW = iw;
		m_lastH = ih;
		// The control block applies to one image only.
		m_dispose = 0;
		m_transparency = false;
		m_delay = 0;
	}

	private void m_setPixels(byte[] pixels, int[] act, int ix, int iy, int iw, int ih, boolean interlace) {
		// Undo the previous frame as its disposal asks: 2 clears its area, 3 restores the image
		// from before it.
		if (m_lastDispose == 2) {
			for (int y = m_lastY; y < Math.min(m_lastY + m_lastH, m_height); y++) {
				for (int x = m_lastX; x < Math.min(m_lastX + m_lastW, m_width); x++) {
					m_image[y * m_width + x] = 0;
				}
			}
		} else if (m_lastDispose == 3 && m_lastImage != null) {
			System.arraycopy(m_lastImage, 0, m_image, 0, m_image.length);
		}
		// Before an image with disposal 3 is drawn, the background is copied so the next image can
		// restore it.
		if (m_dispose == 3) {
			m_lastImage = m_image.clone();
		}

		// Interlaced rows arrive in four passes: every 8th row from 0, every 8th from 4, every 4th
		// from 2, every 2nd from 1. With ih = 10 the rows go 0, 8, 4, 2, 6, 1, 3, 5, 7, 9.
		int pass = 1;
		int inc = 8;
		int iline = 0;
		for (int i = 0; i < ih; i++) {
			int line = i;
			if (interlace) {
				if (iline >= ih) {
					pass++;
					switch (pass) {
						case 2:
							iline = 4;
							break;
						case 3:
							iline = 2;
							inc = 4;
							break;
						case 4:
							iline = 1;
							inc = 2;
							break;
					}
				}
				line = iline;
				iline += inc;
			}
			line += iy;
			if (line >= m_height) {
				continue;
			}
			int k = line * m_width;
			int dx = k + ix;
			int dlim = Math.min(dx + iw, k + m_width);
			int sx = i * iw;
			while (dx < dlim) {
				int c = act[pixels[sx++] & 0xff];
				// A 0 colour is the transparent index or an entry missing from the table, and
				// leaves the pixel underneath.
				if (c != 0) {
					m_image[dx] = c;
				}
				dx++;
			}
		}
	}

	private byte[] m_decodeImageData(int npix) {
		int dataSize = m_read();
		byte[] block = m_readBlocks();
		byte[] pixels = new byte[npix];
		short[] prefix = new short[MAX_STACK_SIZE];
		byte[] suffix = new byte[MAX_STACK_SIZE];
		byte[] pixelStack = new byte[MAX_STACK_SIZE + 1];

		// With dataSize 8: clear is 256, end of information 257, first free code 258, and codes
		// start 9 bits wide.
		int clear = 1 << dataSize;
		int endOfInformation = clear + 1;
		int available = clear + 2;
		int oldCode = -1;
		int codeSize = dataSize + 1;
		int codeMask = (1 << codeSize) - 1;
		for (int code = 0; code < clear; code++) {
			prefix[code] = 0;
			suffix[code] = (byte) code;
		}

		int datum = 0;
		int bits = 0;
		int bi = 0;
		int first = 0;
		int top = 0;
		int pi = 0;
		while (pi < npix) {
			if (top == 0) {
				// Fill the bit buffer up to one code.
				while (bits < codeSize) {
					if (bi >= block.length) {
						// Running out of data returns the pixels decoded so far; the rest keep
						// index 0.
						return pixels;
					}
					datum |= (block[bi++] & 0xff) << bits;
					bits += 8;
				}
				int code = datum & codeMask;
				datum >>= codeSize;
				bits -= codeSize;

				// A code beyond the next free slot cannot be decoded, so the image stops there.
				if (code > available || code == endOfInformation) {
					break;
				}
				if (code == clear) {
					codeSize = dataSize + 1;
					codeMask = (1 << codeSize) - 1;
					available = clear + 2;
					oldCode = -1;
					continue;
				}
				if (oldCode == -1) {
					pixelStack[top++] = suffix[code];
					oldCode = code;
					first = code;
					continue;
				}
				int inCode = code;
				// The code being defined right now: output the previous string followed by its own
				// first character.
				if (code == available) {
					pixelStack[top++] = (byte) first;
					code = oldCode;
				}
				while (code > clear) {
					pixelStack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xff;
				pixelStack[top++] = (byte) first;
				if (available < MAX_STACK_SIZE) {
					prefix[available] = (short) oldCode;
					suffix[available] = (byte) first;
					available++;
					// Width grows when the next free code reaches a power of two: at available 512
					// with mask 511, codeSize becomes 10 and the mask 1023.
					if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
						codeSize++;
						codeMask += available;
					}
				}
				oldCode = inCode;
			}
			top--;
			pixels[pi++] = pixelStack[top];
		}
		return pixels;
	}
}
