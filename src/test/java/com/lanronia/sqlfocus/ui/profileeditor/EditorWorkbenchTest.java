/*
 * Checks the profile editor in a running workbench, on finished sessions from Bench.finished or
 * live ones from Bench.start. Tests read widgets only through ui(), select tabs and rows with
 * Bench, and drive the bar chart with synthetic mouse events. They read selections back from
 * ProfileFormEditorSelectionManager and compare what the editor shows with data fetched directly
 * through StandIn.request. Many steps are time-based, with sleeps after tab switches and polling
 * with Bench.waitFor, because tabs, charts and the Detail view fill in after the UI events that
 * trigger them. close() shuts every part after each test; tests with a live session also stop it
 * in finally.
 */
package com.lanronia.sqlfocus.ui.profileeditor;

import static com.lanronia.sqlfocus.ui.Bench.find;
import static com.lanronia.sqlfocus.ui.Bench.ui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Rectangle2D;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.jface.action.Action;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.StandIn;
import com.lanronia.sqlfocus.core.datamodeling.DataRequestEnum;
import com.lanronia.sqlfocus.core.datamodeling.IDataModel;
import com.lanronia.sqlfocus.core.datamodeling.IDataResult;
import com.lanronia.sqlfocus.core.datamodeling.IValuedData;
import com.lanronia.sqlfocus.core.session.ISession;
import com.lanronia.sqlfocus.core.session.SessionState;
import com.lanronia.sqlfocus.core.sessionmanager.ISessionManager;
import com.lanronia.sqlfocus.core.statistic.IIsolation;
import com.lanronia.sqlfocus.core.statistic.IStatistic;
import com.lanronia.sqlfocus.core.statistic.IsolationType;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.core.statistic.StatisticValuesUtil;
import com.lanronia.sqlfocus.ui.Bench;
import com.lanronia.sqlfocus.ui.detailview.DetailView;
import com.lanronia.sqlfocus.ui.profileeditor.chart.BoundedTimeTableXYDataset;
import com.lanronia.sqlfocus.ui.profileeditor.chart.ChartCompositeWithMarkers;
import com.lanronia.sqlfocus.ui.profileeditor.chart.ScrollableBarChart;
import com.lanronia.standin.server.Workload;

/**
 * The jobs of the profile editor: J5 read every tab of each server type, J4 stop, J6 select a
 * period and zoom, J7 the engine-count line, J8 filter, J9 drill into a row, J10 copy.
 */
public class EditorWorkbenchTest {

	@After
	public void close() {
		Bench.closeAll();
	}

	/** Rows the tab shows: grid items, texts and labels. */
	static int rows(CTabItem tab) {
		// Counts grid rows, plus one for each non-empty StyledText and each non-empty Label. For
		// example, a grid of 5 rows beside one titled label counts 6.
		int rows = 0;
		for (Grid grid : find(tab.getControl(), Grid.class)) {
			rows += grid.getItemCount();
		}
		for (StyledText text : find(tab.getControl(), StyledText.class)) {
			rows += text.getCharCount() > 0 ? 1 : 0;
		}
		for (Label label : find(tab.getControl(), Label.class)) {
			rows += label.getText().isEmpty() ? 0 : 1;
		}
		return rows;
	}

	@Test
	public void everyTabOfEveryServerTypeShowsRows() throws Exception {
		for (String type : StandIn.TYPES) {
			// Each StandIn.TYPES entry's part before the first colon is the datasource id used to
			// open a finished session.
			String id = type.split(":")[0];
			ProfileFormEditor editor = Bench.editor(Bench.finished(id));
			List<CTabItem> tabs = ui(() -> Bench.tabs(editor));
			// An editor with three tabs or fewer fails at once, before any tab is checked.
			assertTrue(id, tabs.size() > 3);
			List<String> empty = new ArrayList<String>();
			for (CTabItem tab : tabs) {
				ui(() -> {
					// The tab is selected first, because a tab fills its widgets only when shown.
					tab.getParent().setSelection(tab);
					return null;
				});
				// Gives the selected tab 1.5 seconds to load before its rows are counted.
				Thread.sleep(1500);
				int rows = ui(() -> rows(tab));
				if (rows == 0) {
					// Empty tabs are collected so a failure names every one of them for that
					// server type, not just the first.
					empty.add(ui(tab::getText));
				}
			}
			assertTrue(id + " tabs without rows: " + empty, empty.isEmpty());
		}
	}

