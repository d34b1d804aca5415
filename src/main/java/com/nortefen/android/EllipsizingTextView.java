package com.nortefen.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView of the app descriptions: a text longer than the line limit is cut to fit those
 * lines and ends in an ellipsis.
 */
public class EllipsizingTextView extends TextView {

	private static final String ELLIPSIS = "\u2026";

	// Not initialised here: TextView's constructor sets the text before field initialisers run.
	private String fullText;
	private int maxLines;
	private boolean stale;
	/**
	 * Set while resetText writes the cut text, so onTextChanged keeps fullText as the caller's
	 * whole text.
	 */
	private boolean programmaticChange;

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setMaxLines(int maxLines) {
		super.setMaxLines(maxLines);
		this.maxLines = maxLines;
		stale = true;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (!programmaticChange) {
			fullText = text.toString();
			stale = true;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		// Width is 0 before the first layout, so the cut waits until the view has a width.
		if (stale && width > 0 && fullText != null) {
			stale = false;
			resetText(width);
		}
	}

	private void resetText(int width) {
		String text = fullText;
		int fitting = fittingLength(text, width);
		// A maxLines of 0, its value until setMaxLines is called, keeps the text whole.
		if (maxLines > 0 && fitting < text.length()) {
			text = text.substring(0, fitting).trim();
			// Drops a letter at a time until the text plus the ellipsis fits; this can end in a
			// lone ellipsis.
			while (text.length() > 0 && !fits(text + ELLIPSIS, width)) {
				text = text.substring(0, text.length() - 1).trim();
			}
			text = text + ELLIPSIS;
		}
		// setText asks for a new layout, so an equal text is not set again.
		if (!text.equals(getText().toString())) {
			programmaticChange = true;
			setText(text);
			programmaticChange = false;
		}
	}

	private boolean fits(String text, int width) {
		return fittingLength(text, width) >= text.length();
	}

	/** How much of the text fills maxLines lines of the width, wrapped at spaces and newlines. */
	private int fittingLength(String text, int width) {
		int start = 0;
		for (int line = 0; line < maxLines && start < text.length(); line++) {
			int newline = text.indexOf('\n', start);
			int stop = newline < 0 ? text.length() : newline;
			int end = stop;
			// Back off a word at a time, or a letter at a time in a word longer than the line.
			while (end > start + 1 && getPaint().measureText(text, start, end) > width) {
				int space = text.lastIndexOf(' ', end - 1);
				// Cuts at the last space after the line start, else drops one letter; a line keeps
				// at least one letter.
				end = space > start ? space : end - 1;
			}
			if (end == stop) {
				// The whole line fit, so skip its newline; past the end is capped by Math.min.
				start = stop + 1;
			} else {
				start = text.charAt(end) == ' ' ? end + 1 : end;
			}
		}
		return Math.min(start, text.length());
	}
}
