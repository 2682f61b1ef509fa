/*
 * Hands out one cached StatisticProvider per supported server type, created on its first request.
 * For a concrete server version, it returns that provider only when the version reaches the
 * provider's minimum.
 */
package com.lanronia.sqlfocus.core.statistic;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;

import java.util.EnumMap;
import java.util.Map;

/**
 * The statistic providers: one for each server type the profiler supports.
 */
public class StatisticProviders {

	/** The server types the profiler supports. */
	public static final EnumServerType[] SUPPORTED = { EnumServerType.ORACLE, EnumServerType.SQLSERVER, EnumServerType.SYBASE,
			EnumServerType.DB2 };

	/**
	 * Caches null for unsupported types as well, so the support check runs only once per type.
	 */
	private static final Map<EnumServerType, IStatisticProvider> providers = new EnumMap<EnumServerType, IStatisticProvider>(
			EnumServerType.class);

	/** The provider of the server type, or null for an unsupported type. */
	public static synchronized IStatisticProvider get(EnumServerType type) {
		// Uses containsKey rather than get, so a cached null counts as already known.
		if (!providers.containsKey(type)) {
			boolean supported = false;
			for (EnumServerType each : SUPPORTED) {
				supported |= each == type;
			}
			// Construction reads data files and can throw IllegalStateException; in that case
			// nothing is cached, and the next call tries again.
			providers.put(type, supported ? new StatisticProvider(type) : null);
		}
		return providers.get(type);
	}

	/**
	 * The provider that applies to the version: null when the version is below the provider's
	 * minimum. A null or unknown version gets the type's provider.
	 */
	public static IStatisticProvider get(EnumServerType type, ServerVersion version) {
		IStatisticProvider provider = type == null ? null : get(type);
		if (provider == null || version == null || version.equals(ServerVersion.UNKNOWN)) {
			return provider;
		}
		// A version equal to the minimum qualifies; one below it gets null, which DataStorageUtils
		// treats as unsupported.
		return version.compareTo(provider.getMinimumVersion()) >= 0 ? provider : null;
	}
}