	@Test
	public void stopButtonStopsTheLiveSession() throws Exception {
		ISessionManager manager = Bench.start("oracle", null);
		ProfileFormEditor editor = Bench.editor(manager.getSession());
		assertTrue(manager.getSession().isRunning());
		ui(() -> {
			// The Stop tool sits in the head of the active page's form, and Bench.clickTool finds
			// it by its label.
			Bench.clickTool(editor.getActivePageInstance().getManagedForm().getForm().getForm().getHead(), Messages.ProfileFormPage_Stop_Session);
			return null;
		});
		Bench.waitFor("the session to stop", () -> !manager.getSession().isRunning());
		// A stop from the editor must end with the session COMPLETED.
		assertEquals(SessionState.COMPLETED, manager.getSession().getState());
	}

	/** The bars of the chart's plot. */
	static BoundedTimeTableXYDataset bars(ScrollableBarChart chart) {
		// The cast assumes the chart's plot uses a BoundedTimeTableXYDataset; it is null until the
		// chart has a dataset.
		return ui(() -> (BoundedTimeTableXYDataset) chart.getChartComposite().getChart().getXYPlot().getDataset());
	}

	@Test
	public void liveChartKeepsEveryBarAsTallAsTheActiveSessionsAndDragRestrictsTheTables() throws Exception {
		ISessionManager manager = Bench.start("oracle", null);
		try {
			// finally stops the session even when an assertion in liveChart fails.
			liveChart(manager);
		} finally {
			manager.stopSession();
		}
	}

	private static void liveChart(ISessionManager manager) throws Exception {
		ISession session = manager.getSession();
		// a drag before the chart has its bars marks nothing
		ProfileFormEditor editor = Bench.editor(session, part -> {
			ChartCompositeWithMarkers composite = chart(part).getChartComposite();
			composite.mouseDown(mouse(composite, 50, 1));
			composite.mouseUp(mouse(composite, 150, 1));
		});
		// The drag in the opening callback must have left no selection.
		assertTrue(ProfileFormEditorSelectionManager.INSTANCE.getSelectionIsolations(session.getId()).isEmpty());
		ScrollableBarChart chart = chart(editor);
		// The dataset is checked for null first, since the chart may have no dataset yet.
		Bench.waitFor("three bars", () -> bars(chart) != null && bars(chart).getTotalItemCount() >= 3);
		int before = bars(chart).getTotalItemCount();
		// Waits for one more bar, so the session is shown as it grows.
		Bench.waitFor("a new bar", () -> bars(chart).getTotalItemCount() > before);
		// While live, every bar is in the shown range: the total count equals the shown count.
		assertEquals(bars(chart).getTotalItemCount(), bars(chart).getItemCount());
		double tallest = ui(() -> {
			BoundedTimeTableXYDataset bars = bars(chart);
			double height = 0;
			// Each bar's height is the sum of its series values, NaN counting as 0; e.g. 0.5, NaN
			// and 1.2 give 1.7. The tallest bar is kept.
			for (int bar = 0; bar < bars.getItemCount(); bar++) {
				double sum = 0;
				for (int series = 0; series < bars.getSeriesCount(); series++) {
					sum += Double.isNaN(bars.getYValue(series, bar)) ? 0 : bars.getYValue(series, bar);
				}
				height = Math.max(height, sum);
			}
			return height;
		});
		// a bar is the average of the sessions active in its five seconds, and shows whole
		long most = ((Number) StandIn.request(manager, DataRequestEnum.STATISTICS).getResults().iterator().next()
				.getValue(StatisticEnum.MAX_ACTIVE_SESSIONS)).longValue();
		// The tallest bar must be above 1 and at most the session's MAX_ACTIVE_SESSIONS from the
		// statistics request.
		assertTrue(tallest + " of " + most, tallest > 1 && tallest <= most);
		// The axis must reach at least the tallest bar so no bar is cut at the top.
		assertTrue(ui(() -> chart.getRange().getUpperBound()) >= tallest);
		dragOverEveryBar(chart);
		List<IIsolation> selection = ProfileFormEditorSelectionManager.INSTANCE.getSelectionIsolations(session.getId());
		// A drag over the bars makes the first selection isolation one on SNAPSHOT_TIME.
		assertEquals(StatisticEnum.SNAPSHOT_TIME, selection.get(0).getStatistic());
		manager.stopSession();
		// the stopped session's last bar arrives first; a zoom keeps its count of bars after it
		Thread.sleep(2000);
		// fewer bars than a zoom-in keeps: neither zoom has anything to do
		assertFalse(ui(chart::zoomIn));
		assertFalse(ui(chart::zoomOut));
		// With no zoom done, all bars stay shown after the stop.
		assertEquals(bars(chart).getTotalItemCount(), bars(chart).getItemCount());
	}

