/*
 * Stand-in for the tools platform's colour registry: colours shared by RGB and counted per use;
 * a colour is disposed when its last use is unregistered.
 */
package com.lanronia.talon.ui.support;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class ETResourceManager {
	private static final Map<RGB, Color> colors = new HashMap<RGB, Color>();
	private static final Map<Color, Integer> uses = new HashMap<Color, Integer>();

	public static synchronized Color getColor(RGB rgb) {
		Color color = colors.get(rgb);
		if (color == null || color.isDisposed()) {
			color = new Color(Display.getDefault(), rgb);
			colors.put(rgb, color);
			uses.put(color, 0);
		}
		uses.put(color, uses.get(color) + 1);
		return color;
	}

	public static synchronized void unregisterColor(Color color) {
		Integer count = color == null ? null : uses.get(color);
		if (count == null) {
			return;
		}
		if (count > 1) {
			uses.put(color, count - 1);
		} else {
			uses.remove(color);
			colors.values().remove(color);
			color.dispose();
		}
	}

	public static void unregisterColors(List<Color> colors) {
		for (Color color : colors) {
			unregisterColor(color);
		}
	}
}
