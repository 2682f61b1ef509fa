package com.lanronia.sqlfocus.core.configuration;

/**
 * A configuration that can't be read or doesn't fit.
 */
public class ConfigurationException extends Exception {
	private static final long serialVersionUID = 1L;

	public ConfigurationException(String message) {
		super(message);
	}
}
