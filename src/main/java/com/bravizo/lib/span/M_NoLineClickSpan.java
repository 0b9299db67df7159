package com.bravizo.lib.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable text span without the underline; the text keeps the link colour. Callers override
 * onClick (and call super, which does nothing).
 */
public class M_NoLineClickSpan extends ClickableSpan {

	@Override
	public void onClick(View widget) {
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setUnderlineText(false);
	}
}
