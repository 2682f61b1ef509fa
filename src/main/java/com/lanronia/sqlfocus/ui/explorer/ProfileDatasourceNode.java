/*
 * Explorer node for one datasource alias inside the profile folder; its job lists the stored
 * sessions recorded for that alias as SessionNode children. The job connects, reads the datasource
 * repository's session metadata and rebuilds the children, then reports the end or a cancel to
 * listeners.
 */
package com.lanronia.sqlfocus.ui.explorer;

import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.repository.IDatasourceRepository;
import com.lanronia.sqlfocus.core.session.ISessionMetadata;
import com.lanronia.sqlfocus.ui.icons.ETSharedImageEnum;
import com.lanronia.sqlfocus.ui.util.ProfileUIUtils;
import com.lanronia.talon.datasource.explorer.ui.controls.tree.ETTreeNodeEvent;
import com.lanronia.talon.ui.jobs.ETEasyJob;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class ProfileDatasourceNode extends AbstractProfileNode
{
	protected ProfileDatasourceNode(IETDatasourceNode node,
							 		ETSharedImageEnum image,
							 		String datasourceAlias)
	{
		super(node, image, datasourceAlias);
		this.datasourceAlias = datasourceAlias;
	}

	public String getLabel()
	{
		return datasourceAlias;
	}

	@Override
	protected ETEasyJob getJob(final int actionType, final boolean refresh)
	{
		ETEasyJob job = new ETEasyJob(Messages.bind(Messages.ProfileDatasourceNode_0, ((IETDatasource) getDatasourceNode().getData()).getAlias()), this, null, null) {
			@Override
			public void performAction(IProgressMonitor monitor) throws Exception
			{
				// Checked again when the job runs, since the children or the busy flag may have
				// changed after populate scheduled it.
				if(isBusy() || isInternal() || (hasChildren() && !refresh))
				{
					fireOnPopulationEnd(new ETTreeNodeEvent(ProfileDatasourceNode.this, actionType));
					return;
				}

				try
				{
					setBusy(true);

					if(ProfileUIUtils.connect(ProfileDatasourceNode.this))
					{
						fireOnPopulationBegin(new ETTreeNodeEvent(ProfileDatasourceNode.this, actionType));
						List<ISessionMetadata> sessionMetadata = ((IDatasourceRepository)
								SQLFocusCorePlugin.getDefault().getRepository(getDatasourceID())).getSessionMetadata();

						clearChildren();

						for(ISessionMetadata metadata : sessionMetadata)
						{
							// Only sessions whose alias equals this node's label become children:
							// with aliases A, B, A and label A, two SessionNodes are added. Once
							// the monitor is cancelled the loop adds nothing more but keeps the
							// children already added.
							if(!monitor.isCanceled() && getLabel().equals(metadata.getDatasourceAlias()))
								addChild(new SessionNode(getDatasourceNode(), ETSharedImageEnum.OAR_FILE, metadata));
						}
					}
					else
					{
						// Marking the monitor cancelled sends a failed connection through the
						// cancel branch of the finally block.
						monitor.setCanceled(true);
					}
				}
				finally
				{
					if(monitor.isCanceled())
					{
						setFullyPopulated(false);
						fireOnPopulationCancel(new ETTreeNodeEvent(ProfileDatasourceNode.this, actionType));
					}
					else
					{
						setFullyPopulated(true);
						fireOnPopulationEnd(new ETTreeNodeEvent(ProfileDatasourceNode.this, actionType));
					}

					// Reached after success, cancel or exception alike, so the busy flag, which
					// the label provider shows as a busy icon, is cleared.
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

	private String datasourceAlias;
}
