package com.lanronia.sqlfocus.ui.profileeditor.tabs;

import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.statistic.IIsolation;
import com.lanronia.sqlfocus.core.statistic.IStatisticProvider;
import com.lanronia.sqlfocus.ui.FocusUIUtils;
import com.lanronia.sqlfocus.ui.actions.IProfilingDataSelectionProvider;
import com.lanronia.sqlfocus.ui.actions.ProfilingDataInfo;
import com.lanronia.sqlfocus.ui.profileeditor.selection.ISelectionManager;
import com.lanronia.sqlfocus.ui.profileeditor.selection.ISelector;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IDataTableConfiguration;
import com.lanronia.talon.ui.support.ETResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Super class for all tables.
 */
public abstract class AbstractDataTable implements IDataTable,ISelector,IProfilingDataSelectionProvider
{	
	//	COLOR

	/**	Class-wide cache of table coloring */
	protected static List<Color> colors = new ArrayList<Color>();

	/** Class-wide references to colors being used by various users*/
	protected static int colorConsumers = 0;

	// 	Container/data

	private QueuedDataRequest queuedDataRequest;
	/**
	 * Starts true so the first Show after construction replays any queued request. wasCleared also
	 * starts true, so nothing is cleared before any data has been loaded.
	 */
	private boolean wasHidden = true;
	//	Visibility flag in case the tab is closed prior to programmatically clearing its contents
	private boolean wasCleared = true;
	/** The composite that contains this table */
	protected Composite container;
	/** The table configuration */
	protected IDataTableConfiguration tableConfig;
	/** The ID for the session */
	protected String sessionId;
	/** A listener to the table's row selection events */
	protected ISelectionManager selectionManager;
	protected IStatisticProvider statisticProvider;

	/** Whether this table is shown in a detail tab */
	protected boolean detailTable;

	public AbstractDataTable(Composite parent, IDataTableConfiguration tableConfig, ISelectionManager selectionManager, String sessionId, boolean detailTable){
		this.container = parent;
		this.tableConfig = tableConfig;
		this.selectionManager = selectionManager;
		this.sessionId = sessionId;
		this.detailTable = detailTable;
		// The provider is looked up once, for this table's session only.
		this.statisticProvider = SQLFocusCorePlugin.getDefault().getStatisticProvider(sessionId);

		// Run queued data requests when the parent tab is shown
		addShowListener(container);
	}

	// GETTERS

	@Override
	public Control getContainer(){
		return container;
	}
	
	@Override
	public IDataTableConfiguration getConfiguration(){
		return tableConfig;
	}

	public boolean isDetailTable(){
		return detailTable;
	}
	
	// Make and process IIsolation/Filter request 
	@Override
	public void createDataRequest(List<IIsolation> isolations) {
		createDataRequest(isolations, false);
	}

	/**
	 * Process the data request now if the table is visible, otherwise queue it
	 * until the parent tab is shown.
	 * @param isolations 
	 */
	@Override
	public final void createDataRequest(List<IIsolation> isolations, boolean partial){
		// Hidden tables keep only the latest request, because each call replaces
		// queuedDataRequest. For example, if three requests arrive while hidden, only the third
		// runs on Show.
		if (container.isVisible()){
			internalDataRequest(isolations, partial);
		} else {
			// Stale rows are cleared once per hidden period. wasCleared stays true until a queued
			// request is replayed.
			if (!wasCleared){
				clearData();
				wasCleared = true;
			}
			queuedDataRequest = new QueuedDataRequest(isolations, partial);
		}
	}
	
	@Override
	public boolean checkForSpecificIsolations() {
		return false;
	}

	/** Clear data when the tab is not visible and the scorecard model has been reloaded */
	public abstract void clearData();

	/**
	 * Implementation for processing the data load request
	 * @param isolations 
	 */
	protected abstract void internalDataRequest(List<IIsolation> isolations, boolean partial);

	@Override
	public void dispose(){
		// Unregistering first stops the manager from routing selections to a table that is being
		// torn down.
		selectionManager.unregisterSelector(sessionId, this);

		FocusUIUtils.unregisterFormColorsConsumer();//a release
		colorConsumers--;//and a tally

		if ( colorConsumers == 0 ) { // the last one out releases them all
			ETResourceManager.unregisterColors(colors);
		}
	}

	// COLORING SUPPORT

	protected Color getCachedColor(RGB rgb){
		Color color = ETResourceManager.getColor(rgb);
		// Every lookup is appended, even for a repeated RGB, so the static list can hold
		// duplicates until the colors are unregistered.
		colors.add(color);
		return color;
	}

	// HELPERS

	/**
	 * Listen for a CTabFolder parent container to be shown, and inversely, when hidden.
	 * @param composite
	 */
	private void addShowListener(Composite composite){
		// Get a reference to the CTabFolder parent container. 
		while (composite.getParent() != null && !(composite.getParent() instanceof CTabFolder)){
			// Stops at the composite directly under the CTabFolder, which is the tab's own
			// control, where Show and Hide fire as tabs change.
			composite = composite.getParent();
		}
		// If it exists, add a listener for when the tree parent tab is shown or hidden
		if (composite.getParent() != null && composite.getParent() instanceof CTabFolder){
			composite.addListener(SWT.Show, new Listener() {
				public void handleEvent(Event event) {
					// Requiring wasHidden means a Show without a preceding Hide does not replay
					// the request a second time.
					if (queuedDataRequest != null && wasHidden){
						internalDataRequest(queuedDataRequest.getIsolations(), queuedDataRequest.getPartial());
						queuedDataRequest = null;
						// Clearing both flags lets the next hidden request clear this data before
						// queueing.
						wasHidden = false;
						wasCleared = false;
					}
				}
			});
			composite.addListener(SWT.Hide, new Listener() {
				public void handleEvent(Event event) {
					wasHidden = true;
				}
			});
		}
	}

	@Override
	public ProfilingDataInfo getTabSelection(){
		// Reports only the session, with no row-level selection.
		return new ProfilingDataInfo(sessionId, null, null);
	}

	private static class QueuedDataRequest {

		private boolean partial;
		private List<IIsolation> isolations;

		public QueuedDataRequest(List<IIsolation> isolations, boolean partial){
			this.isolations = isolations;
			this.partial = partial;
		}

		public boolean getPartial() {return partial;}
		public List<IIsolation> getIsolations() {return isolations;}

	}
}
