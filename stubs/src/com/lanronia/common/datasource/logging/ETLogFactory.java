/*
 * Stand-in for the datasource platform's ETLogFactory: a commons-logging log per class.
 */
package com.lanronia.common.datasource.logging;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Plugin;

public class ETLogFactory {

	/** The log of the class; the plug-in may be null. */
	public static Log getLog(Plugin plugin, Class<?> c) {
		return LogFactory.getLog(c);
	}
}
