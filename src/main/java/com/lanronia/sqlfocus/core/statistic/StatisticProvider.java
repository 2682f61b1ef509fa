/*
 * Builds the statistic catalogue of one server type by reading two classpath data files during
 * construction: the common file first, then the type's own file, whose lines replace common lines
 * for the same enum. Each line becomes a Statistic stored in three maps that are kept in step: one
 * by enum, one by id and enum name, and one in insertion order. After construction, lookups and
 * listings only read these maps, and the listings return fresh copies.
 */
package com.lanronia.sqlfocus.core.statistic;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.sqlfocus.core.configuration.ServerMode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The statistics of one server type, read from the data files common.statistics and
 * &lt;type&gt;.statistics beside this class; the second adds to and overrides the first. The type's
 * file holds minimumVersion=&lt;version&gt;, and each holds a statistic a line:
 *
 * <pre>
 * ENUM|id|type|mode|flags|name|description
 * </pre>
 *
 * An empty id is the enum's name, an empty mode is every mode, and the flags hold Q for
 * quantitative and F for filterable.
 */
public class StatisticProvider implements IStatisticProvider {
	private final EnumServerType serverType;
	/**
	 * Set by a minimumVersion= line, where the last such line wins; it stays null if neither file
	 * has one.
	 */
	private ServerVersion minimumVersion;
	/**
	 * Holds the current definition for each enum; a later line for the same enum replaces the
	 * earlier one.
	 */
	private final Map<StatisticEnum, IStatistic> statistics = new EnumMap<StatisticEnum, IStatistic>(StatisticEnum.class);
	/**
	 * Both the id and the enum name map to each definition, so getStatistic(String) finds either.
	 */
	private final Map<String, IStatistic> byId = new HashMap<String, IStatistic>();
	/**
	 * Keeps first-insertion order: putting an existing key again into a LinkedHashMap keeps its
	 * original position, so an override from the type file keeps the common file's place.
	 */
	private final Map<StatisticEnum, IStatistic> ordered = new LinkedHashMap<StatisticEnum, IStatistic>();

	public StatisticProvider(EnumServerType serverType) {
		this.serverType = serverType;
		// The order matters: the type's own file is read second, so its lines win.
		load("common.statistics");
		// The type's file name is its class name in lower case.
		load(serverType.getClassName().toLowerCase() + ".statistics");
	}

	private void load(String file) {
		try (InputStream in = StatisticProvider.class.getResourceAsStream(file)) {
			// A missing file fails construction outright instead of giving an empty provider.
			if (in == null) {
				throw new IllegalStateException("No statistics file " + file);
			}
			BufferedReader lines = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			for (String line = lines.readLine(); line != null; line = lines.readLine()) {
				// Trimmed so that indented lines, blank lines and comment lines are recognised.
				read(line.trim());
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + file, e);
		}
	}

	private void read(String line) {
		if (line.isEmpty() || line.startsWith("#")) {
			return;
		}
		if (line.startsWith("minimumVersion=")) {
			minimumVersion = new ServerVersion(line.substring("minimumVersion=".length()));
			return;
		}
		// The limit of -1 keeps trailing empty fields, so a line with an empty description still
		// splits into seven fields.
		String[] fields = line.split("\\|", -1);
		// An unknown enum name throws IllegalArgumentException, which aborts the whole provider.
		StatisticEnum statistic = StatisticEnum.valueOf(fields[0]);
		String id = fields[1].isEmpty() ? statistic.name() : fields[1];
		ServerMode mode = fields[3].isEmpty() ? null : ServerMode.valueOf(fields[3]);
		IStatistic definition = new Statistic(statistic, id, fields[5], fields[6], DataType.valueOf(fields[2]), mode,
				fields[4].contains("Q"), fields[4].contains("F"));
		// If an override changes the id, the old id would still resolve to the stale definition,
		// so that id is removed first; the enum-name key is put again below.
		IStatistic replaced = statistics.put(statistic, definition);
		if (replaced != null) {
			byId.remove(replaced.getId());
		}
		ordered.put(statistic, definition);
		byId.put(id, definition);
		byId.put(statistic.name(), definition);
	}

	public EnumServerType getServerType() {
		return serverType;
	}

	public ServerVersion getMinimumVersion() {
		return minimumVersion;
	}

	public IStatistic getStatistic(StatisticEnum statistic) {
		return statistics.get(statistic);
	}

	public IStatistic getStatistic(String id) {
		return id == null ? null : byId.get(id);
	}

	public Collection<IStatistic> getStatistics() {
		// Returns a copy, so callers cannot change the provider's contents or order.
		return new ArrayList<IStatistic>(ordered.values());
	}

	public Collection<IStatistic> getFilterableStatistics() {
		List<IStatistic> filterable = new ArrayList<IStatistic>();
		for (IStatistic statistic : ordered.values()) {
			if (statistic.isFilterable()) {
				filterable.add(statistic);
			}
		}
		return filterable;
	}

	@Override
	public String toString() {
		return serverType + " " + minimumVersion;
	}
}
