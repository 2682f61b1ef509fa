/*
 * For each selected session node that connects, schedules a background job that opens an editor
 * for its session. Every node gets its own job, titled with its datasource's alias. Nodes that
 * fail to connect are skipped without a message.
 */
package com.lanronia.sqlfocus.ui.explorer.action;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.sqlfocus.ui.explorer.ProfileEditorOpener;
import com.lanronia.sqlfocus.ui.explorer.SessionNode;
import com.lanronia.sqlfocus.ui.util.ProfileUIUtils;
import com.lanronia.talon.ui.jobs.ETEasyJob;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;

public class OpenSessionAction extends AbstractSessionActionDelegate {

	@Override
	public void run(IAction action) {

		// An empty selection returns at once.
		if(selectedNodes.isEmpty())
			return;
		
		for(SessionNode node : selectedNodes) {
			
			boolean connected = ProfileUIUtils.connect(node);

			if(connected) {

				ETEasyJob job = new ETEasyJob(Messages.bind(
					Messages.OpenSessionAction_0,
					((IETDatasource)node.getDatasourceNode().getData()).getAlias()), node, null, null) {

					@Override
					public void performAction(IProgressMonitor monitor) throws Exception {

						// The editor opens when the job runs, not during run itself.
						ProfileEditorOpener.openEditor(node.getSessionMetadata());
					}

					@Override
					public void onActionCancelled() {
					}
				};

				job.schedule();

			}
		}
	}
	
}
