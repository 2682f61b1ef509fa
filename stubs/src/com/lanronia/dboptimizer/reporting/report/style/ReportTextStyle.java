/*
 * Stand-in for the optimizer's report text styles: the AWT font of each.
 */
package com.lanronia.dboptimizer.reporting.report.style;

import java.awt.Font;

public enum ReportTextStyle {
	TITLE(Font.BOLD, 16), HEADER(Font.BOLD, 12), TEXT(Font.PLAIN, 10), FOOTER_HEADER(Font.BOLD, 9);

	private final int style;
	private final int size;

	ReportTextStyle(int style, int size) {
		this.style = style;
		this.size = size;
	}

	public static Font getFont(ReportTextStyle textStyle) {
		return new Font(Font.SANS_SERIF, textStyle.style, textStyle.size);
	}
}
