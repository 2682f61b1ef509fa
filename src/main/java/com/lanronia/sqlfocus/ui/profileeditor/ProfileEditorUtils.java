package com.lanronia.sqlfocus.ui.profileeditor;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.configuration.IConfiguration;
import com.lanronia.sqlfocus.core.session.ISession;
import com.lanronia.sqlfocus.core.sessionmanager.ISessionManager;
import com.lanronia.sqlfocus.core.statistic.IStatisticProvider;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.IETContentProvider;
import com.lanronia.talon.ui.actions.ETDatasourceConnectProgress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * This class contains utility methods (such as search for registered ProfileEditor's)
 * 
 */
public final class ProfileEditorUtils {
	
	/**
	 * Not instantiable; only static helpers.
	 */
	private ProfileEditorUtils() {
	}
	
	/**
	 * Validate server version and check if we have statistic provider for it
	 * 
	 * @param session session
	 * @param sessionManager session manager
	 * @return <code>true</code> if we have supported version
	 */
	public static boolean validateServerVersion(ISession session, ISessionManager sessionManager) {
		IETDatasource datasource = session.getMetadata().getDatasource();
		// A session without a datasource is not checked and counts as supported.
		if (datasource == null)
			return true;
		
		final ServerVersion serverVersion = datasource.getServerVersionNumber();
		// TODO should we run statistic for unknown versions?
		if (serverVersion == null || serverVersion.equals(ServerVersion.UNKNOWN)) {
			// if it is disconnected - ask for connection
			IETContentProvider contentProvider = ETConfigurationManager.getContentProviderforDatasource(datasource
					.getUniqueIdentifier());
			if (contentProvider == null) { 
				return false;
			} else if (!contentProvider.isConnected()) {
				// prompt for connection to get the version number
				final ETDatasourceConnectProgress connectCommand = new ETDatasourceConnectProgress();
				Properties commandProps = new Properties();
				commandProps.setProperty("block.on.connect", Boolean.TRUE.toString()); //$NON-NLS-1$
				connectCommand.setDatasourceID(datasource.getUniqueIdentifier());
				connectCommand.setProperties(commandProps);
				
				// syncExec runs the question on the UI thread and blocks this caller until it is
				// answered, so the connected check below sees the outcome of any connect attempt.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {	
						boolean connect = MessageDialog.openQuestion(null, Messages.ProfileEditorUtils_0,
							Messages.ProfileEditorUtils_1);
						if (connect) {
							// create connection progress bar
							connectCommand.execute();
						}
					}
				});
			} 
			// This is reached both when the datasource was already connected and after the prompt;
			// a declined or failed connection ends here with false.
			if (!contentProvider.isConnected())
				return false;
			
			// The version is read again because connecting is what supplies a known version
			// number.
			ServerVersion newServerVersion = contentProvider.getDatasource().getServerVersionNumber();
			if (SQLFocusCorePlugin.getDefault().getStatisticProvider(session.getMetadata().getServerType(),
			        newServerVersion) == null) {
				
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						MessageDialog.openError(null, Messages.ProfileEditorUtils_2, Messages.ProfileEditorUtils_3);
					}
				});
				return false;
			}

			IConfiguration oldStatisticProvider = SQLFocusCorePlugin.getDefault().getStatisticProvider(session.getMetadata().getServerType(),
			        serverVersion);

			ServerVersion oldMinimumServerVersion = null;

			// With no provider for the stored version, UNKNOWN stands in as the old minimum for
			// the comparison below.
			if (oldStatisticProvider == null) {
				oldMinimumServerVersion = ServerVersion.UNKNOWN;
			} else {
				// The cast requires the configuration returned for a server version to be an
				// IStatisticProvider.
				oldMinimumServerVersion = ((IStatisticProvider)oldStatisticProvider).getMinimumVersion();
			}

			// The same lookup was checked non-null above, so its minimum version can be read
			// directly.
			ServerVersion newMinimumServerVersion = SQLFocusCorePlugin.getDefault().getStatisticProvider(session.getMetadata().getServerType(),
			        newServerVersion).getMinimumVersion();
			// if we had the same server version and new minimum version, we're still good
			if (newMinimumServerVersion.compareTo(oldMinimumServerVersion) >= 0) {
				sessionManager.attachDataSource(session.getMetadata().getDatasourceId());
			} else {
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						MessageDialog.openError(null, Messages.ProfileEditorUtils_2, Messages.ProfileEditorUtils_4);
					}
				});
				return false;
			}
		} else {
			// for the previous stored version, we need a statistic provider
			IConfiguration statisticProvider = SQLFocusCorePlugin.getDefault().getStatisticProvider(session.getMetadata().getServerType(),
			        serverVersion);
			// A known stored version still needs a registered statistic provider, otherwise the
			// error is shown and false returned.
			if (statisticProvider == null) {
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						MessageDialog.openError(null, Messages.ProfileEditorUtils_2, Messages.ProfileEditorUtils_3);
					}
				});
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Searches all currently opened Editors with given input and EditorID
	 * 
	 * @param editorInput ProfileEditorInput which describes current state of SQLFocus
	 * @param editorID EditorID that will be checked
	 * @return Array of IEditorReferences that were found 
	 */
	public static IEditorReference[] findEditors(ProfileEditorInput editorInput, String editorID) {

		List<IEditorReference> resultList = new ArrayList<IEditorReference>();

		for (IWorkbenchWindow workbenchWindow : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			for (IWorkbenchPage workbenchPage : workbenchWindow.getPages()) {

				// Both flags are set, so an editor must match the ID and the input together.
				IEditorReference[] refs = workbenchPage.findEditors(editorInput, editorID,
						IWorkbenchPage.MATCH_ID | IWorkbenchPage.MATCH_INPUT);

				resultList.addAll(Arrays.asList(refs));

			}
		}

		// The array is sized from the list, so it is empty when no open editor matches.
		IEditorReference[] result = new IEditorReference[resultList.size()];
		resultList.toArray(result);
		
		return result;
	}
}
