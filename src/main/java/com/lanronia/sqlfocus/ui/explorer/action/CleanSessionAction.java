/*
 * Asks the user to confirm, connects the selected datasource node, then runs a background job that
 * empties that datasource's repository. The dialog and the connect run on the calling thread. The
 * job is created on the display thread through asyncExec. The repository call runs inside the job,
 * with the node marked busy only while it runs.
 */
package com.lanronia.sqlfocus.ui.explorer.action;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.repository.IDatasourceRepository;
import com.lanronia.sqlfocus.ui.util.ProfileUIUtils;
import com.lanronia.talon.ui.jobs.ETEasyJob;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Cleans the repository of the selected datasource in a background job
 * 
 */
public class CleanSessionAction extends AbstractRepositoryActionDelegate {

	@Override
	public void run(IAction action) {

		// With no selected node the action does nothing.
		if(selectedNode != null) {

			boolean confirm = MessageDialog.openConfirm(
				Display.getDefault().getActiveShell(),
				Messages.CleanSessionAction_0,
				Messages.CleanSessionAction_1);

			// Declining the dialog or a failed connect ends the action with no job scheduled.
			if(confirm)
				if(ProfileUIUtils.connect(selectedNode)) {

					Display.getDefault().asyncExec(new Runnable() {

						@Override
						public void run() {
							
							ETEasyJob job = new ETEasyJob(Messages.bind(Messages.CleanSessionAction_2,
								((IETDatasource)selectedNode.getDatasourceNode().getData()).getAlias()), 
								selectedNode, null, null) {

								@Override
								public void performAction(IProgressMonitor monitor) throws Exception {

									// The repository is looked up by the node's datasource id when
									// the job runs, not when the action starts.
									IDatasourceRepository repository = (IDatasourceRepository)SQLFocusCorePlugin
										.getDefault().getRepository(
											selectedNode.getDatasourceID());

									selectedNode.setBusy(true);
									
									// The finally block clears the busy flag even if
									// cleanRepository throws, so the node is never left busy.
									try {
										repository.cleanRepository();
									} finally {
										selectedNode.setBusy(false);
									}
								}
								
								// Cancelling does nothing extra; nothing already cleaned is
								// restored.
								@Override
								public void onActionCancelled() {								}
								
							};
							
							job.schedule();
						}
					});
				}
		}
	}
}
