/*
 * Deletes the selected session nodes after a single confirmation. Each node that connects is
 * detached from the explorer tree at once, and its session is removed from its repository in its
 * own background job. One pass over the selection collects the affected parents, grandparents and
 * open editors. Afterwards the jobs are queued through asyncExec, the editors close, the parents
 * are repopulated and an empty child is pruned from each grandparent. The tree changes run on the
 * calling thread, but the repository removals happen later inside the jobs.
 */
package com.lanronia.sqlfocus.ui.explorer.action;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.repository.IDatasourceRepository;
import com.lanronia.sqlfocus.core.session.ISessionMetadata;
import com.lanronia.sqlfocus.ui.explorer.ProfileDatasourceNode;
import com.lanronia.sqlfocus.ui.explorer.RepositoryObjectNode;
import com.lanronia.sqlfocus.ui.explorer.SessionNode;
import com.lanronia.sqlfocus.ui.explorer.SessionNodeMapping;
import com.lanronia.sqlfocus.ui.profileeditor.ProfileEditorInput;
import com.lanronia.sqlfocus.ui.profileeditor.ProfileFormEditor;
import com.lanronia.sqlfocus.ui.util.ProfileUIUtils;
import com.lanronia.talon.core.model.IETPresentationElement;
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

public class DeleteSessionAction extends AbstractSessionActionDelegate {

	@Override
	public void run(IAction action) {

		// An empty selection exits before the dialog is shown.
		if(selectedNodes.isEmpty())
			return;

		boolean userOpts = MessageDialog.openConfirm(
			Display.getDefault().getActiveShell(),
			Messages.DeleteSessionAction_0,
			Messages.DeleteSessionAction_1);

		if(!userOpts)
			return;

		// Parents and grandparents each hold a node only once, so each one is refreshed once
		// however many of its sessions are deleted; for example, three sessions under one
		// datasource add a single entry here.
		Collection<ProfileDatasourceNode> parents = new ArrayList<ProfileDatasourceNode>();
		Collection<RepositoryObjectNode> grandparents = new ArrayList<RepositoryObjectNode>();
		Collection<IEditorReference> editors = new ArrayList<IEditorReference>();
		// Only the sessions of the nodes that connected are deleted.
		final Collection<SessionNode> deleted = new ArrayList<SessionNode>();

		for(SessionNode node : selectedNodes) {

			// A node that fails to connect stays in the tree and its session is kept.
			boolean connected = ProfileUIUtils.connect(node);

			if(connected) {

				deleted.add(node);
				IEditorReference editorReference = findEditor(node
					.getSessionMetadata());

				if(editorReference != null) {

					editors.add(editorReference);
				}

				// The mapping entry is removed only for the first node seen under each parent.
				if(!parents.contains(node.getParent())) {

					parents.add((ProfileDatasourceNode)node.getParent());
					
					SessionNodeMapping.remove(node.getDatasourceID());
				}

				if(!grandparents.contains(node.getParent()
					.getParent())) {

					grandparents
						.add((RepositoryObjectNode)node.getParent().getParent());
				}

				// The node leaves the tree here, before its job removes the session from the
				// repository.
				node.getParent().removeChild(node);
			}
		}

		// One job is scheduled per deleted node, each looking up the repository by that node's own
		// datasource id.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {

				for(SessionNode node : deleted) {

					final IDatasourceRepository repository = (IDatasourceRepository)SQLFocusCorePlugin
							.getDefault().getRepository(node.getDatasourceID());

					ETEasyJob job = new ETEasyJob(Messages.bind(Messages.DeleteSessionAction_3, 
						((IETDatasource)node.getDatasourceNode().getData()).getAlias()), node, null, null) {

						@Override
						public void performAction(IProgressMonitor monitor) throws Exception {

							repository.removeSession(node.getSessionMetadata());

						}
						
						@Override
						public void onActionCancelled() {							
						}
					};
					
					job.schedule();
				}
			}
		});
		

		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
			.getActivePage();

		if(!editors.isEmpty()) {

			// Passing false closes the editors without saving.
			page.closeEditors(editors.toArray(new IEditorReference[0]), false);
		}

		for(ProfileDatasourceNode parent : parents) {

			// Each affected parent is repopulated so it reflects the sessions that remain.
			parent.populate(0, true);
		}

		for(RepositoryObjectNode grandparent : grandparents) {

			for(IETPresentationElement child : grandparent.getChildren()) {

				// Only the first child with no children is removed from each grandparent, because
				// the loop breaks right after removeChild; if two children are empty, only one is
				// pruned on this run.
				if(child.getChildCount() == 0) {

					grandparent.removeChild(child);

					grandparent.populate(0, true);

					break;
				}

			}
		}

	}

	/**
	 * Finds the editor associated with the passed metadata
	 */
	private IEditorReference findEditor(ISessionMetadata metadata) {

		// The page is fetched again on every call. An open editor is matched when its
		// ProfileEditorInput's session id equals the metadata's profile id. Exceptions are printed
		// and give null.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
			.getActivePage();

		try {

			IEditorReference[] editorReferences = page.getEditorReferences();

			for(IEditorReference ref : editorReferences) {

				ProfileEditorInput input = ref.getEditorInput()
					.getAdapter(ProfileEditorInput.class);

				if(input != null)
					if(metadata.getProfileId().equals(input.getSession().getId())) {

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
