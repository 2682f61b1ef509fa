/*
 * Removes every session of the selected datasource after confirmation. It first closes any open
 * editors for those sessions, then a background job empties the node, removes all sessions from
 * the repository and repopulates the node. The page and repository fields are set in run and then
 * read by closeEditors, findEditor and deleteAll, so run must assign them before those calls.
 * Editors close on the calling thread before the job is queued through asyncExec.
 */
package com.lanronia.sqlfocus.ui.explorer.action;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.repository.IDatasourceRepository;
import com.lanronia.sqlfocus.core.session.ISessionMetadata;
import com.lanronia.sqlfocus.ui.profileeditor.ProfileEditorInput;
import com.lanronia.sqlfocus.ui.profileeditor.ProfileFormEditor;
import com.lanronia.sqlfocus.ui.util.ProfileUIUtils;
import com.lanronia.talon.ui.jobs.ETEasyJob;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class DeleteAllSessionAction extends AbstractRepositoryActionDelegate {
	
	/**
	 * Active workbench page captured in run; closeEditors and findEditor search its editor
	 * references.
	 */
	private IWorkbenchPage page;

	/**
	 * Repository for the selected node's datasource, captured in run before the dialog is shown
	 * and used by closeEditors and deleteAll.
	 */
	private IDatasourceRepository repository;
	
	@Override
	public void run(IAction action) {
		
		if(selectedNode != null) {
			
			page = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage();
			
			repository = (IDatasourceRepository)SQLFocusCorePlugin.getDefault().getRepository(
				selectedNode.getDatasourceID());
						
			if(MessageDialog.openConfirm(Display.getDefault().getActiveShell(), 
					Messages.DeleteSessionAction_0,
					Messages.DeleteSessionAction_2))
				if(ProfileUIUtils.connect(selectedNode)) {

					// Editors for the sessions are closed before the deletion job is queued, and
					// without saving, so they are gone before their data is removed.
					closeEditors();
					
					Display.getDefault().asyncExec(new Runnable() {
						
						@Override
						public void run() {
				
							ETEasyJob job = new ETEasyJob(Messages.bind(
								Messages.DeleteSessionAction_3, 
								((IETDatasource)selectedNode
									.getDatasourceNode().getData()).getAlias()), selectedNode, null, null) {

								@Override
								public void performAction(IProgressMonitor monitor) throws Exception {
			
									deleteAll();
								}
								
								@Override
								public void onActionCancelled() {								}
							};
							
							job.schedule();
						}
					});
				}
		}
	}
	
	private void closeEditors() {
		
		// Matching references are gathered first so they close together in one closeEditors call.
		Collection<IEditorReference> editors = new ArrayList<IEditorReference>();
		
		for(ISessionMetadata metadata : repository.getSessionMetadata()) {
			
			IEditorReference editorReference = findEditor(metadata);

			if(editorReference != null) {

				editors.add(editorReference);
			}
		}
		
		// The close call is skipped when no session has an open editor.
		if(!editors.isEmpty())
			page.closeEditors(editors.toArray(new IEditorReference[0]), false);
	}
	
	private void deleteAll() {
		
		selectedNode.setBusy(true);
		// Children are cleared and the tree refreshed before the removal, so the explorer shows an
		// empty node while the repository is being emptied.
		selectedNode.clearChildren();
		
		ProfileUIUtils.getExplorerControl().refreshNode(selectedNode, true);
		
		try {
			repository.removeAllSessions();
		} finally {
			// Repopulated whether or not the removal failed, so the node shows what is left.
			selectedNode.setBusy(false);
			selectedNode.populate(0, false);
		}
	}
	
	/**
	 * Finds the editor associated with the passed metadata
	 */
	private IEditorReference findEditor(ISessionMetadata metadata) {

		// Any exception while scanning editors is printed and treated as no match, so the method
		// returns null.
		try {

			IEditorReference[] editorReferences = page.getEditorReferences();

			for(IEditorReference ref : editorReferences) {

				ProfileEditorInput input = ref
						.getEditorInput().getAdapter(ProfileEditorInput.class);

				// Only editors whose input adapts to ProfileEditorInput are compared, matching the
				// metadata's profile id against that input's session id.
				if(input != null)
					if(metadata.getProfileId().equals(
							input.getSession().getId())) {

						// getEditor(false) does not restore an editor that has not been
						// instantiated; such an editor gives null and is not returned.
						ProfileFormEditor editor = (ProfileFormEditor)ref
								.getEditor(false);

						if(editor != null) {

							return ref;
						}
					}

			}

		}
		catch(Exception e) {
			e.printStackTrace();
		}

		return null;
		
	}

}
