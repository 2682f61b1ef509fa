/*
 * Starts the UI plug-in's bundle transiently, so the start is not kept for the next launch, then
 * checks that the bundle is active, that its shared instance exists and that the log view is in
 * the workbench's view registry.
 */
package com.lanronia.sqlfocus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.osgi.framework.Bundle;

/**
 * The plug-in starts in the workbench, and its views are offered under Window > Show View.
 */
public class PluginWorkbenchTest {

	@Test
	public void pluginStartsAndOffersItsViews() throws Exception {
		Bundle bundle = Platform.getBundle(SQLFocusUIPlugin.PLUGIN_ID);
		bundle.start(Bundle.START_TRANSIENT);
		assertEquals(Bundle.ACTIVE, bundle.getState());
		assertNotNull(SQLFocusUIPlugin.getDefault());
		assertNotNull(PlatformUI.getWorkbench().getViewRegistry().find("com.lanronia.sqlfocus.ui.logview.LogView"));
	}
}
