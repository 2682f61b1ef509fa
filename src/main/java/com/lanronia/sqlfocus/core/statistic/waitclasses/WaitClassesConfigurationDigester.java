/*
 * Parses the wait-class resource file on every call and keeps only the lines for the requested
 * server type, turning each into a configuration keyed by its minimum version. The TreeMap orders
 * the configurations by ServerVersion, so iteration runs from the lowest minimum version to the
 * highest.
 */
package com.lanronia.sqlfocus.core.statistic.waitclasses;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads the wait classes of the charts from waitclasses.txt beside this class: a line per server
 * type and minimum version, "TYPE|version|WC_A,WC_B,...".
 */
public class WaitClassesConfigurationDigester {

	/** The configurations of the server type by minimum version, ascending; empty for an unknown type. */
	public Map<ServerVersion, IWaitClassesConfiguration> loadWaitClassesConfiguration(EnumServerType serverType) {
		Map<ServerVersion, IWaitClassesConfiguration> configurations = new TreeMap<ServerVersion, IWaitClassesConfiguration>();
		try (InputStream in = WaitClassesConfigurationDigester.class.getResourceAsStream("waitclasses.txt")) {
			BufferedReader lines = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			for (String line = lines.readLine(); line != null; line = lines.readLine()) {
				// The trimmed line is split on the bar; a line without exactly three fields is
				// ignored.
				String[] fields = line.trim().split("\\|");
				// The type column is matched against the enum constant's name, not the lower-case
				// class name that the statistics files use.
				if (fields.length == 3 && !line.startsWith("#") && fields[0].equals(serverType.name())) {
					final List<StatisticEnum> statistics = new ArrayList<StatisticEnum>();
					for (String name : fields[2].split(",")) {
						// Each name is trimmed, so "WC_CPU, WC_IO" works; an unknown name throws
						// IllegalArgumentException and aborts the load.
						statistics.add(StatisticEnum.valueOf(name.trim()));
					}
					// The lambda captures this line's own list; a later line with an equal version
					// replaces the earlier entry.
					configurations.put(new ServerVersion(fields[1]), () -> Collections.unmodifiableList(statistics));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read the wait classes", e);
		}
		return configurations;
	}
}
