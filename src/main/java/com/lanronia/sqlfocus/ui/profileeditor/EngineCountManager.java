/*
 * Keeps the engine count drawn on a ScrollableBarChart in step with the session's statistics, and
 * lets the user override it through the chart's pop-up menu. updateEngineCount dispatches an
 * ENGINE_COUNT data request, and receive(IDataModel) stores the default and user counts, then sets
 * the chart on the display thread. The menu item opens EngineCountDialog. A changed value is drawn
 * at once and stored through an UpdateRequest, whose outcome arrives in receive(boolean). The
 * shared inChange flag is set when a refresh or dialog starts and cleared when its answer is
 * handled; while it is set, the menu item is disabled and refreshes are skipped.
 */
package com.lanronia.sqlfocus.ui.profileeditor;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.datamodeling.DataRequest;
import com.lanronia.sqlfocus.core.datamodeling.DataRequestEnum;
import com.lanronia.sqlfocus.core.datamodeling.IDataModel;
import com.lanronia.sqlfocus.core.datamodeling.IDataModelReceiver;
import com.lanronia.sqlfocus.core.datamodeling.IDataResult;
import com.lanronia.sqlfocus.core.datamodeling.IUpdateReceiver;
import com.lanronia.sqlfocus.core.datamodeling.UpdateRequest;
import com.lanronia.sqlfocus.core.session.ISession;
import com.lanronia.sqlfocus.core.statistic.IStatisticProvider;
import com.lanronia.sqlfocus.core.statistic.Isolation;
import com.lanronia.sqlfocus.core.statistic.IsolationType;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.ui.icons.ETIconManager;
import com.lanronia.sqlfocus.ui.icons.ETSharedImageEnum;
import com.lanronia.sqlfocus.ui.profileeditor.chart.EngineCountDialog;
import com.lanronia.sqlfocus.ui.profileeditor.chart.ScrollableBarChart;

import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.forms.editor.FormEditor;

/**
 * When engine counts are displayed on the bar chart, this class manages an update
 *
 */
public class EngineCountManager implements IDataModelReceiver, IUpdateReceiver {

	private FormEditor editor;
	private ScrollableBarChart chart;
	/**
	 * -1 means no user override: the chart then shows defaultEngineCount, and the update request
	 * carries null instead of a number.
	 */
	private int userEngineCount = -1;
	private int defaultEngineCount;
	private IStatisticProvider statisticProvider;
	private String sessionId;
	/**
	 * True from the start of a refresh or dialog until its result is handled on the display
	 * thread; it makes updateEngineCount a no-op and disables the menu item.
	 */
	private boolean inChange;
	/**
	 * Set by dispose and read only in receive(boolean), where it stops the editor being marked
	 * dirty.
	 */
	private boolean disposed;
	private ProfileFormPage formPage;
	
