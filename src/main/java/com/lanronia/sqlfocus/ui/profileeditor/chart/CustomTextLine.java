/*
 * A text line that starts empty and gains a single CustomTextFragment holding the given text, font
 * and paint.
 */
package com.lanronia.sqlfocus.ui.profileeditor.chart;

import java.awt.Font;
import java.awt.Paint;

import org.jfree.text.TextLine;

/**
 * A line of chart text drawn by a CustomTextFragment.
 */
public class CustomTextLine extends TextLine {
	private static final long serialVersionUID = 1L;

	public CustomTextLine(String text, Font font, Paint paint) {
		super();
		addFragment(new CustomTextFragment(text, font, paint));
	}
}