	/** The statistics tab's values by name; each value must be on screen, inside the tab. */
	private static Map<String, String> shownStatistics(CTabItem tab) {
		return ui(() -> {
			Control area = tab.getControl();
			// The tab's area in display coordinates, the frame each value must overlap to count as
			// shown.
			Rectangle inside = area.getDisplay().map(area.getParent(), null, area.getBounds());
			List<Label> names = find(area, Label.class);
			List<CLabel> values = find(area, CLabel.class);
			Map<String, String> shown = new HashMap<String, String>();
			for (int i = 0; i < values.size(); i++) {
				Rectangle bounds = area.getDisplay().map(values.get(i).getParent(), null, values.get(i).getBounds());
				// Clips the value's bounds by each ancestor up to the tab area, so a value
				// scrolled out of a parent counts as hidden.
				for (Control parent = values.get(i).getParent(); parent != area; parent = parent.getParent()) {
					bounds = bounds.intersection(area.getDisplay().map(parent.getParent(), null, parent.getBounds()));
				}
				if (!bounds.intersection(inside).isEmpty()) {
					// Names and values are paired by index, so this relies on the i-th Label
					// labelling the i-th CLabel; keys keep the label text, e.g. "Time: ".
					shown.put(names.get(i).getText(), values.get(i).getText());
				}
			}
			return shown;
		});
	}

	@Test
	public void statisticsOfALiveSessionStayShown() throws Exception {
		ISessionManager manager = Bench.start("oracle", null);
		try {
			ProfileFormEditor editor = Bench.editor(manager.getSession());
			// First pass reads the running session, then stopSession at the end of that pass makes
			// the second pass read a stopped one; finally stops it once more.
			for (boolean running : new boolean[] { true, false }) {
				CTabItem tab = Bench.tab(editor, "Statistics");
				Thread.sleep(3000);
				// the tab refreshes every second while the session runs: wait for the same answer,
				// each value on screen as its statistic's type formats it
				Map<String, String> expected = new HashMap<String, String>();
				Map<String, String> shown = null;
				// Up to 20 tries, 500 ms apart, about ten seconds, until the expected values match
				// what is shown.
				for (int i = 0; i < 20 && !expected.equals(shown); i++, Thread.sleep(500)) {
					IDataModel answer = StandIn.request(manager, DataRequestEnum.STATISTICS);
					for (IStatistic statistic : answer.getStatistics()) {
						// Keys get ": " added to match the label texts that shownStatistics
						// returns.
						expected.put(statistic.getName() + ": ",
								StatisticValuesUtil.getValue(statistic, answer.getResults().iterator().next().getValue(statistic.getEnum()), false));
					}
					shown = shownStatistics(tab);
					// Only statistics shown on screen are compared; one scrolled out of view drops
					// out of the expected map.
					expected.keySet().retainAll(shown.keySet());
				}
				assertEquals(running + "", expected, shown);
				// Average Active Sessions must have three decimals, e.g. "1.250", and Time the
				// h:mm:ss.mmm form, e.g. "0:01:05.000".
				assertTrue(shown.toString(), shown.get("Average Active Sessions: ").matches("\\d+\\.\\d{3}")
						&& shown.get("Time: ").matches("\\d+:\\d\\d:\\d\\d\\.\\d{3}"));
				manager.stopSession();
			}
		} finally {
			manager.stopSession();
		}
	}

