/*
 * Reads wait-event descriptions and documentation links from classpath properties files through a
 * shared singleton. Nothing is cached: every call opens and parses its file again, and a missing
 * file yields empty properties rather than an error.
 */
package com.lanronia.sqlfocus.core.statistic.waitclasses;

import com.lanronia.dbconnection.EnumServerType;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

/**
 * The wait events' descriptions of each server type, from &lt;type&gt;.events beside this class,
 * and the online documentation of its wait events, from documentation.properties.
 */
public class WaitEventsDescriptionFactory {
	/**
	 * Created eagerly and holding no fields, so callers share it without sharing any mutable data.
	 */
	private static final WaitEventsDescriptionFactory INSTANCE = new WaitEventsDescriptionFactory();

	public static WaitEventsDescriptionFactory singleton() {
		return INSTANCE;
	}

	private static Properties load(String file) {
		Properties properties = new Properties();
		try (InputStream in = WaitEventsDescriptionFactory.class.getResourceAsStream(file)) {
			if (in != null) {
				properties.load(in);
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + file, e);
		}
		return properties;
	}

	/** The description of each wait event by its name; empty for a type without any. */
	public Properties getWaitEventDescriptions(EnumServerType serverType) {
		// Keys are the event names as written in the file; Properties.load reads the stream as ISO
		// 8859-1 with escapes.
		return load(serverType.getClassName().toLowerCase() + ".events");
	}

	/** Where the type's wait events are documented, or null when nowhere. */
	public URL getWaitEventsDexcriptionURL(EnumServerType serverType) {
		// Keyed by the enum constant's name, unlike the events file, which is named after the
		// lower-case class name.
		String url = load("documentation.properties").getProperty(serverType.name());
		try {
			return url == null ? null : new URL(url);
		} catch (MalformedURLException e) {
			// A malformed link in the file is treated as no link at all.
			return null;
		}
	}
}
