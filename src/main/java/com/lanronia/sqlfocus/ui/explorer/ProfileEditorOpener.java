/*
 * Opens the profile editor for a stored session, reusing an editor that already shows it. A first
 * UI-thread pass scans the active page's editors and sets page and openEditorFound; only when no
 * editor matched is the session restored and a second UI-thread pass opens a new editor, first
 * asking for a time period when the profile is long. Both passes use syncExec, so the fields they
 * write are set before the calling thread reads them.
 */
package com.lanronia.sqlfocus.ui.explorer;

import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.session.ISession;
import com.lanronia.sqlfocus.core.session.ISessionMetadata;
import com.lanronia.sqlfocus.core.session.SessionException;
import com.lanronia.sqlfocus.ui.profileeditor.ProfileEditorInput;
import com.lanronia.sqlfocus.ui.profileeditor.ProfileFormEditor;
import com.lanronia.sqlfocus.ui.profileeditor.ProfileFormEditorSelectionManager;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public final class ProfileEditorOpener
{
	private ProfileEditorOpener(ISessionMetadata metadata)
	{
		this.metadata = metadata;
	}

	public static void openEditor(ISessionMetadata metadata)
	{
		ProfileEditorOpener opener = new ProfileEditorOpener(metadata);
		opener.open();
	}

	public void open()
	{
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run()
			{
				page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

				try
				{
					openEditorFound = false;

					// The loop does not stop at the first match, so every editor showing this
					// session is restored and activated if hidden.
					for(IEditorReference ref : page.getEditorReferences())
					{
						// Editors whose input does not adapt to ProfileEditorInput yield null and
						// are skipped.
						ProfileEditorInput input = ref.getEditorInput().getAdapter(ProfileEditorInput.class);

						if(input != null)
						{
							if(metadata.getProfileId().equals(input.getSession().getId()))
							{
								openEditorFound = true;
								// An editor not restored yet since the workbench started is restored
								// here, so that it can be brought forward.
								ProfileFormEditor editor = (ProfileFormEditor) ref.getEditor(true);

								if(!page.isPartVisible(editor))
									page.activate(editor);
							}
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		if(!openEditorFound)
		{
			try
			{
				// The session is restored on the calling thread rather than inside syncExec,
				// before any dialog is shown.
				final ISession session = SQLFocusCorePlugin.getDefault().getSessionManager().restoreSession(metadata);

				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run()
					{
						try
						{
							// For example, a profile spanning three hours exceeds two hours, so
							// the dialog is shown; one spanning ninety minutes opens directly.
							if(metadata.getEndTime() - metadata.getStartTime() > 2 * TimeIntervalDialog.HOUR) // let the user pick a period if the profile is longer than 2 hours.
							{
								TimeIntervalDialog dlg = new TimeIntervalDialog(Display.getDefault().getActiveShell(), metadata);
								int result = dlg.open();

								// OK opens the whole profile. Any result other than OK or
								// OPEN_SELECTED_PERIOD_ID opens nothing.
								if(result == Window.OK)
								{
									page.openEditor(new ProfileEditorInput(session, metadata.getName()),
												ProfileFormEditor.EDITOR_ID);
								}
								else if(result == TimeIntervalDialog.OPEN_SELECTED_PERIOD_ID)
								{
									// The chosen interval is registered under the session id
									// before the editor is created.
									ProfileFormEditorSelectionManager.INSTANCE.timeIntervalSelect(session.getId(), dlg.getStartTime(), dlg.getEndTime());

									page.openEditor(new ProfileEditorInput(session, metadata.getName()),
											ProfileFormEditor.EDITOR_ID);
								}
							}
							else
							{
								page.openEditor(new ProfileEditorInput(session, metadata.getName()),
										ProfileFormEditor.EDITOR_ID);
							}
						}
						catch(PartInitException pie)
						{
							pie.printStackTrace();
						}
					}
				});
			}
			catch(final SessionException se)
			{
				se.printStackTrace();
				// The user asked for the session, so its failure to open is shown.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run()
					{
						// asyncExec does not wait, so open returns without blocking on the error
						// dialog.
						MessageDialog.openError(null, Messages.TimeIntervalDialog_0, se.getMessage());
					}
				});
			}
		}
	}

	private ISessionMetadata metadata;
	private IWorkbenchPage page;
	private boolean openEditorFound;
}
