/*
 * Drives a running workbench through Bench to test how a finished session is saved, reopened,
 * attached to a datasource, reported on and logged. Each test builds a finished "oracle" session
 * and opens it in a ProfileFormEditor. It then answers the dialogs that editor actions open, and
 * checks workspace files, editor pages, the session's metadata, the report images or the log grid.
 * Open editors and workspace projects are shared by all tests, so close() clears both after every
 * test.
 */
package com.lanronia.sqlfocus.ui.profileeditor;

import static com.lanronia.sqlfocus.ui.Bench.find;
import static com.lanronia.sqlfocus.ui.Bench.ui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ide.IDE;
import org.jfree.chart.plot.XYPlot;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lanronia.dboptimizer.core.ui.forms.limitedlicense.LimitedLicenseFormPage;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.StandIn;
import com.lanronia.sqlfocus.core.datamodeling.DataRequestEnum;
import com.lanronia.sqlfocus.core.log.ILogEntry;
import com.lanronia.sqlfocus.core.session.ISession;
import com.lanronia.sqlfocus.ui.Bench;
import com.lanronia.sqlfocus.ui.logview.LogView;
import com.lanronia.sqlfocus.ui.profileeditor.chart.ScrollableBarChart;
import com.lanronia.talon.epl.nebula.grid.viewer.CustomGridTableViewer;

/**
 * The jobs on a session's file and header: J11 save to an .oar file and J12 open it again, J13
 * attach a datasource, J14 a report, J27 the log view.
 */
public class SessionFileWorkbenchTest {
	/**
	 * Receives the report HTML and PNG files; JUnit deletes it after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void close() throws Exception {
		// Closes editors before the projects holding their files are deleted.
		Bench.closeAll();
		// Deletes every project so the next test meets no leftover "Profiles" project, whose
		// create() call would otherwise fail on an existing resource.
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			project.delete(true, new NullProgressMonitor());
		}
	}

	/** Saves the editor's session with the wizard that Save As opens, naming the file. */
	private static boolean[] saveAs(ProfileFormEditor editor, String fileName) throws Exception {
		// One-element array, so the dialog callback run by Bench.answer can hand the Finish state
		// back to the caller.
		boolean[] finish = new boolean[1];
		Bench.answer(editor::doSaveAs, dialog -> {
			List<Text> texts = find(dialog, Text.class);
			texts.get(0).setText("Profiles");
			// The file name field is taken to be the text that already ends in ".oar"; get()
			// throws NoSuchElementException if no field does.
			texts.stream().filter(text -> text.getText().endsWith(".oar")).findFirst().get().setText(fileName);
			// Read after the name is typed and before any button is pressed, so an empty name
			// records a disabled Finish.
			finish[0] = Bench.button(dialog, "Finish").isEnabled();
		}, finish(fileName));
		return finish;
	}

	private static String finish(String fileName) {
		// A button the wizard can press for this name, for example "" gives "Cancel" because
		// Finish stays disabled, and "run1" gives "Finish".
		return fileName.isEmpty() ? "Cancel" : "Finish";
	}

	@Test
	public void savedSessionOpensAgainFromItsFile() throws Exception {
		ISession session = Bench.finished("oracle");
		ProfileFormEditor editor = Bench.editor(session);
		// A session that has never been saved opens dirty.
		assertTrue(ui(editor::isDirty));
		assertTrue(saveAs(editor, "run1")[0]);
		// "run1" was typed without an extension, yet the file is expected as "run1.oar".
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getProject("Profiles").getFile("run1.oar");
		// Polls until the file exists with a length above zero.
		Bench.waitFor("the saved file", () -> file.exists() && file.getLocation().toFile().length() > 0);
		// After saving, the editor input resolves to the saved file's location.
		assertEquals(file.getLocation(), ui(() -> editor.getEditorInput().getAdapter(IPath.class)));
		assertFalse(ui(editor::isDirty));
		Bench.closeAll();
		// Opens the file through the IDE rather than from a session, which checks that the file
		// holds the saved session.
		ProfileFormEditor reopened = ui(() -> (ProfileFormEditor) IDE.openEditor(Bench.page(), file));
		assertTrue(ui(reopened::getActivePageInstance) instanceof LimitedLicenseFormPage);
	}

