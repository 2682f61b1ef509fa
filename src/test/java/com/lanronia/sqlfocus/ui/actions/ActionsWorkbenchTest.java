/*
 * Drives the profile editor's row context menus in a running workbench, each test on a new editor
 * over a finished oracle profile. A test selects a row in one tab's grid and then does one of two
 * things: it picks a menu entry by its label, or it takes the action object out of the grid's menu
 * and calls it directly. Bench.answer closes whatever dialog follows and returns its text. Results
 * are checked on that text, on the StandIn database's session and trace tables over JDBC, or on a
 * private action field read with Bench.get. Every test leaves cleanup to close(), which shuts
 * every open part so the next test starts empty.
 */
package com.lanronia.sqlfocus.ui.actions;

import static com.lanronia.sqlfocus.ui.Bench.find;
import static com.lanronia.sqlfocus.ui.Bench.grid;
import static com.lanronia.sqlfocus.ui.Bench.pick;
import static com.lanronia.sqlfocus.ui.Bench.ui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.function.Predicate;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.After;
import org.junit.Test;

import com.lanronia.dboptimizer.core.tunermanager.TuneSQLCommand;
import com.lanronia.sqlfocus.core.StandIn;
import com.lanronia.sqlfocus.core.datamodeling.IValuedData;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.core.statistic.waitclasses.WaitEventsDescriptionFactory;
import com.lanronia.sqlfocus.ui.Bench;
import com.lanronia.sqlfocus.ui.profileeditor.ProfileFormEditor;
import com.lanronia.standin.server.Workload;
import com.lanronia.talon.ui.actions.ETExplainPlanAction;

/**
 * The context actions on the editor's rows, picked from their menus: J15 explain plan, J16 and
 * J17 tuning, J18 compare, J19 kill, J20 trace, J21 documentation.
 */
public class ActionsWorkbenchTest {
	/**
	 * Matches rows with no child items, so a match is never a row that groups other rows under it.
	 */
	private static final Predicate<GridItem> LEAF = item -> item.getItemCount() == 0;

	@After
	public void close() {
		Bench.closeAll();
	}

	private static ProfileFormEditor editor() throws Exception {
		// Each call opens a new editor on a newly finished oracle session; nothing is shared
		// between tests because close() ends all parts.
		return Bench.editor(Bench.finished("oracle"));
	}

	/** The leaf SQL row whose text is the statement. */
	private static Predicate<GridItem> statement(String sql) {
		// The cast assumes every row carries IValuedData; a row with other data throws
		// ClassCastException. Calling equals on the wanted text makes a null SQL_TEXT a plain
		// non-match.
		return item -> LEAF.test(item) && sql.equals(((IValuedData) item.getData()).getValue(StatisticEnum.SQL_TEXT));
	}

	@Test
	public void explainPlanIsRefusedByTheTrialAndShowsThePlanBehindIt() throws Exception {
		CTabItem sql = Bench.tab(editor(), "SQL");
		Bench.click(sql, statement(Workload.IO));
		// Picking the entry by its label must return false here; the next step reaches the same
		// action another way.
		assertFalse(ui(() -> pick(grid(sql), Messages.ExplainPlan_0)));
		// Only the lookup runs inside ui(); run() is called in the callback that Bench.answer
		// watches, so the dialog it opens is answered with OK and its text returned.
		String dialog = Bench.answer(() -> ui(() -> action(grid(sql), ExplainPlanDataAction.class)).run(), "OK");
		assertTrue(dialog, dialog.startsWith(ETExplainPlanAction.TITLE) && dialog.contains("ORDERS"));
	}

	/** The action of the type in the grid's menu for its selection, to run behind its licence check. */
	private static <T> T action(Grid grid, Class<T> type) {
		// Selection must already be set, because the menu is filled for whatever rows are selected
		// when it is shown.
		Menu menu = grid.getMenu();
		// JFace MenuManager menus add their contribution items when shown, so without this event
		// the item list can be empty or left over from an earlier selection.
		menu.notifyListeners(SWT.Show, new Event());
		for (MenuItem item : menu.getItems()) {
			// The instanceof test skips separators and items not backed by an action, whose data
			// is null or of another type; the first match wins.
			if (item.getData() instanceof ActionContributionItem && type.isInstance(((ActionContributionItem) item.getData()).getAction())) {
				return type.cast(((ActionContributionItem) item.getData()).getAction());
			}
		}
		// Reaching here means the menu offered no action of the type for this selection.
		throw new AssertionError("no " + type.getSimpleName());
	}

	@Test
	public void tuningIsRefusedByTheLicenceAndAsksForTheStatementBehindIt() throws Exception {
		CTabItem sql = Bench.tab(editor(), "SQL");
		Bench.click(sql, statement(Workload.IO));
		assertFalse(ui(() -> pick(grid(sql), Messages.Tune_0)));
		String dialog = Bench.answer(() -> {
			// Same two steps as the explain plan test, spelled out: fetch the action on the UI
			// thread, then run it where Bench.answer can catch the dialog.
			TuneSQLDataAction tune = ui(() -> action(grid(sql), TuneSQLDataAction.class));
			tune.run();
		}, "OK");
		// The dialog must name the selected statement, which shows that the action read the row it
		// was given.
		assertTrue(dialog, dialog.startsWith(TuneSQLCommand.TITLE) && dialog.contains(Workload.IO));
	}