	public EngineCountManager(ProfileFormPage formPage, ScrollableBarChart chart, String sessionId) {
		
		this.editor = formPage.getEditor();
		this.formPage = formPage;
		this.chart = chart;
		statisticProvider = SQLFocusCorePlugin.getDefault().getStatisticProvider(sessionId);
		this.sessionId = sessionId;
		
		Menu menu = new Menu(chart.getShell(), SWT.POP_UP);
        final MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
            	// Set before the dialog opens so that a refresh or a second menu use is blocked
            	// meanwhile; it is cleared by openEngineCountDialog when nothing changed, or else
            	// by the update reply.
            	inChange = true;
            	openEngineCountDialog();
            }
        });
        
        // Oracle and DB2 servers get the alternate label EngineCountMenu_1; every other server
        // type gets EngineCountMenu_0.
        String menuText = statisticProvider.getServerType().equals(EnumServerType.ORACLE)
        	|| statisticProvider.getServerType().equals(EnumServerType.DB2) 
    		? Messages.EngineCountMenu_1
    		: Messages.EngineCountMenu_0;
        
        item.setText(menuText);
        item.setImage(ETIconManager.getSharedCachedImage(ETSharedImageEnum.CPU));
        chart.setMenu(menu);
        // The menu belongs to the shell, which outlives the chart.
        chart.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                menu.dispose();
            }
        });
        
        menu.addMenuListener(new MenuListener() {
			
			@Override
			public void menuShown(MenuEvent e) {
				boolean enabled = true;
				if (inChange || formPage.isCPUCountDisabled()) {
					enabled = false;
				}
				item.setEnabled(enabled);
			}
			
			@Override
			public void menuHidden(MenuEvent e) {}
		});
        
        // Repeats the enablement check made in menuShown, here on the menu-detect event as well.
        chart.addMenuDetectListener(new MenuDetectListener() {
			
			@Override
			public void menuDetected(MenuDetectEvent e) {
				boolean enabled = true;
				if (inChange || formPage.isCPUCountDisabled()) {
					enabled = false;
				}
				item.setEnabled(enabled);
			}
		});
        
	}
	
	public void updateEngineCount() {
		// While a refresh or dialog is pending the call does nothing; the pending answer will
		// redraw the chart.
		if (! inChange) {
			inChange = true;
			DataRequest request = new DataRequest(this, false, DataRequestEnum.ENGINE_COUNT);
			// Without an instance id the request is not narrowed to one instance.
			if (formPage.getInstanceId() != null) {
				request.addIsolation(
					new Isolation(StatisticEnum.INSTANCE_ID, IsolationType.EQUALS, formPage.getInstanceId()));
			}
			SQLFocusCorePlugin.getDefault().getSessionManager(sessionId).dispatchDataRequest(request);
		}
	}
	
	private void openEngineCountDialog() {
		EngineCountDialog dlg = new EngineCountDialog(chart.getShell(), defaultEngineCount, userEngineCount, statisticProvider);
		dlg.open();
		// For example, if the current value is -1 and the dialog returns 4, the chart shows 4 and
		// 4 is stored. Going back to -1 redraws defaultEngineCount and stores null, which clears
		// the override.
		if (dlg.getNewUserEngineCount() != userEngineCount) {
			userEngineCount = dlg.getNewUserEngineCount();
			chart.setEngineCount(userEngineCount == -1 ? defaultEngineCount : userEngineCount);
			UpdateRequest updateRequest = new UpdateRequest(this,
					statisticProvider.getStatistic(StatisticEnum.USER_ENGINE_COUNT),
					userEngineCount == -1 ? null : Integer.valueOf(userEngineCount));
			updateRequest.addIsolation(new Isolation(StatisticEnum.PROFILE_ID, IsolationType.EQUALS, sessionId));
			if (formPage.getInstanceId() != null) {
				updateRequest.addIsolation(
					new Isolation(StatisticEnum.INSTANCE_ID, IsolationType.EQUALS, formPage.getInstanceId()));					
			}
			SQLFocusCorePlugin.getDefault().getSessionManager(sessionId).dispatchUpdateRequest(updateRequest);
		} else {
			// No update was sent, so no reply will clear the flag; it is released here instead.
			inChange = false;
		}
	}
	
	public void dispose() {
		disposed = true;
	}

	@Override
	public void receive(IDataModel dataModel) {
		Collection<IDataResult> results = dataModel.getResults();
		// With no results the earlier counts are kept, but the chart is still redrawn and inChange
		// released below.
		if (! results.isEmpty()) {
			// Only the first result is read.
			IDataResult result = results.iterator().next();
			Object value = result.getValue(StatisticEnum.ENGINE_COUNT);
			if (value != null) {
				defaultEngineCount = ((Number)value).intValue();
			}
			value = result.getValue(StatisticEnum.USER_ENGINE_COUNT);
			if (value != null) {
				userEngineCount = ((Number)value).intValue();
			} else {
				userEngineCount = -1;
			}
		}
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// When the page disables the CPU count, the user override is ignored and the
				// default is drawn.
				int engineCount = 1;
				if (formPage.isCPUCountDisabled()) {
					engineCount = defaultEngineCount;
				} else {
					engineCount = userEngineCount == -1 ? defaultEngineCount : userEngineCount;
				}
				chart.setEngineCount(engineCount);
				inChange = false;
			}
		});
	}

	@Override
	public void receive(final boolean updated) {
		// A failed update releases inChange too, so the count can be changed again.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// The editor is marked dirty only after a successful update on an undisposed
				// manager, and only for a JDBC repository whose session is not running.
				if (updated && ! disposed) {
					ISession session = SQLFocusCorePlugin.getDefault().getSessionManager(sessionId).getSession();
					if (session.getMetadata().getRepository().getServerType() == EnumServerType.JDBC &&
						! session.isRunning()) {
						editor.editorDirtyStateChanged();
					}
				}
				inChange = false;
			}
		});
		
	}
}
