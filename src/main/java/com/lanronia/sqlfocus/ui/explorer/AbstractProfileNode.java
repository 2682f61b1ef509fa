/*
 * Base for explorer tree nodes whose children are loaded by a background job built by the
 * subclass's getJob. populate reports the end at once when the current children can stand, reports
 * a cancel when no connection is made, and otherwise schedules a new job; cancelTask and dispose
 * cancel the last scheduled job, if there is one.
 */
package com.lanronia.sqlfocus.ui.explorer;

import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.sqlfocus.ui.icons.ETSharedImageEnum;
import com.lanronia.sqlfocus.ui.util.ProfileUIUtils;
import com.lanronia.talon.datasource.explorer.ui.controls.tree.ETTreeNode;
import com.lanronia.talon.datasource.explorer.ui.controls.tree.ETTreeNodeEvent;
import com.lanronia.talon.ui.jobs.ETEasyJob;

import org.eclipse.core.runtime.jobs.Job;

public abstract class AbstractProfileNode extends ETTreeNode
{
	protected AbstractProfileNode(IETDatasourceNode node,
								  ETSharedImageEnum image,
								  String name)
	{
		super(name, null, null, null);
		this.image = image;
		this.node = node;
	}

	public IETDatasourceNode getDatasourceNode()
	{
        return node;
    }

	public ETSharedImageEnum getImage()
	{
		return image;
	}

	protected abstract ETEasyJob getJob(final int actionType,
										final boolean refresh);

	public synchronized void populate(final int actionType, final boolean refresh)
	{
		if(isBusy() || isInternal() || (hasChildren() && !refresh))
		{
			fireOnPopulationEnd(new ETTreeNodeEvent(this, actionType));
		}
		else if(ProfileUIUtils.connect(this))
		{
			// Job.NONE means the job is neither waiting, sleeping nor running; any other state
			// leaves that job in charge and no second one is scheduled.
			if(job != null && job.getState() != Job.NONE)
				return;
			else if(job != null)
				job.cancel();

			job = getJob(actionType, refresh);
			job.schedule();
		}
		else
		{
			fireOnPopulationCancel(new ETTreeNodeEvent(this, actionType));
		}
	}

	public void cancelTask()
	{
		super.cancelTask();

		if(job != null)
			job.cancel();
	}

	public void dispose()
	{
		super.dispose();

		if(job != null)
			job.cancel();
	}

	private IETDatasourceNode node;
	private ETSharedImageEnum image;
	protected ETEasyJob job;
}