	static ScrollableBarChart chart(ProfileFormEditor editor) {
		// Takes the first ScrollableBarChart on the editor's active page.
		return ui(() -> find(editor.getActivePageInstance().getPartControl(), ScrollableBarChart.class).get(0));
	}

	/** Drags across the chart's whole data area. */
	static void dragOverEveryBar(ScrollableBarChart chart) {
		ui(() -> {
			ChartCompositeWithMarkers composite = chart.getChartComposite();
			Rectangle2D area = composite.getChartRenderingInfo().getPlotInfo().getDataArea();
			// Pressed 2 pixels inside the data area's left edge and released 2 pixels inside its
			// right edge, so both ends fall on bars. Button 1 presses and releases; the move uses
			// 0.
			composite.mouseDown(mouse(composite, (int) area.getMinX() + 2, 1));
			composite.mouseMove(mouse(composite, (int) area.getMaxX() - 2, 0));
			composite.mouseUp(mouse(composite, (int) area.getMaxX() - 2, 1));
			return null;
		});
	}

	private static MouseEvent mouse(Control control, int x, int button) {
		// Every event sits at y 10 on the control; only x, the button and the widget vary.
		Event event = new Event();
		event.widget = control;
		event.x = x;
		event.y = 10;
		event.button = button;
		return new MouseEvent(event);
	}

	/** Sets the user's engine count with the chart menu's dialog. */
	private static void setEngineCount(ScrollableBarChart chart, int count) throws InterruptedException {
		// Item 0 of the chart menu opens the engine-count dialog. Only the button labelled
		// EngineCountDialog_3 is left selected and the spinner is set to count before OK.
		Bench.answer(() -> chart.getMenu().getItem(0).notifyListeners(SWT.Selection, new Event()), dialog -> {
			for (Button button : find(dialog, Button.class)) {
				button.setSelection(button.getText().equals(com.lanronia.sqlfocus.ui.profileeditor.chart.Messages.EngineCountDialog_3));
			}
			find(dialog, Spinner.class).get(0).setSelection(count);
		}, "OK");
		// Gives the new count a second to be stored before it is read back.
		Thread.sleep(1000);
	}

	@Test
	public void engineCountDialogSetsTheUserCount() throws Exception {
		// The session goes to the repository, so the engine count is written there too.
		ISessionManager manager = Bench.start("oracle", SQLFocusCorePlugin.getDefault().getRepository("repository"));
		Thread.sleep(3000);
		manager.stopSession();
		ISession session = manager.getSession();
		ProfileFormEditor editor = Bench.editor(session);
		ScrollableBarChart chart = chart(editor);
		setEngineCount(chart, 3);
		IDataResult counts = StandIn.request(manager, DataRequestEnum.ENGINE_COUNT).getResults().iterator().next();
		// The count set in the dialog comes back through an ENGINE_COUNT request.
		assertEquals(3, ((Number) counts.getValue(StatisticEnum.USER_ENGINE_COUNT)).intValue());
		// an update that the repository does not take leaves the count free to be changed again
		try (Connection connection = StandIn.connection("repository");
				PreparedStatement delete = connection.prepareStatement("DELETE FROM SF_INSTANCE WHERE PROFILE_ID = ?")) {
			// Deletes this session's SF_INSTANCE row by its profile id.
			delete.setString(1, session.getId());
			delete.executeUpdate();
		}
		// The second update, to 4, now meets a repository without the instance row.
		setEngineCount(chart, 4);
		Bench.waitFor("the engine count to be offered again", () -> {
			// Shows the menu each time so the item's enabled state is worked out again.
			chart.getMenu().notifyListeners(SWT.Show, new Event());
			return chart.getMenu().getItem(0).isEnabled();
		});
	}

