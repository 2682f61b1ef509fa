/*
 * Folder node listing the datasource aliases that have stored sessions, one ProfileDatasourceNode
 * child per alias. Its background job reads the repository's session metadata and rebuilds the
 * children, reporting begin, end or cancel to tree listeners. It also listens for content provider
 * model changes and, for event types 1 and 3, clears and refreshes itself on the UI thread.
 */
package com.lanronia.sqlfocus.ui.explorer;

import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.repository.IDatasourceRepository;
import com.lanronia.sqlfocus.core.session.ISessionMetadata;
import com.lanronia.sqlfocus.ui.icons.ETSharedImageEnum;
import com.lanronia.sqlfocus.ui.util.ProfileUIUtils;
import com.lanronia.talon.core.contentproviders.ETDBContentProviderEvent;
import com.lanronia.talon.core.support.IETModelChangeEvent;
import com.lanronia.talon.core.support.IETModelChangeListener;
import com.lanronia.talon.datasource.explorer.ui.controls.tree.ETTreeNodeEvent;
import com.lanronia.talon.ui.jobs.ETEasyJob;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;

public class RepositoryObjectNode extends AbstractProfileNode implements IETModelChangeListener
{
	protected RepositoryObjectNode(IETDatasourceNode node,
								   String name,
			 			   		   ETSharedImageEnum sharedImage)
	{
		super(node, sharedImage, name);
	}

	public String getLabel()
	{
		// The label is always the shared folder name, whatever name the constructor received.
		return getFolderName();
	}

	@Override
	protected ETEasyJob getJob(final int actionType,
							   final boolean refresh)
    {
    	ETEasyJob job = new ETEasyJob(Messages.bind(Messages.RepositoryObjectNode_0, ((IETDatasource) getDatasourceNode().getData()).getAlias()), this, null, null) {
			@Override
			public void performAction(IProgressMonitor monitor) throws Exception
			{
				// Repeated at run time because the node may have become busy or gained children
				// after scheduling.
				if(isBusy() || isInternal() || (hasChildren() && !refresh))
				{
					fireOnPopulationEnd(new ETTreeNodeEvent(RepositoryObjectNode.this, actionType));
					return;
				}

				try
				{
					setBusy(true);

					if(ProfileUIUtils.connect(RepositoryObjectNode.this))
					{
						fireOnPopulationBegin(new ETTreeNodeEvent(RepositoryObjectNode.this, actionType));
						// Holds the aliases already added; it only removes duplicates, and
						// children still follow the metadata order: aliases B, A, B yield children
						// B then A.
						Set<String> children = new TreeSet<String>();
						List<ISessionMetadata> sessionMetadata = ((IDatasourceRepository)
								SQLFocusCorePlugin.getDefault().getRepository(getDatasourceID())).getSessionMetadata();

						clearChildren();

						// one child per distinct datasource alias
						for(ISessionMetadata metadata : sessionMetadata)
						{
							if(!monitor.isCanceled() && !children.contains(metadata.getDatasourceAlias()))
							{
								addChild(new ProfileDatasourceNode(getDatasourceNode(),
																   ETSharedImageEnum.DATASOURCE_NOT_CONNECTED,
																   metadata.getDatasourceAlias()));
								children.add(metadata.getDatasourceAlias());
							}
						}
					}
					else
					{
						// A failed connection is reported as a cancellation by the finally block.
						monitor.setCanceled(true);
					}
				}
				finally
				{
					if(monitor.isCanceled())
					{
						setFullyPopulated(false);
						fireOnPopulationCancel(new ETTreeNodeEvent(RepositoryObjectNode.this, actionType));
					}
					else
					{
						setFullyPopulated(true);
						fireOnPopulationEnd(new ETTreeNodeEvent(RepositoryObjectNode.this, actionType));
					}

					// Runs after success, cancel or exception, clearing the busy flag the label
					// provider shows as a busy icon.
					setDirty(true);
					setBusy(false);
				}
			}

			@Override
			public void onActionCancelled()
			{
			}
		};

		return job;
    }

	public void onModelChanged(IETModelChangeEvent event)
	{
		if(!(event instanceof ETDBContentProviderEvent))
			return;

		ETDBContentProviderEvent dbcpEvent = (ETDBContentProviderEvent) event;

		switch(dbcpEvent.getEventType())
		{
		case 1:
		case 3:
			// asyncExec posts the work to the UI thread without blocking the thread that delivered
			// the event.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run()
				{
					clearChildren();
					ProfileUIUtils.getExplorerControl().refreshNode(RepositoryObjectNode.this, true);
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Static so the factory can pass it as the node name before any instance exists.
	 */
	protected static String getFolderName()
	{
		return Messages.SessionNode_0;
	}
}
