/*
 * Stand-in for the SQL editor plug-in. It is the activator of the stand-in bundle, so it is active
 * whenever the bundle is.
 */
package com.lanronia.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class SQLEditorPlugin extends AbstractUIPlugin {
	private static SQLEditorPlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static SQLEditorPlugin getDefault() {
		return plugin;
	}
}