	@Test
	public void filterRestrictsTheProfileToTheChosenValue() throws Exception {
		ISession session = Bench.finished("oracle");
		ProfileFormEditor editor = Bench.editor(session);
		Composite form = ui(() -> editor.getActivePageInstance().getManagedForm().getForm().getForm().getHead());
		Combo statistics = ui(() -> find(form, Combo.class).stream()
				.filter(combo -> combo.getItemCount() > 3 && combo.getItem(0).equals(Messages.ProfileFormPage_Filter_Combo_None)).findFirst().get());
		Combo values = ui(() -> find(form, Combo.class).get(find(form, Combo.class).indexOf(statistics) + 1));
		IStatistic statistic = ui(() -> {
			// Choosing the second statistic and firing Selection makes the value combo load that
			// statistic's values; the statistic is read from the combo's data keyed by the item
			// text.
			statistics.select(1);
			statistics.notifyListeners(SWT.Selection, new Event());
			return (IStatistic) statistics.getData(statistics.getItem(1));
		});
		Bench.waitFor("the values", () -> values.getItemCount() > 0);
		ui(() -> {
			values.select(0);
			((Action) Bench.get(editor.getActivePageInstance(), "applyFiltersAction")).run();
			return null;
		});
		IIsolation filter = ProfileFormEditorSelectionManager.INSTANCE.getSelectionIsolations(session.getId()).get(0);
		assertEquals(statistic.getEnum(), filter.getStatistic());
		// Choosing a value makes the filter an EQUALS isolation on the chosen statistic.
		assertEquals(IsolationType.EQUALS, filter.getType());
	}

	@Test
	public void sessionAndObjectRowsFillTheDetailViewOfEveryServerType() throws Exception {
		for (String type : StandIn.TYPES) {
			String id = type.split(":")[0];
			ProfileFormEditor editor = Bench.editor(Bench.finished(id));
			Bench.click(Bench.tab(editor, "Sessions"), item -> true);
			Bench.waitFor("the detail view", () -> Bench.page().findView(DetailView.VIEW_ID) != null);
			Map<StatisticEnum, String> values = new HashMap<StatisticEnum, String>();
			Bench.waitFor(id + " session details", () -> {
				values.clear();
				// Each Text in the Detail view's first tab carries its IStatistic as data, which
				// keys the values by statistic.
				for (Text value : find(details().getItem(0).getControl(), Text.class)) {
					values.put(((IStatistic) value.getData()).getEnum(), value.getText());
				}
				// Waits until some values exist and none is empty, since the view fills after the
				// row click.
				return !values.isEmpty() && !values.containsValue("");
			});
			assertEquals(id, "USER", values.get(StatisticEnum.SESSION_TYPE));
			assertTrue(id + " " + values, values.keySet().containsAll(Arrays.asList(StatisticEnum.USER_NAME, StatisticEnum.APPLICATION,
					StatisticEnum.SAMPLES, StatisticEnum.DB_TIME)));

			// Selects the ORDERS row by its first column, which the Detail view then describes.
			Bench.click(Bench.tab(editor, "Objects and Files"), item -> "ORDERS".equals(item.getText(0)));
			// The object's SQL tab lists the statement that reads it, its Sessions tab the workload's user.
			for (String expected : new String[] { Workload.IO, "SA" }) {
				// The == test is on the same Workload.IO element the array holds, so the SQL check
				// opens tab 0 and the "SA" check opens tab 1.
				CTabItem tab = ui(() -> details().getItem(expected == Workload.IO ? 0 : 1));
				ui(() -> {
					tab.getParent().setSelection(tab);
					return null;
				});
				List<String> cells = new ArrayList<String>();
				Bench.waitFor(id + " object " + expected, () -> {
					cells.clear();
					for (GridItem row : Bench.grid(tab).getItems()) {
						for (int column = 0; column < row.getParent().getColumnCount(); column++) {
							cells.add(row.getText(column));
						}
					}
					// A cell only has to start with the expected text, in any row or column.
					return cells.stream().anyMatch(cell -> cell.startsWith(expected));
				});
			}
		}
	}

