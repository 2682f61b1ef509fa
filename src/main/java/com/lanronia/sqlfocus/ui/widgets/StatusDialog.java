package com.lanronia.sqlfocus.ui.widgets;

import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

/**
 * Displays a dialog for status messages
 */
public class StatusDialog extends ErrorDialog
{
	/** The selected status object */
	private StatusNotificationManager.StatusInfo selectedStatus;

	/**
	 * Create new status dialog
	 * 
	 * @param title
	 *            - the title
	 * @param parentShell
	 *            - the parent shell
	 * @param statusInfo
	 *            - the status to display
	 * @param displayMask
	 *            - the status mask
	 */
	public StatusDialog(String title, Shell parentShell, StatusNotificationManager.StatusInfo statusInfo, int displayMask)
	{
		super(parentShell, title, statusInfo.getStatus().getStatus().getMessage(), statusInfo.getStatus().getStatus(), displayMask);
		setShellStyle(SWT.MIN | SWT.RESIZE | getShellStyle());
		this.selectedStatus = statusInfo;
		// Non-blocking, so open() returns as soon as the shell is shown.
		setBlockOnOpen(false);
		// Replaces the message taken from the IStatus in the super call with the text from
		// getDisplayString.
		this.message = statusInfo.getDisplayString();
	}

	void refresh()
	{
		// In automated mode no widgets are touched.
		if (AUTOMATED_MODE)
		{
			return;
		}
		if (dialogArea != null && !dialogArea.isDisposed())
		{
			updateEnablements();
			return;
		}
	}

	private void updateEnablements()
	{
		final Button details = getButton(IDialogConstants.DETAILS_ID);
		if (details != null)
		{
			details.setEnabled(true);
		}
	}

	public boolean isModal()
	{
		return ((getShellStyle() & SWT.APPLICATION_MODAL) == SWT.APPLICATION_MODAL);
	}

	public boolean close()
	{
		return super.close();
	}

	public int open()
	{
		int result = super.open();
		// Runs after super.open() has returned, which happens at once because blocking is off.
		setStatus(selectedStatus.getStatus().getStatus());
		return result;
	}

	protected void initializeBounds()
	{
		// The Details button is enabled before the dialog size is computed.
		refresh();
		super.initializeBounds();
	}

	/**
	 * Always shows the details button.
	 */
	protected boolean shouldShowDetailsButton()
	{
		return true;
	}
}
