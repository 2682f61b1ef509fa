/*
 * Text block whose addLine wraps every string in a CustomTextLine instead of the default line
 * type, so added lines use that class.
 */
package com.lanronia.sqlfocus.ui.profileeditor.chart;

import java.awt.Font;
import java.awt.Paint;

import org.jfree.text.TextBlock;

public class CustomTextBlock extends TextBlock {

	private static final long serialVersionUID = -3837320042836887409L;

	@Override
	public void addLine(String text, Font font, Paint paint) {
        addLine(new CustomTextLine(text, font, paint));
    }
}
