/*
 * Maps each statistic to a fill colour, taken from a fixed table or derived from the constant's
 * name. Outline colours are the same fill scaled down to two thirds. The SWT variants look the
 * computed RGB up in ETResourceManager, so equal statistics ask for equal RGB values.
 */
package com.lanronia.sqlfocus.reporting.util;

import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.talon.ui.support.ETResourceManager;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * The colours of the statistics drawn as bars: a light one to fill, a dark one to outline. SWT
 * colours come from the platform's colour cache, so callers release them there.
 */
public class StatisticColorProvider {
	/**
	 * Fixed fill colours. Several constants share one RGB, so colour alone doesn't tell those
	 * statistics apart.
	 */
	private static final Map<StatisticEnum, RGB> LIGHT = new EnumMap<StatisticEnum, RGB>(StatisticEnum.class);

	static {
		LIGHT.put(StatisticEnum.WC_CPU, new RGB(0x33, 0xcc, 0x33));
		LIGHT.put(StatisticEnum.WC_USER_IO, new RGB(0x33, 0x66, 0xff));
		LIGHT.put(StatisticEnum.WC_SYSTEM_IO, new RGB(0x66, 0xcc, 0xff));
		LIGHT.put(StatisticEnum.WC_CONCURRENCY, new RGB(0x99, 0x33, 0x33));
		LIGHT.put(StatisticEnum.WC_APPLICATION, new RGB(0xff, 0x33, 0x33));
		LIGHT.put(StatisticEnum.WC_COMMIT, new RGB(0xff, 0x99, 0x33));
		LIGHT.put(StatisticEnum.WC_CONFIGURATION, new RGB(0x99, 0x66, 0x33));
		LIGHT.put(StatisticEnum.WC_NETWORK, new RGB(0x99, 0x99, 0x66));
		LIGHT.put(StatisticEnum.WC_CLUSTER, new RGB(0xcc, 0xcc, 0x99));
		LIGHT.put(StatisticEnum.WC_IO, new RGB(0x33, 0x66, 0xff));
		LIGHT.put(StatisticEnum.WC_LOCK, new RGB(0xff, 0x33, 0x33));
		LIGHT.put(StatisticEnum.WC_BUFFER, new RGB(0x99, 0x66, 0xcc));
		LIGHT.put(StatisticEnum.WC_MEMORY, new RGB(0xcc, 0x99, 0x66));
		LIGHT.put(StatisticEnum.WC_OTHER, new RGB(0xff, 0x99, 0xcc));
		LIGHT.put(StatisticEnum.IO_SEQUENTIAL_READ, new RGB(0x33, 0x66, 0xff));
		LIGHT.put(StatisticEnum.IO_SCATTERED_READ, new RGB(0x33, 0xcc, 0xcc));
		LIGHT.put(StatisticEnum.IO_DIRECT_READ, new RGB(0x33, 0x33, 0x99));
		LIGHT.put(StatisticEnum.IO_WRITE, new RGB(0xff, 0x99, 0x33));
		LIGHT.put(StatisticEnum.IO_OTHER, new RGB(0x99, 0x99, 0x99));
	}

	/** The fill colour of the statistic; other statistics than bars get one from their name. */
	public static RGB getLightRGB(StatisticEnum statistic) {
		RGB rgb = LIGHT.get(statistic);
		if (rgb == null) {
			// The name's hash makes the colour stable across runs for the same constant.
			int hash = statistic.name().hashCode();
			// Each channel is seven bits of the hash plus 96, so it lies in 96..223 and is never
			// too dark or too bright. A hash of 0x00010203 gives RGB(99, 98, 97).
			rgb = new RGB(96 + (hash & 0x7f), 96 + ((hash >> 8) & 0x7f), 96 + ((hash >> 16) & 0x7f));
		}
		return rgb;
	}

	/** The outline colour of the statistic: its fill colour, darker. */
	public static RGB getDarkRGB(StatisticEnum statistic) {
		RGB light = getLightRGB(statistic);
		// Integer two thirds of each channel: (51, 204, 51) becomes (34, 136, 34).
		return new RGB(light.red * 2 / 3, light.green * 2 / 3, light.blue * 2 / 3);
	}

	public static Color getLightSWTColor(StatisticEnum statistic) {
		return ETResourceManager.getColor(getLightRGB(statistic));
	}

	public static Color getDarkSWTColor(StatisticEnum statistic) {
		return ETResourceManager.getColor(getDarkRGB(statistic));
	}
}