	@Test
	public void sqlTextStaysShownWhenItsRowIsChosenAgain() throws Exception {
		ProfileFormEditor editor = Bench.editor(Bench.finished("oracle"));
		CTabItem sql = Bench.tab(editor, "SQL");
		Bench.click(sql, leaf(Workload.CPU));
		Bench.waitFor("the detail view", () -> Bench.page().findView(DetailView.VIEW_ID) != null);
		// the next statement's detail opens on the same Sessions tab, its text loads when shown
		detailTab("Sessions");
		Bench.click(sql, leaf(Workload.IO));
		detailTab("SQL Text");
		// the text is hidden behind another tab while the same row is chosen again
		detailTab("Sessions");
		Bench.click(sql, leaf(Workload.IO));
		CTabItem text = detailTab("SQL Text");
		Bench.waitFor("the SQL text", () -> find(text.getControl(), StyledText.class).get(0).getText().contains("ORDERS"));
	}

	/** The leaf SQL row whose text is the statement. */
	private static Predicate<GridItem> leaf(String statement) {
		return item -> item.getItemCount() == 0 && statement.equals(((IValuedData) item.getData()).getValue(StatisticEnum.SQL_TEXT));
	}

	/** Selects the Detail view's tab by its text and gives it time to load. */
	private static CTabItem detailTab(String name) throws InterruptedException {
		// Throws NoSuchElementException if no Detail tab has that text.
		CTabItem tab = ui(() -> Arrays.stream(details().getItems()).filter(item -> item.getText().equals(name)).findFirst().get());
		ui(() -> {
			tab.getParent().setSelection(tab);
			return null;
		});
		// The tab's content loads after it is selected, so 1.5 seconds pass before the caller
		// reads it.
		Thread.sleep(1500);
		return tab;
	}

	/** The tab folder of the Detail view. */
	private static CTabFolder details() {
		// Reads the Detail view's private tabFolder field; the view must already be open.
		return ui(() -> (CTabFolder) Bench.get(Bench.page().findView(DetailView.VIEW_ID), "tabFolder"));
	}

	@Test
	public void copyPutsTheClickedCellOnTheClipboard() throws Exception {
		ProfileFormEditor editor = Bench.editor(Bench.finished("oracle"));
		// a row chosen with the keyboard names no cell: its menu opens, without Copy
		for (String name : new String[] { "SQL", "Sessions" }) {
			Grid grid = Bench.grid(Bench.tab(editor, name));
			assertFalse(name, ui(() -> {
				// A selection set in code, not by click, must leave Copy out, so picking it
				// returns false.
				grid.setSelection(new GridItem[] { grid.getItem(0) });
				return Bench.pick(grid, com.lanronia.sqlfocus.ui.profileeditor.tabs.Messages.AbstractGridDataTable_0);
			}));
		}
		GridItem row = Bench.click(Bench.tab(editor, "Sessions"), item -> true);
		String copied = ui(() -> {
			Bench.pick(row.getParent(), com.lanronia.sqlfocus.ui.profileeditor.tabs.Messages.AbstractGridDataTable_0);
			// The clipboard is created on the UI thread and disposed after reading, as SWT
			// requires for a Clipboard.
			Clipboard clipboard = new Clipboard(Display.getDefault());
			String text = (String) clipboard.getContents(TextTransfer.getInstance());
			clipboard.dispose();
			return text;
		});
		// The clipboard must hold exactly the clicked row's first column.
		assertEquals(ui(() -> row.getText(0)), copied);
	}
}
