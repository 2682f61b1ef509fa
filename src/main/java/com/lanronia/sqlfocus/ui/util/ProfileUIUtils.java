/*
 * Connects a profile node's datasource when needed and then refreshes the database explorer tree.
 * connect runs a connect command on the UI thread with syncExec and waits for it to finish. If the
 * node is then connected, it queues an asynchronous update of the explorer's TreeViewer, which it
 * finds through getExplorerControl. It returns the content provider's connected state.
 */
package com.lanronia.sqlfocus.ui.util;

import com.lanronia.sqlfocus.ui.explorer.AbstractProfileNode;
import com.lanronia.talon.core.ETTalonContributorsProvider;
import com.lanronia.talon.datasource.explorer.ui.views.dbexplorer.IETDBExplorerControl;
import com.lanronia.talon.ui.ETWorkbenchUtil;
import com.lanronia.talon.ui.actions.ETDatasourceConnectProgress;

import java.util.Properties;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Profile tree node helper class
 */
public final class ProfileUIUtils
{
	/**
	 * The class holds only static helpers, so it is never instantiated.
	 */
	private ProfileUIUtils()
	{
	}

	/**
	 * Connect a tree node
	 * 
	 * @param node
	 *            the tree node
	 * @return true if connected, otherwise false
	 */
	public static boolean connect(final AbstractProfileNode node)
	{
		if (node.getContentProvider().isConnecting())
		{
			return false; // connection is being perform. so don't perform new connect action.
		}
		if (!node.getContentProvider().isConnected())
		{
			final ETDatasourceConnectProgress connectCommand = new ETDatasourceConnectProgress();
			final Properties properties = new Properties();
			// These two values are passed to the connect command as plain properties; the key
			// strings must stay as written.
			properties.setProperty("promt.user.on.connect", Boolean.FALSE.toString());
			properties.setProperty("block.on.connect", Boolean.TRUE.toString());
			connectCommand.setDatasourceID(node.getDatasourceID());
			connectCommand.setProperties(properties);
			// syncExec waits for run to return, so the isConnected check below sees the state
			// after execute has finished, even when connect is called from a non-UI thread.
			Display.getDefault().syncExec(new Runnable()
			{
				public void run()
				{
					connectCommand.execute();
				}
			});
			if (node.getContentProvider().isConnected())
			{
				// The tree refresh is queued rather than run inline, so connect returns before the
				// datasource node is updated and the profile node is expanded.
				Display.getDefault().asyncExec(new Runnable()
				{
					public void run()
					{
						// Each call looks the view up again and gives null when there is no active
						// page or the explorer view is not open in it.
						if (getExplorerControl() != null)
						{
							final TreeViewer treeViewer = getExplorerControl().getAdapter(TreeViewer.class);
							if (treeViewer != null)
							{
								treeViewer.update(node.getDatasourceNode(), null);
								treeViewer.setExpandedState(node, true);
							}
						}
					}
				});
			}
		}
		// A node that was already connected returns true without a new connect, and a failed
		// attempt returns false.
		return node.getContentProvider().isConnected();
	}

	/**
	 * Get the database explorer view control
	 * 
	 * @return the database explorer view control
	 */
	public static IETDBExplorerControl getExplorerControl()
	{
		final IWorkbenchWindow window = ETWorkbenchUtil.getActiveWorkbenchWindow();
		final IWorkbenchPage activePage = window.getActivePage();
		if (activePage != null)
		{
			// findView gives null when the explorer view, identified by the contributors
			// provider's id, is not open in the active page.
			IViewPart dbExplorerViewPart = activePage.findView(ETTalonContributorsProvider.getContributorsProvider()
					.getDatasourceExporer().getExplorerViewId());
			if (dbExplorerViewPart != null)
			{
				return dbExplorerViewPart.getAdapter(IETDBExplorerControl.class);
			}
		}
		return null;
	}
}