	@Test
	public void procedureTuningAsksForTheProcedureBehindTheLicence() throws Exception {
		CTabItem procedures = Bench.tab(editor(), "Procedures");
		// Any row will do, since the test expects the procedure name NIGHTLY_BATCH to be the one
		// offered.
		Bench.click(procedures, item -> true);
		assertFalse(ui(() -> pick(grid(procedures), Messages.Tune_0)));
		String dialog = Bench.answer(() -> ui(() -> action(grid(procedures), TuneProcedureDataAction.class)).run(), "OK");
		assertTrue(dialog, dialog.startsWith(TuneSQLCommand.TITLE) && dialog.contains("NIGHTLY_BATCH"));
	}

	@Test
	public void compareShowsTheDifferencesOfTwoStatements() throws Exception {
		CTabItem sql = Bench.tab(editor(), "SQL");
		Bench.click(sql, statement(Workload.IO));
		// The CPU row is added beside the already-selected IO row. Each match replaces the whole
		// selection, so if several CPU rows match, the last one found stays selected with the IO
		// row.
		ui(() -> {
			Grid grid = grid(sql);
			GridItem io = grid.getSelection()[0];
			for (GridItem item : grid.getItems()) {
				if (statement(Workload.CPU).test(item)) {
					grid.setSelection(new GridItem[] { io, item });
				}
			}
			// ui() needs a value to return, so null is returned.
			return null;
		});
		// The compare entry is picked through the menu with both rows selected, and its dialog is
		// confirmed with OK.
		String dialog = Bench.answer(() -> pick(grid(sql), Messages.CompareSQL_0), "OK");
		assertFalse(dialog, dialog.contains(Messages.CompareSQL_1));
	}

	/** The stand-in's sessions now. */
	private static String sessions(String id) throws Exception {
		// Builds the list of session ids visible on the oracle StandIn database at this moment,
		// read from INFORMATION_SCHEMA.SESSIONS.
		StringBuilder sessions = new StringBuilder();
		try (Connection connection = StandIn.connection(id);
				ResultSet rows = connection.createStatement().executeQuery("SELECT SESSION_ID FROM INFORMATION_SCHEMA.SESSIONS")) {
			while (rows.next()) {
				// Each id gets a space on both sides, e.g. " 7  12 ", so contains(" 12 ") cannot
				// match session 112 or 120.
				sessions.append(' ').append(rows.getString(1)).append(' ');
			}
		}
		return sessions.toString();
	}

	@Test
	public void killEndsTheSelectedBlockingSessionOnTheServer() throws Exception {
		CTabItem tab = Bench.tab(editor(), "Sessions");
		// The Sessions tab holds more than one grid; index 1 is its second grid in find order, the
		// one named blockers here.
		Grid blockers = ui(() -> find(tab.getControl(), Grid.class).get(1));
		GridItem row = Bench.click(blockers, item -> true);
		String sid = ui(() -> ((IValuedData) row.getData()).getValue(StatisticEnum.SID).toString());
		// The session must exist before the kill, so its later absence can only come from the
		// kill.
		assertTrue(sessions("oracle").contains(" " + sid + " "));
		// The kill asks for confirmation, and "Yes" goes ahead.
		Bench.answer(() -> pick(blockers, Messages.KillSession_0), "Yes");
		// The session ends on the server side after the action returns, so the test polls. The
		// checked SQL exception becomes an AssertionError because the predicate cannot throw it.
		Bench.waitFor("the session to end", () -> {
			try {
				return !sessions("oracle").contains(" " + sid + " ");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// The killed session is gone from the oracle workload, so the workload is restarted for
		// the tests that follow.
		Bench.restartWorkload("oracle");
	}

	@Test
	public void traceTurnsOnTracingForTheSelectedSession() throws Exception {
		CTabItem tab = Bench.tab(editor(), "Sessions");
		GridItem row = Bench.click(tab, item -> true);
		String sid = ui(() -> ((IValuedData) row.getData()).getValue(StatisticEnum.SID).toString());
		// Unlike the tuning and explain plan entries, this pick must return true.
		assertTrue(ui(() -> pick(grid(tab), Messages.TraceSession_0)));
		Bench.waitFor("the trace", () -> {
			try (Connection connection = StandIn.connection("oracle");
					PreparedStatement trace = connection.prepareStatement("SELECT ENABLED FROM STANDIN_TRACE WHERE SID = ?")) {
				// The SID text is parsed as a long to bind the query; a non-numeric SID would fail
				// here with NumberFormatException.
				trace.setLong(1, Long.parseLong(sid));
				ResultSet rows = trace.executeQuery();
				// A missing row or ENABLED false both keep the wait going.
				return rows.next() && rows.getBoolean(1);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void documentationIsOfferedForAWaitEvent() throws Exception {
		CTabItem events = Bench.tab(editor(), "Events");
		// Only a row whose WAIT_EVENT is set has a wait event to document.
		Bench.click(events, item -> ((IValuedData) item.getData()).getValue(StatisticEnum.WAIT_EVENT) != null);
		ViewOnlineDocumentationAction documentation = ui(() -> action(grid(events), ViewOnlineDocumentationAction.class));
		assertTrue(ui(documentation::isEnabled));
		// The expected URL comes from the factory for the connected oracle server's type and is
		// compared with the action's private docURL field.
		assertEquals(WaitEventsDescriptionFactory.singleton().getWaitEventsDexcriptionURL(StandIn.connected("oracle").getServerType()),
				Bench.get(documentation, "docURL"));
	}
}
