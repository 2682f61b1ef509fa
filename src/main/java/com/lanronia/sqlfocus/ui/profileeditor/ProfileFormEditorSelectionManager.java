/*
 * Coordinates selection state for profile editor sessions through one shared instance keyed by
 * session id. Callers register selectors in three groups (main, chart and detail) and also
 * register row listeners. Time-interval, filter, chart and row selections are stored per session
 * as isolation lists. Filter and row selections end in the private refresh, and so do chart
 * selections on a session with a statistic provider. That refresh layers the stored isolations
 * (time, then filter, then chart, then row) and passes the list that fits each group to its
 * selectors' createDataRequest. Row selections also deselect other selectors and are broadcast to
 * the listeners, and unregisterSession tells the listeners before dropping every map entry for the
 * session.
 */
package com.lanronia.sqlfocus.ui.profileeditor;

import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.datamodeling.DataRequestEnum;
import com.lanronia.sqlfocus.core.statistic.IIsolation;
import com.lanronia.sqlfocus.core.statistic.IStatistic;
import com.lanronia.sqlfocus.core.statistic.IStatisticProvider;
import com.lanronia.sqlfocus.core.statistic.Isolation;
import com.lanronia.sqlfocus.core.statistic.IsolationType;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.ui.profileeditor.selection.IRowSelectionListener;
import com.lanronia.sqlfocus.ui.profileeditor.selection.ISelectionManager;
import com.lanronia.sqlfocus.ui.profileeditor.selection.ISelector;
import com.lanronia.sqlfocus.ui.profileeditor.selection.RowSelectionEvent;
import com.lanronia.sqlfocus.ui.profileeditor.selection.SelectionIsolations;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.DataTableType;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.IDataTable;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IDataTableConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ProfileFormEditorSelectionManager implements ISelectionManager {
	/**
	 * A specific type to track the three types of selections that might trigger
	 * an update in a row selection view(note that row selections themselves
	 * might trigger updates but this is used to indicate that the update WAS
	 * triggered by one of the others, vs being initiated by a direct row
	 * selection)
	 */
	enum SelectionType {
		/**
		 * In the private refresh, unless detailOnly is set, FILTER and CHART reload the main
		 * selectors and only FILTER reloads the chart selectors; detail selectors reload for every
		 * type.
		 */
		FILTER, CHART, ROW
	}

	/**
	 * The selection manager is a singleton, accept calls on this object
	 */
	public static final ISelectionManager INSTANCE = new ProfileFormEditorSelectionManager();

	/**
	 * The selectors managed by this object, keyed by session id
	 */
	private Map<String, List<ISelector>> selectorMap = Collections
			.synchronizedMap(new HashMap<String, List<ISelector>>());
	/**
	 * Chart selectors get time and filter isolations but not the chart layer, so their own chart
	 * selection never narrows their data; they reload only on FILTER refreshes.
	 */
	private Map<String, List<ISelector>> chartSelectorMap = Collections
			.synchronizedMap(new HashMap<String, List<ISelector>>());
	/**
	 * Detail selectors are fed from the row selection layered over the other isolations, and
	 * rowSelect never deselects them.
	 */
	private Map<String, List<ISelector>> detailSelectorMap = Collections
			.synchronizedMap(new HashMap<String, List<ISelector>>());

	/**
	 * Last row selection per session; its generic isolations go to all detail selectors and its
	 * table-specific ones to selectors that ask for them.
	 */
	private Map<String, SelectionIsolations> rowIsolationMap = Collections
			.synchronizedMap(new HashMap<String, SelectionIsolations>());
	/**
	 * An empty filter is stored as a null value, so refresh and getSelectionIsolations skip it.
	 */
	private Map<String, Collection<IIsolation>> filterIsolationMap = Collections
			.synchronizedMap(new HashMap<String, Collection<IIsolation>>());
	/**
	 * Chart range isolations per session, rebuilt on each chartSelect; applied to main and detail
	 * selectors but not to chart selectors.
	 */
	private Map<String, List<IIsolation>> chartIsolationMap = Collections
			.synchronizedMap(new HashMap<String, List<IIsolation>>());
	/**
	 * Time interval isolations per session, the first layer of every composed list.
	 */
	private Map<String, List<IIsolation>> timeIntervalIsolationMap = Collections
			.synchronizedMap(new HashMap<String, List<IIsolation>>());

	/**
	 * Every loop over this list holds the list's lock, as a synchronized list requires for
	 * iteration, so a concurrent register or unregister waits until notification ends.
	 */
	private List<IRowSelectionListener> rowSelectionListeners = Collections
			.synchronizedList(new ArrayList<IRowSelectionListener>());

	/**
	 * Bounds of the last timeIntervalSelect that had both bounds, for whichever session made it; 0
	 * until then.
	 */
	private long startTime;
	private long endTime;

	/**
	 * Black box constructor, you cant construct this yourself
	 */
	private ProfileFormEditorSelectionManager() {

	}

	/**
	 * Stores the interval without refreshing any selector, so a refresh must follow for it to
	 * apply. The range excludes the start and includes the end: with start 100 and end 200, a
	 * snapshot at 100 is left out and one at 200 kept. STAT_TIME and EVENT_TIME bounds are added
	 * only when the session's provider has those statistics. A null bound stores an empty list,
	 * which still counts for isPartialSession; a missing provider stores nothing.
	 */
	@Override
	public void timeIntervalSelect(String sessionId, Long startTime, Long endTime) {
		IStatisticProvider statisticProvider = SQLFocusCorePlugin.getDefault().getStatisticProvider(sessionId);
		List<IIsolation> isolations = new ArrayList<IIsolation>();
		if (statisticProvider != null) {
			if (startTime != null && endTime != null) {
				this.startTime = startTime;
				this.endTime = endTime;
				isolations.add(new Isolation(StatisticEnum.SNAPSHOT_TIME, IsolationType.GT, startTime));
				isolations.add(new Isolation(StatisticEnum.SNAPSHOT_TIME, IsolationType.LTE, endTime));
				IStatistic statTimeStatistic = statisticProvider.getStatistic(StatisticEnum.STAT_TIME);
				if (statTimeStatistic != null) {
					isolations.add(new Isolation(StatisticEnum.STAT_TIME, IsolationType.GT, startTime));
					isolations.add(new Isolation(StatisticEnum.STAT_TIME, IsolationType.LTE, endTime));
				}
				IStatistic eventTimeStatistic = statisticProvider.getStatistic(StatisticEnum.EVENT_TIME);
				if (eventTimeStatistic != null) {
					isolations.add(new Isolation(StatisticEnum.EVENT_TIME, IsolationType.GT, startTime));
					isolations.add(new Isolation(StatisticEnum.EVENT_TIME, IsolationType.LTE, endTime));
				}
			}
			synchronized (timeIntervalIsolationMap) {
				timeIntervalIsolationMap.put(sessionId, isolations);
			}
		}
	}

	/**
	 * True once any session holds a time interval entry, even an empty one, not just the caller's;
	 * entries are removed only by unregisterSession.
	 */
	@Override
	public boolean isPartialSession() {
		if (this.timeIntervalIsolationMap.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Builds the same isolations as timeIntervalSelect but with rounded bounds, stores them as the
	 * chart layer, then runs a CHART refresh of main and detail selectors. A null bound clears the
	 * layer with an empty list, while a missing provider leaves the stored layer unchanged and
	 * skips the refresh.
	 */
	@Override
	public void chartSelect(String sessionId, Long startTime, Long endTime) {
		IStatisticProvider statisticProvider = SQLFocusCorePlugin.getDefault().getStatisticProvider(sessionId);
		List<IIsolation> isolations = new ArrayList<IIsolation>();
		if (statisticProvider != null) {
			if (startTime != null && endTime != null) {
				// bounds are rounded to the nearest quantize interval
				long roundedStart = Math.round(startTime / (double) ProfileFormPage.QUANTIZE_LENGTH) * ProfileFormPage.QUANTIZE_LENGTH;
				// Math.round rounds halves up: with an interval of 1000, 1499 becomes 1000 and
				// 1500 becomes 2000, so each end can move by up to half an interval.
				long roundedEnd = Math.round((endTime) / (double) ProfileFormPage.QUANTIZE_LENGTH) * ProfileFormPage.QUANTIZE_LENGTH;
				isolations.add(new Isolation(StatisticEnum.SNAPSHOT_TIME, IsolationType.GT,
						roundedStart));
				isolations.add(new Isolation(StatisticEnum.SNAPSHOT_TIME, IsolationType.LTE,
						roundedEnd));
				IStatistic statTimeStatistic = statisticProvider.getStatistic(StatisticEnum.STAT_TIME);
				if (statTimeStatistic != null) {
					isolations.add(
							new Isolation(StatisticEnum.STAT_TIME, IsolationType.GT, roundedStart));
					isolations.add(new Isolation(StatisticEnum.STAT_TIME, IsolationType.LTE,
							roundedEnd));
				}
				IStatistic eventTimeStatistic = statisticProvider.getStatistic(StatisticEnum.EVENT_TIME);
				if (eventTimeStatistic != null) {
					isolations.add(new Isolation(StatisticEnum.EVENT_TIME, IsolationType.GT,
							roundedStart));
					isolations.add(new Isolation(StatisticEnum.EVENT_TIME, IsolationType.LTE,
							roundedEnd));
				}
			}
			synchronized (chartIsolationMap) {
				chartIsolationMap.put(sessionId, isolations);
			}
			this.refresh(sessionId, SelectionType.CHART, false);
		}
	}

	/**
	 * The collection is stored by reference, so later changes by the caller show in the next
	 * refresh; an empty one clears the filter and a null one throws at size(). The FILTER refresh
	 * reloads main, chart and detail selectors.
	 */
	@Override
	public void filterSelect(String sessionId, Collection<IIsolation> isolations) {
		synchronized (filterIsolationMap) {
			if (isolations.size() != 0) {
				filterIsolationMap.put(sessionId, isolations);
			} else {
				filterIsolationMap.put(sessionId, null);
			}
		}
		this.refresh(sessionId, SelectionType.FILTER, false);
	}

	/**
	 * The row isolations are stored before the refresh that reads them. Other main selectors are
	 * deselected so only the source keeps its row, and listeners hear of the event before detail
	 * selectors reload. The detailOnly refresh makes no request to main or chart selectors.
	 */
	@Override
	public void rowSelect(final RowSelectionEvent event) {
		synchronized (this.rowIsolationMap) {
			this.rowIsolationMap.put(event.getSessionId(), event.getIsolations());
		}
		this.deselect(event.getSelector(), selectorMap.get(event.getSessionId()));

		synchronized (rowSelectionListeners) {
			for (IRowSelectionListener rowSelectionListener : rowSelectionListeners) {
				rowSelectionListener.rowSelect(event);
			}
		}
		this.refresh(event.getSessionId(), SelectionType.ROW, true);
	}

	/**
	 * Clears the row layer, notifies listeners, and deselects every selector in all three groups
	 * except the source; no data request is made here.
	 */
	@Override
	public void rowDeselect(final ISelector source, final String sessionId) {
		synchronized (rowIsolationMap) {
			this.rowIsolationMap.remove(sessionId);
		}
		synchronized (rowSelectionListeners) {
			for (IRowSelectionListener rowSelectionListener : rowSelectionListeners) {
				rowSelectionListener.rowDeselect(source, sessionId);
			}
		}

		this.deselect(source, this.selectorMap.get(sessionId));
		this.deselect(source, this.chartSelectorMap.get(sessionId));
		this.deselect(source, this.detailSelectorMap.get(sessionId));
	}

	@Override
	public void refresh(String sessionId) {
		this.refresh(sessionId, false);
	}

	/**
	 * Replays the current row state to listeners. With a stored row selection each one gets a
	 * synthetic event that has no selector, is not a detail selection and carries no isolations;
	 * otherwise each gets a deselect with a null source. A FILTER refresh then reloads all three
	 * groups, or only detail selectors when detailOnly is true.
	 */
	@Override
	public void refresh(String sessionId, boolean detailOnly) {
		boolean hasRowIsolation;
		synchronized (rowIsolationMap) {
			hasRowIsolation = this.rowIsolationMap.get(sessionId) != null;
		}
		synchronized (rowSelectionListeners) {
			if (hasRowIsolation) {
				for (IRowSelectionListener rowSelectionListener : rowSelectionListeners) {
					rowSelectionListener.rowSelect(new RowSelectionEvent(null, sessionId, false,
							Collections.<IIsolation>emptyList(), null, null, 0));
				}
			} else {
				for (IRowSelectionListener rowSelectionListener : rowSelectionListeners) {
					rowSelectionListener.rowDeselect(null, sessionId);
				}
			}
		}
		this.refresh(sessionId, SelectionType.FILTER, detailOnly);
	}

	/**
	 * A listener already present is not added again, so each is notified once per event.
	 */
	@Override
	public void registerRowListener(IRowSelectionListener rowSelectionListener) {
		synchronized (rowSelectionListeners) {
			if (!rowSelectionListeners.contains(rowSelectionListener)) {
				rowSelectionListeners.add(rowSelectionListener);
			}
		}
	}

	@Override
	public void unregisterRowListener(IRowSelectionListener rowSelectionListener) {
		synchronized (rowSelectionListeners) {
			rowSelectionListeners.remove(rowSelectionListener);
		}
	}

	/**
	 * Each register call holds its map's lock across the helper's get-then-put, so two threads
	 * can't create separate lists for one session.
	 */
	@Override
	public void registerDetailSelector(String sessionId, ISelector selector) {
		synchronized (detailSelectorMap) {
			this.registerSelector(sessionId, selector, this.detailSelectorMap);
		}
	}

	@Override
	public void registerChartSelector(String sessionId, ISelector selector) {
		synchronized (chartSelectorMap) {
			this.registerSelector(sessionId, selector, this.chartSelectorMap);
		}
	}

	@Override
	public void registerSelector(String sessionId, ISelector selector) {
		synchronized (selectorMap) {
			this.registerSelector(sessionId, selector, this.selectorMap);
		}
	}

	/**
	 * Removes the selector from whichever groups hold it; session entries stay even when their
	 * lists become empty.
	 */
	@Override
	public void unregisterSelector(String sessionId, ISelector selector) {
		synchronized (selectorMap) {
			if (selectorMap.get(sessionId) != null) {
				selectorMap.get(sessionId).remove(selector);
			}
		}
		synchronized (chartSelectorMap) {
			if (chartSelectorMap.get(sessionId) != null) {
				chartSelectorMap.get(sessionId).remove(selector);
			}
		}
		synchronized (detailSelectorMap) {
			if (detailSelectorMap.get(sessionId) != null) {
				detailSelectorMap.get(sessionId).remove(selector);
			}
		}
	}

	/**
	 * Listeners are told first, while the session's state still exists, and then every per-session
	 * map entry is removed. The shared startTime and endTime stay as they were.
	 */
	@Override
	public void unregisterSession(String sessionId) {
		synchronized (rowSelectionListeners) {
			for (IRowSelectionListener rowSelectionListener : rowSelectionListeners) {
				rowSelectionListener.sessionClosed(sessionId);
			}
		}
		synchronized (selectorMap) {
			this.selectorMap.remove(sessionId);
		}
		synchronized (chartSelectorMap) {
			this.chartSelectorMap.remove(sessionId);
		}
		synchronized (detailSelectorMap) {
			this.detailSelectorMap.remove(sessionId);
		}
		synchronized (rowIsolationMap) {
			this.rowIsolationMap.remove(sessionId);
		}
		synchronized (filterIsolationMap) {
			this.filterIsolationMap.remove(sessionId);
		}
		synchronized (chartIsolationMap) {
			this.chartIsolationMap.remove(sessionId);
		}
		synchronized (timeIntervalIsolationMap) {
			this.timeIntervalIsolationMap.remove(sessionId);
		}
	}

	/**
	 * A null session or selector is ignored; the list is created on first use, and a selector
	 * already present by equals is not added twice.
	 */
	private void registerSelector(String sessionId, ISelector selector, Map<String, List<ISelector>> map) {
		if (sessionId != null && selector != null) {
			if (map.get(sessionId) == null) {
				map.put(sessionId, new ArrayList<ISelector>());
			}
			if (!map.get(sessionId).contains(selector)) {
				map.get(sessionId).add(selector);
			}
		}
	}

	/**
	 * A null source deselects all selectors, and a null list, as for an unknown session, does
	 * nothing.
	 */
	private void deselect(ISelector source, List<ISelector> selectors) {
		if (selectors != null) {
			for (ISelector selector : selectors) {
				if (!selector.equals(source)) {
					selector.deselect();
				}
			}
		}
	}

	/**
	 * Create all necessary data requests based on the last performed selection
	 * of the specified type
	 */
	private synchronized void refresh(String sessionId, SelectionType type, boolean detailOnly) {
		// The method is synchronized on this, so refreshes run one at a time. Each layer is a new
		// copy of the one below plus its own isolations, so adding to one list never changes
		// another.
		List<IIsolation> timeIsolations = new ArrayList<IIsolation>();
		synchronized (timeIntervalIsolationMap) {
			if (timeIntervalIsolationMap.get(sessionId) != null) {
				timeIsolations.addAll(timeIntervalIsolationMap.get(sessionId));
			}
		}
		List<IIsolation> chartIsolations = new ArrayList<IIsolation>(timeIsolations);
		synchronized (filterIsolationMap) {
			if (filterIsolationMap.get(sessionId) != null && filterIsolationMap.get(sessionId).size() > 0) {
				for (IIsolation isolation : filterIsolationMap.get(sessionId)) {
					chartIsolations.add(isolation);
				}
			}
		}
		List<IIsolation> isolations = new ArrayList<IIsolation>(chartIsolations);
		synchronized (chartIsolationMap) {
			if (chartIsolationMap.get(sessionId) != null) {
				isolations.addAll(chartIsolationMap.get(sessionId));
			}
		}

		// rowSelect passes detailOnly as true, so a row selection makes no request to main or
		// chart selectors.
		if (!detailOnly) {
			if (type.equals(SelectionType.FILTER) || type.equals(SelectionType.CHART)) {
				synchronized (selectorMap) {
					if (selectorMap.get(sessionId) != null) {
						for (ISelector selector : selectorMap.get(sessionId)) {
							selector.createDataRequest(isolations);
						}
					}
				}

			}
			if (type.equals(SelectionType.FILTER)) {
				synchronized (chartSelectorMap) {
					if (chartSelectorMap.get(sessionId) != null) {
						for (ISelector selector : chartSelectorMap.get(sessionId)) {
							selector.createDataRequest(chartIsolations);
						}
					}
				}
			}
		}

		// Example: time isolations T and a row with generic isolations G give T+G; with nothing
		// stored anywhere the list is empty and detail selectors get no request at all.
		List<IIsolation> rowIsolations = new ArrayList<IIsolation>(isolations);
		synchronized (rowIsolationMap) {
			if (rowIsolationMap.get(sessionId) != null) {
				// append the generic isolations of the selected row
				rowIsolations.addAll(rowIsolationMap.get(sessionId).getGenericIsolations());
			}
		}
		synchronized (detailSelectorMap) {
			if (detailSelectorMap.get(sessionId) != null && rowIsolations.size() > 0) {
				for (ISelector selector : detailSelectorMap.get(sessionId)) {
					// Selectors that ask for specific isolations get a list built per data request
					// type instead of rowIsolations; the cast requires them to be IDataTable.
					if (selector.checkForSpecificIsolations()) {
						IDataTableConfiguration tableConfig = ((IDataTable) selector).getConfiguration();
						List<IIsolation> detailIsolations = new ArrayList<IIsolation>();
						// BLOCKED_SESSIONS tables get only the chart layer plus their
						// table-specific row isolations, with no time or filter isolations.
						if (tableConfig.getDataRequestType() == DataRequestEnum.BLOCKED_SESSIONS) {
							synchronized (chartIsolationMap) {
								if (chartIsolationMap.get(sessionId) != null) {
									// add back in the chart selection isolations
									detailIsolations.addAll(chartIsolationMap.get(sessionId));
								}
							}
						} else if (tableConfig.getDataRequestType() == DataRequestEnum.BIND_VAR
								|| tableConfig.getDataRequestType() == DataRequestEnum.PROCEDURE_BIND_VAR) {
							// Bind variable tables get the chart layer, plus time and filter
							// isolations only while a filter is set, so without a filter the time
							// interval is left out too.
							synchronized (chartIsolationMap) {
								if (chartIsolationMap.get(sessionId) != null) {
									// add back in the chart selection isolations
									detailIsolations.addAll(chartIsolationMap.get(sessionId));
								}
							}
							synchronized (filterIsolationMap) {
								if (filterIsolationMap.get(sessionId) != null
										&& filterIsolationMap.get(sessionId).size() > 0) {
									detailIsolations.addAll(chartIsolations);
								}
							}
						}

						// Every specific-isolation table gets the row's isolations for its own
						// table type; tables of other request types get nothing else.
						synchronized (rowIsolationMap) {
							if (rowIsolationMap.get(sessionId) != null) {
								detailIsolations.addAll(
										rowIsolationMap.get(sessionId).getTableSpecificIsolations(tableConfig.getType()));
							}
						}
						selector.createDataRequest(detailIsolations);
					} else {
						selector.createDataRequest(rowIsolations);
					}
				}
			}
		}
	}

	/**
	 * Returns the last bounds set by timeIntervalSelect for any session; chartSelect does not
	 * change them.
	 */
	@Override
	public long getEndTime() {
		return this.endTime;
	}

	@Override
	public long getStartTime() {
		return this.startTime;
	}

	/**
	 * Uses the same layering as refresh without the row layer, returning a new list on each call,
	 * so callers may modify it.
	 */
	@Override
	public List<IIsolation> getSelectionIsolations(String sessionId) {
		List<IIsolation> timeIsolations = new ArrayList<IIsolation>();
		synchronized (timeIntervalIsolationMap) {
			if (timeIntervalIsolationMap.get(sessionId) != null) {
				timeIsolations.addAll(timeIntervalIsolationMap.get(sessionId));
			}
		}
		List<IIsolation> chartIsolations = new ArrayList<IIsolation>(timeIsolations);
		synchronized (filterIsolationMap) {
			if (filterIsolationMap.get(sessionId) != null && filterIsolationMap.get(sessionId).size() > 0) {
				for (IIsolation isolation : filterIsolationMap.get(sessionId)) {
					chartIsolations.add(isolation);
				}
			}
		}
		List<IIsolation> isolations = new ArrayList<IIsolation>(chartIsolations);
		synchronized (chartIsolationMap) {
			if (chartIsolationMap.get(sessionId) != null) {
				isolations.addAll(chartIsolationMap.get(sessionId));
			}
		}
		return isolations;
	}

	@Override
	public ISelector getSelector(String sessionId, DataTableType type) {
		// Searches only the main selector group and considers only IDataTable selectors. The first
		// type match is returned, or null if none matches or the session has no main selectors.
		if (selectorMap.get(sessionId) == null) {
			return null;
		}
		for (ISelector table : selectorMap.get(sessionId)) {
			if (table instanceof IDataTable) {
				if (((IDataTable) table).getConfiguration().getType().equals(type)) {
					return table;
				}
			}
		}
		return null;
	}

}
