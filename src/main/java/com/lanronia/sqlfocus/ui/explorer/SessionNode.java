/*
 * Shows one recorded session as a leaf in the explorer tree, labelled with its start time and a
 * rounded-down duration. The label is built once from the session metadata and cached, so later
 * changes to the metadata times do not alter it. Running the node's job opens the profile editor
 * for the session, with the node marked busy and population events fired around the call.
 */
package com.lanronia.sqlfocus.ui.explorer;

import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.sqlfocus.core.session.ISessionMetadata;
import com.lanronia.sqlfocus.ui.icons.ETSharedImageEnum;
import com.lanronia.talon.datasource.explorer.ui.controls.tree.ETTreeNodeEvent;
import com.lanronia.talon.ui.jobs.ETEasyJob;

import java.text.SimpleDateFormat;

import org.eclipse.core.runtime.IProgressMonitor;

public class SessionNode extends AbstractProfileNode {
	
	private final static SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //$NON-NLS-1$
	private final static String SPACE = " "; //$NON-NLS-1$
	private static final long DAY = 24L * 60L * 60L * 1000L;
	private static final long HOUR = 60L * 60L * 1000L;
	private static final long MINUTE = 60L * 1000L;

	private String label;
	private ISessionMetadata sessionMetadata;

	protected SessionNode(IETDatasourceNode datasourceNode,
			ETSharedImageEnum image, ISessionMetadata metadata) {
		super(datasourceNode, image, metadata.getName());
		this.sessionMetadata = metadata;
	}

	/**
	 * Each unit counts only when the remaining span is strictly greater than it, so exactly one
	 * day gives days 0 and hours 24, shown as (24h), and 90 minutes gives hours 1 and minutes 30,
	 * shown as (1h 30m).
	 */
	public String getLabel() {
		if (label == null) {
			long startTime = sessionMetadata.getStartTime();
			long endTime = sessionMetadata.getEndTime();

			long days = (endTime - startTime) > DAY ? (endTime - startTime)
			              / DAY : 0;
			long hours = (endTime - startTime - (days * DAY)) > HOUR ? (endTime
			               - startTime - (days * DAY)) / HOUR : 0;
			long minutes = (endTime - startTime - (days * DAY) - (hours * HOUR)) > MINUTE ? (endTime
			                 - startTime - (days * DAY) - (hours * HOUR))
			                 / MINUTE
			                 : 0;

			String duration = days > 0 ? days + "d" : ""; //$NON-NLS-1$ //$NON-NLS-2$
			duration = (duration + (hours > 0 ? (SPACE + hours + "h") : "")).trim(); //$NON-NLS-1$ //$NON-NLS-2$
			// When nothing else is shown, "1m" is. Spans under a minute, or an end before the start,
			// therefore show "(1m)", and exactly two hours "(2h)".
			duration = (duration + (minutes > 0 ? (SPACE + minutes + "m") : duration.isEmpty() ? "1m" : "")).trim(); //$NON-NLS-1$ //$NON-NLS-2$
			duration = "(" + duration + ")"; //$NON-NLS-1$ //$NON-NLS-2$

			// DateFormat.format takes the long as a Number of milliseconds, so the label reads as
			// the start timestamp to the second, a space, then the duration in parentheses.
			label = SDF.format(startTime) + SPACE + duration;
		}
		return label;
	}

	public boolean isLast() {
		return true;
	}

	/**
	 * @return the sessionMetadata
	 */
	public ISessionMetadata getSessionMetadata() {
		return sessionMetadata;
	}

	@Override
	protected ETEasyJob getJob(final int actionType, final boolean refresh) {
		ETEasyJob job = new ETEasyJob(Messages.bind(Messages.SessionNode_1,
				sessionMetadata.getDatasourceAlias()), this, null, null) {
			public void performAction(IProgressMonitor progressMonitor) throws Exception {
				// A node that is busy or internal, or one that already has children when no
				// refresh is asked for, skips opening the editor but still reports population end
				// so listeners finish.
				if (SessionNode.this.isBusy() || SessionNode.this.isInternal()
						|| (SessionNode.this.hasChildren() && !refresh)) {
					fireOnPopulationEnd(new ETTreeNodeEvent(SessionNode.this, actionType));
					return;
				}

				try {
					SessionNode.this.setBusy(true);
					fireOnPopulationBegin(new ETTreeNodeEvent(SessionNode.this, actionType));

					ProfileEditorOpener.openEditor(sessionMetadata);

					fireOnPopulationEnd(new ETTreeNodeEvent(SessionNode.this, actionType));
				}
				finally {
					if (progressMonitor.isCanceled()) {
						fireOnPopulationCancel(new ETTreeNodeEvent(SessionNode.this, actionType));
					} else {
						fireOnPopulationEnd(new ETTreeNodeEvent(SessionNode.this, actionType));
					}
					SessionNode.this.setBusy(false);
				}
			}

			public void onActionCancelled() {
			}
		};

		return job;
	}

}
