/*
 * Collects message texts into one combined status and shows it in a status dialog on the UI
 * thread. notify makes one Status per message, all with the same severity. newStatus and flatten
 * reduce these to a flat list of leaf statuses inside a MultiStatus, which is wrapped in a
 * StatusAdapter and a StatusInfo. Dialog creation is then queued with asyncExec, so notify returns
 * at once. StatusInfo supplies the dialog's display text and orders entries by timestamp.
 */
package com.lanronia.sqlfocus.ui.widgets;

import com.lanronia.sqlfocus.core.messaging.IMessage;
import com.lanronia.sqlfocus.core.messaging.MessageType;
import com.lanronia.sqlfocus.ui.SQLFocusUIPlugin;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.statushandlers.IStatusAdapterConstants;
import org.eclipse.ui.statushandlers.StatusAdapter;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * An application singleton that is responsible for showing status dialogs.
 */

public final class StatusNotificationManager
{

	/**
	 * Equality and hash code follow the wrapped StatusAdapter, and ordering is by timestamp, then
	 * by display text.
	 */
	public static class StatusInfo implements Comparable<Object>
	{
		private String message;
		private final StatusAdapter statusAdapter;

		@Override
		public boolean equals(Object obj)
		{
			if (obj instanceof StatusInfo)
			{
				return statusAdapter.equals(((StatusInfo) obj).getStatus());
			}
			return super.equals(obj);
		}

		@Override
		public int hashCode()
		{
			return statusAdapter.hashCode();
		}

		public StatusInfo(StatusAdapter statusAdapter, String message)
		{
			this.statusAdapter = statusAdapter;
			this.message = message;
			Object timestampProperty = statusAdapter.getProperty(IStatusAdapterConstants.TIMESTAMP_PROPERTY);
			// A missing or non-Long timestamp is replaced with the current time, so the Long cast
			// in getTimestamp succeeds for adapters passed through here.
			if (timestampProperty == null || !(timestampProperty instanceof Long))
			{
				statusAdapter.setProperty(IStatusAdapterConstants.TIMESTAMP_PROPERTY, new Long(System.currentTimeMillis()));
			}
		}

		String getDisplayString()
		{
			String text = message;
			// When the adapter adapts to a Job, the job name replaces the stored message.
			Job job = statusAdapter.getAdapter(Job.class);
			if (job != null)
			{
				text = job.getName();
			}
			// The pattern gets two arguments: the text and the timestamp, formatted as a long date
			// and time.
			return NLS.bind(Messages.StatusNotificationManager_0, new Object[] { text,
					DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG).format(new Date(getTimestamp())) });
		}

		public long getTimestamp()
		{
			return ((Long) statusAdapter.getProperty(IStatusAdapterConstants.TIMESTAMP_PROPERTY)).longValue();
		}

		public int compareTo(Object arg0)
		{
			if (arg0 instanceof StatusInfo)
			{
				long otherTimestamp = ((StatusInfo) arg0).getTimestamp();
				if (getTimestamp() < otherTimestamp)
				{
					return -1;
				}
				if (getTimestamp() > otherTimestamp)
				{
					return 1;
				}
				// Example: two entries both stamped 1000 fall through to a comparison of their
				// display strings; any other argument type compares as 0.
				return getDisplayString().compareTo(((StatusInfo) arg0).getDisplayString());
			}
			return 0;
		}

		public StatusAdapter getStatus()
		{
			return statusAdapter;
		}
	}

	private static StatusNotificationManager sharedInstance;

	/**
	 * The instance is created on the first call and reused after that.
	 */
	public static StatusNotificationManager getInstance()
	{
		if (sharedInstance == null)
		{
			sharedInstance = new StatusNotificationManager();
		}
		return sharedInstance;
	}

	private StatusNotificationManager()
	{
	}

	public void notify(Collection<IMessage> messages, final MessageType messageType)
	{
		if (ErrorDialog.AUTOMATED_MODE)
		{
			return;
		}
		// MessageType.ERROR maps to IStatus.ERROR; every other type becomes IStatus.WARNING.
		final int severity = messageType.equals(MessageType.ERROR) ? IStatus.ERROR : IStatus.WARNING;
		final List<IStatus> statuses = new ArrayList<IStatus>();
		final Iterator<IMessage> iterator = messages.iterator();
		while (iterator.hasNext())
		{
			final IMessage message = iterator.next();
			final IStatus newStatus = new Status(severity, SQLFocusUIPlugin.PLUGIN_ID, 2, message.getText(), null);
			statuses.add(newStatus);
		}
		final StatusAdapter error = new StatusAdapter(newStatus(statuses));
		final StatusInfo statusInfo = new StatusInfo(error, messageType.equals(MessageType.ERROR) ? Messages.StatusNotificationManager_1
				: Messages.StatusNotificationManager_2);
		// The dialog must be built on the UI thread, and the workbench may already be shutting
		// down when the runnable runs.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable()
		{
			public void run()
			{
				if (PlatformUI.getWorkbench().isClosing())
				{
					return;
				}

				StatusDialog dialog = new StatusDialog(messageType.equals(MessageType.ERROR) ? Messages.StatusNotificationManager_3
						: Messages.StatusNotificationManager_4, Display.getCurrent().getActiveShell(), statusInfo, StatusManager.SHOW
						| StatusManager.BLOCK);
				// StatusDialog turns off blockOnOpen, so open returns without waiting for the
				// user.
				dialog.open();
			}
		});
	}

	/**
	 * Example: children [A, Multi(B, Multi(C))] become the flat array [A, B, C].
	 */
	private IStatus newStatus(List<IStatus> children)
	{
		List<IStatus> flatStatusCollection = new ArrayList<IStatus>();
		Iterator<IStatus> iter = children.iterator();
		while (iter.hasNext())
		{
			IStatus currentStatus = iter.next();
			Iterator<IStatus> childrenIter = flatten(currentStatus).iterator();
			while (childrenIter.hasNext())
			{
				flatStatusCollection.add(childrenIter.next());
			}
		}
		IStatus[] stati = new IStatus[flatStatusCollection.size()];
		flatStatusCollection.toArray(stati);
		// IStatus.ERROR goes in the code position, so the MultiStatus severity is the highest
		// severity among its children; warnings alone give WARNING.
		return new MultiStatus(SQLFocusUIPlugin.PLUGIN_ID, IStatus.ERROR, stati, null, null);
	}

	private static List<IStatus> flatten(IStatus aStatus)
	{
		List<IStatus> result;

		result = new ArrayList<IStatus>();
		// A MultiStatus is replaced by its leaf descendants, and its own message is dropped. An
		// empty one yields an empty list.
		if (aStatus.isMultiStatus())
		{
			IStatus[] children;

			children = aStatus.getChildren();
			for (int i = 0; i < children.length; i++)
			{
				IStatus currentChild;

				currentChild = children[i];
				if (currentChild.isMultiStatus())
				{
					Iterator<IStatus> childStatiiEnum;

					childStatiiEnum = flatten(currentChild).iterator();
					while (childStatiiEnum.hasNext())
					{
						result.add(childStatiiEnum.next());
					}
				}
				else
				{
					result.add(currentChild);
				}
			}

			return result;
		}
		else
		{
			result.add(aStatus);

			return result;
		}
	}

}