	/** Saves the editor's session with the Save As dialog that open projects bring, into the folder. */
	private static IFile saveInto(ProfileFormEditor editor, String folder, String fileName) throws Exception {
		Bench.answer(editor::doSaveAs, dialog -> {
			List<Text> texts = find(dialog, Text.class);
			texts.get(0).setText(folder);
			texts.stream().filter(text -> text.getText().endsWith(".oar")).findFirst().get().setText(fileName);
		}, "OK");
		// The file path is workspace-relative, for example "Profiles/runs" appended with
		// "run3.oar".
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new org.eclipse.core.runtime.Path(folder).append(fileName));
		Bench.waitFor("the saved file", () -> file.exists() && file.getLocation().toFile().length() > 0);
		return file;
	}

	@Test
	public void saveAsMakesAMissingProjectAndDeletingTheFileClosesTheEditor() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Profiles");
		// Creating the project and its "runs" folder first makes Save As show the dialog that
		// saveInto answers.
		project.create(null);
		project.open(null);
		project.getFolder("runs").create(true, true, null);
		ProfileFormEditor editor = Bench.editor(Bench.finished("oracle"));
		// "Other" does not exist, so this save covers making the missing project.
		saveInto(editor, "Other", "run2.oar");
		IFile file = saveInto(editor, "Profiles/runs", "run3.oar");
		// Deleting the file the editor shows must close that editor; the wait ends once the page
		// has no editor references.
		file.delete(true, null);
		Bench.waitFor("the editor to close", () -> Bench.page().getEditorReferences().length == 0);
	}

	@Test
	public void saveWizardRefusesAnEmptyFileName() throws Exception {
		ProfileFormEditor editor = Bench.editor(Bench.finished("oracle"));
		// With an empty name Finish is disabled and saveAs cancels the wizard.
		assertFalse(saveAs(editor, "")[0]);
	}

	@Test
	public void unreadableFileOpensTheCorruptedPage() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Profiles");
		project.create(null);
		project.open(null);
		IFile file = project.getFile("broken.oar");
		// Content that is not a session must open the corrupted-session page rather than fail.
		file.create(new java.io.ByteArrayInputStream("not a session".getBytes()), true, null);
		ProfileFormEditor editor = ui(() -> (ProfileFormEditor) IDE.openEditor(Bench.page(), file));
		assertTrue(ui(editor::getActivePageInstance) instanceof CorruptedSessionFormPage);
	}

	@Test
	public void attachedDatasourceReplacesTheSessionsOwn() throws Exception {
		ISession session = Bench.finished("oracle");
		ProfileFormEditor editor = Bench.editor(session);
		// Reads the page's action from its field by name.
		Action attach = (Action) Bench.get(editor.getActivePageInstance(), "attachExistingDataSourceAction");
		List<org.eclipse.swt.widgets.List> lists = ui(() -> {
			attach.run();
			List<org.eclipse.swt.widgets.List> found = new java.util.ArrayList<org.eclipse.swt.widgets.List>();
			// Searches every open shell for a list offering "REPOSITORY", because the dialog the
			// action opens is not returned.
			for (org.eclipse.swt.widgets.Shell shell : org.eclipse.swt.widgets.Display.getDefault().getShells()) {
				find(shell, org.eclipse.swt.widgets.List.class).stream().filter(list -> list.indexOf("REPOSITORY") >= 0).forEach(found::add);
			}
			return found;
		});
		ui(() -> {
			org.eclipse.swt.widgets.List list = lists.get(0);
			list.select(list.indexOf("REPOSITORY"));
			// DefaultSelection confirms the chosen entry, as a double-click or Enter would.
			list.notifyListeners(SWT.DefaultSelection, new Event());
			return null;
		});
		// The list shows "REPOSITORY", but the session stores the id in lower case.
		assertEquals("repository", session.getMetadata().getDatasourceId());
	}

	/** Writes the editor's report to the file with the wizard of its "Generate a report" button. */
	private static void writeReport(ProfileFormEditor editor, File report) throws Exception {
		// Clicks the page's "Generate a report" tool and types the report path into the wizard's
		// first text field.
		Bench.answer(() -> Bench.clickTool(editor.getActivePageInstance().getPartControl(), "Generate a report"), dialog -> find(dialog, Text.class).get(0).setText(report.getPath()), "Finish");
	}

	@Test
	public void reportWritesTheHtmlWithItsChart() throws Exception {
		ProfileFormEditor editor = Bench.editor(Bench.finished("oracle"));
		File report = new File(folder.getRoot(), "report.html");
		writeReport(editor, report);
		// Waits for both the HTML file and at least one chart image written beside it.
		Bench.waitFor("the report", () -> report.isFile() && folder.getRoot().list((dir, name) -> name.endsWith(".png")).length > 0);
	}

	@Test
	public void reportOfAChartSelectionShowsTheUnfilteredBarsFirst() throws Exception {
		ProfileFormEditor editor = Bench.editor(Bench.finished("oracle"));
		ScrollableBarChart chart = EditorWorkbenchTest.chart(editor);
		// Waits until the chart's bars have items, since dragging over an empty chart selects
		// nothing.
		Bench.waitFor("the bars", () -> EditorWorkbenchTest.bars(chart) != null && EditorWorkbenchTest.bars(chart).getItemCount() > 0);
		EditorWorkbenchTest.dragOverEveryBar(chart);
		Set<Integer> barColours = ui(() -> {
			XYPlot plot = chart.getChartComposite().getChart().getXYPlot();
			Set<Integer> colours = new HashSet<Integer>();
			for (int series = 0; series < plot.getDataset().getSeriesCount(); series++) {
				// Assumes every series paint is a Color; any other Paint would throw
				// ClassCastException.
				Color paint = (Color) plot.getRenderer().getSeriesPaint(series);
				// Fully transparent series are left out, since they never appear in the image as
				// bars.
				if (paint.getAlpha() > 0) {
					colours.add(paint.getRGB());
				}
			}
			return colours;
		});
		File report = new File(folder.getRoot(), "report.html");
		writeReport(editor, report);
		// the first image, written before the second, is the unfiltered chart of the selected time
		Bench.waitFor("the report's two charts", () -> new File(folder.getRoot(), "report-chart-2.png").isFile());
		BufferedImage first = ImageIO.read(new File(folder.getRoot(), "report-chart-1.png"));
		int barPixels = 0;
		for (int x = 0; x < first.getWidth(); x++) {
			for (int y = 0; y < first.getHeight(); y++) {
				// Counts the pixels whose colour matches a visible series paint; any match shows
				// that bars were drawn.
				barPixels += barColours.contains(first.getRGB(x, y)) ? 1 : 0;
			}
		}
		assertTrue(barPixels > 0);
	}

	@Test
	public void logViewsBrowseLogListsTheRequestsOfASession() throws Exception {
		ISession session = Bench.finished("oracle");
		// Issues an SQL request on the session's manager so that the log gets an entry for this
		// session.
		StandIn.request(SQLFocusCorePlugin.getDefault().getSessionManager(session.getId()), DataRequestEnum.SQL);
		LogView view = ui(() -> (LogView) Bench.page().showView(LogView.class.getName()));
		Grid entries = ui(() -> {
			for (org.eclipse.jface.action.IContributionItem item : view.getViewSite().getActionBars().getMenuManager().getItems()) {
				// Assumes every menu item is an ActionContributionItem; any other item would throw
				// ClassCastException.
				org.eclipse.jface.action.IAction action = ((org.eclipse.jface.action.ActionContributionItem) item).getAction();
				// Runs the menu action whose label is LogView_5, which the test name says browses
				// the log.
				if (action.getText().equals(com.lanronia.sqlfocus.ui.logview.Messages.LogView_5)) {
					action.run();
				}
			}
			return ((CustomGridTableViewer) Bench.get(view, "entries")).getGrid();
		});
		assertTrue(ui(() -> {
			boolean listed = false;
			for (GridItem item : entries.getItems()) {
				ILogEntry entry = (ILogEntry) item.getData();
				// Any entry whose Profile is the session id and whose Request is "SQL" sets
				// listed, and the |= keeps it true for the rest of the loop.
				listed |= session.getId().equals(entry.getData("Profile")) && "SQL".equals(entry.getData("Request"));
			}
			return listed;
		}));
	}
}
