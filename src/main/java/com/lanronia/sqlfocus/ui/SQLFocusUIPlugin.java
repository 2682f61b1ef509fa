package com.lanronia.sqlfocus.ui;

import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.session.ISession;
import com.lanronia.sqlfocus.core.sessionmanager.ISessionManager;
import com.lanronia.sqlfocus.ui.icons.ETSharedImageEnum;
import com.lanronia.sqlfocus.ui.icons.IETImageInfo;
import com.lanronia.talon.commons.support.ETConfigManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/** 
 * SQL Focus ui plugin class.
 */
public class SQLFocusUIPlugin extends AbstractUIPlugin {
	/** Ui plug-in id. */
	public static final String PLUGIN_ID = "com.lanronia.sqlfocus.ui"; //$NON-NLS-1$
	
	/** SQL Focus ui plugin instance. */
	private static SQLFocusUIPlugin plugin;
	
	/** Shared images map. */
	private static Map<String, IETImageInfo> sharedImagesMap;
	
	/** Shared images digester configuration file path */
	private final static String CONFIG_FILE = "com/lanronia/sqlfocus/ui/icons/config/SharedImagesConfig.xml"; //$NON-NLS-1$
	
	/** Shared images digester XML file path */
	private final static String DIGESTER_FILE = "com/lanronia/sqlfocus/ui/icons/config/SharedImagesConfigDigester.xml"; //$NON-NLS-1$

	/**
	 * Constructs the plug-in. 
	 */
	public SQLFocusUIPlugin() {
		// The shared instance is set on construction and cleared in stop, so getDefault returns
		// null outside that span.
		plugin = this;
	}
	
	/**
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		// The superclass must finish starting before the image configuration is read through this
		// bundle's class loader.
		super.start(context);

		// the shared images are loaded as soon as the bundle starts.
		loadSharedImages();
		
		if(Workbench.getInstance() != null){
			PlatformUI.getWorkbench().addWorkbenchListener(new IWorkbenchListener() {
				public boolean preShutdown(IWorkbench workbench,	boolean forced) {
					
					boolean allow = true;
					
					class WorkbenchShutdownConfirmer implements Runnable {

						/** Current shutdown value */
						private boolean shutdownAllowed = true;

						/**
						 * Called from the UI thread to get the confirmation dialog
						 */
						public void run() {
														
							// run is already called through syncExec; on the UI thread a nested
							// syncExec runs its runnable immediately, so no deadlock occurs.
							Display.getDefault().syncExec(
									new Runnable() {
										
										public void run() {
											Shell shell = Display.getDefault().getActiveShell();
											shutdownAllowed = MessageDialog.openQuestion(shell,
											        Messages.SQLFocusUIPlugin_0, Messages.SQLFocusUIPlugin_1);
										}
								});
						}
					}//end WorkbenchShutdownConfirmer
					
					// A forced shutdown is never questioned or vetoed.
					if (!forced) {
						Collection<ISessionManager> managers = SQLFocusCorePlugin.getDefault().getSessionManagers();
						
						// Skip the check when no session managers are available.
						if (managers != null) {
							boolean runningSession = false;
							for (ISessionManager manager : managers) {
								ISession session = manager.getSession();
								// One manager with a running session is enough to ask the user;
								// a manager without a session runs nothing.
								if (session != null && session.isRunning()) {
									runningSession = true;
									break;
								}
							}
							
							if (runningSession) {
								WorkbenchShutdownConfirmer c = new WorkbenchShutdownConfirmer();
								Display.getDefault().syncExec(c);

								// Answering No returns false, which vetoes the shutdown.
								allow = c.shutdownAllowed;						
							}
						}
					}
				
					return allow;
				}
	            public void postShutdown(IWorkbench workbench) {
	            }
			});
		}
	}
	
	/**
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop so getDefault stops handing out an instance that is being shut
		// down.
		plugin = null;
		super.stop(context);
	}
	
	/**
	 * Returns the shared plug-in instance.
	 */
	public static SQLFocusUIPlugin getDefault() {
		return plugin;
	}
	
	/**
	 * Obtains the IETImageInfo associated to the specified image enumerator.
	 * @param image enumerator defining the image for which image information is required
	 * @return IETImageInfo, or <code>null</code> if the argument is <code>null</code>
	 */
	public static IETImageInfo getSharedImageInfo(ETSharedImageEnum image) {
		if(image == null){
			return null;
		}
		// The map is filled in start and keyed by image ID, matched here against the enum's name;
		// an unknown name gives null.
		return sharedImagesMap.get(image.getName());
	}
	
	/**
	 * Loads shared images configuration.
	 * Loads {@link Collection} of {@link IETImageInfo}
	 */
	private void loadSharedImages(){
		//loadSharedImages is called in start method, so 
		//constructor is simpler.
		sharedImagesMap = new HashMap<String, IETImageInfo>();
		
		@SuppressWarnings("unchecked")
		Collection<IETImageInfo> collection = (Collection<IETImageInfo>)ETConfigManager.digestInternalXMLFile(getClass().getClassLoader(),
        																					   				   DIGESTER_FILE,
      																				    				   CONFIG_FILE);
		// A null result leaves the map empty. Null entries are skipped, and for a duplicate image
		// ID the last entry wins.
		if(collection != null){
			IETImageInfo elem = null;
			for (Iterator<IETImageInfo> iterator = collection.iterator(); iterator.hasNext();) {
				elem = iterator.next();
				if(elem !=null)
					sharedImagesMap.put(elem.getImageID(), elem);
			}
		}
	}
}
