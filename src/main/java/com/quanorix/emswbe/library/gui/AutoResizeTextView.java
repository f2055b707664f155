package com.quanorix.emswbe.library.gui;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Header text view that shrinks its text size until the text fits on its width, down to a
 * minimum size; a new text starts again from the size it was created with.
 */
public class AutoResizeTextView extends TextView {

	private static final float MIN_TEXT_SIZE = 8f;

	private float myMaxTextSize;

	public AutoResizeTextView(Context context) {
		super(context);
		myMaxTextSize = getTextSize();
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		myMaxTextSize = getTextSize();
	}

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		myMaxTextSize = getTextSize();
	}

	private void resizeText(int width) {
		int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
		if (available <= 0 || myMaxTextSize <= 0 || getText() == null)
			return;
		TextPaint paint = new TextPaint(getPaint());
		float size = myMaxTextSize;
		paint.setTextSize(size);
		while (size > MIN_TEXT_SIZE && paint.measureText(getText().toString()) > available) {
			size -= 1f;
			paint.setTextSize(size);
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		resizeText(getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw)
			resizeText(w);
	}
}
