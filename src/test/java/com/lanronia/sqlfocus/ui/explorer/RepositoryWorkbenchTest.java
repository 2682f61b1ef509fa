/*
 * Exercises the profile repository in a running workbench. Before each test, the preference store
 * registers the alias "repository" and the test gets its IRepository. stored() records a short
 * oracle session into that repository. sessionNode() walks the Datasource Explorer tree from the
 * repository root down to that session's node, filling each node and polling until the wanted
 * child appears. The explorer actions are then run as object action delegates on a node, with
 * their confirmations answered OK. Results are checked on the repository's session metadata or by
 * SQL on the repository database. The preference tests use the page's dialogs to register aliases
 * and check what the store holds after Cancel or Apply and Close.
 */
package com.lanronia.sqlfocus.ui.explorer;

import static com.lanronia.sqlfocus.ui.Bench.find;
import static com.lanronia.sqlfocus.ui.Bench.ui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.lanronia.dboptimizer.core.ui.forms.limitedlicense.LimitedLicenseFormPage;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.StandIn;
import com.lanronia.sqlfocus.core.repository.IRepository;
import com.lanronia.sqlfocus.core.session.ISession;
import com.lanronia.sqlfocus.core.sessionmanager.ISessionManager;
import com.lanronia.sqlfocus.ui.Bench;
import com.lanronia.sqlfocus.ui.FocusUIUtils;
import com.lanronia.sqlfocus.ui.Messages;
import com.lanronia.sqlfocus.ui.explorer.action.CleanSessionAction;
import com.lanronia.sqlfocus.ui.explorer.action.DeleteAllSessionAction;
import com.lanronia.sqlfocus.ui.explorer.action.DeleteSessionAction;
import com.lanronia.sqlfocus.ui.explorer.action.OpenSessionAction;
import com.lanronia.sqlfocus.ui.preferences.RepositoryPreferences;
import com.lanronia.sqlfocus.ui.profileeditor.ProfileFormEditor;
import com.lanronia.talon.datasource.explorer.ui.views.dbexplorer.DatasourceExplorerView;

/**
 * The repository's jobs: J26 register it in the preferences, J22 browse it in the explorer and
 * open a stored session, J23 delete a session, J24 clean it, J25 delete all its sessions.
 */
public class RepositoryWorkbenchTest {
	/**
	 * Set afresh by register() before every test; stored() writes into it and several tests read
	 * its metadata back.
	 */
	private IRepository repository;

	@Before
	public void register() throws Exception {
		// Writes the registration in the same "alias;" form that
		// preferencePageRegistersARepository expects the page to store.
		RepositoryPreferences.getRepositoryPreferenceStore().put("PROFILE_REPOSITORY_DATASOURCE", "repository;");
		repository = SQLFocusCorePlugin.getDefault().getRepository("repository");
	}

	@After
	public void close() {
		Bench.closeAll();
	}

	/** A session stored in the repository datasource. */
	private ISession stored() throws Exception {
		// Passing the repository makes the session's data go there instead of staying only in
		// memory.
		ISessionManager manager = Bench.start("oracle", repository);
		// Gives the running session two seconds to take samples before it stops, so the stored
		// session has data.
		Thread.sleep(2000);
		manager.stopSession();
		return manager.getSession();
	}

	/** The explorer's child of the node with the type, populating the node as a double-click does. */
	private static Object child(TreeViewer viewer, Object parent, Class<?> type) throws Exception {
		// Only AbstractProfileNode children are filled on demand; other nodes are left to the
		// content provider.
		if (parent instanceof AbstractProfileNode) {
			ui(() -> {
				((AbstractProfileNode) parent).populate(0, true);
				return null;
			});
		}
		// Holds the match found inside the lambda, which cannot assign a local variable.
		Object[] found = new Object[1];
		Bench.waitFor(type.getSimpleName(), () -> {
			// A null parent means the tree's top level, taken from the viewer's input instead of a
			// node's children.
			Object[] children = parent == null ? ((ITreeContentProvider) viewer.getContentProvider()).getElements(viewer.getInput())
					: ((ITreeContentProvider) viewer.getContentProvider()).getChildren(parent);
			// The first child of the type wins; with several stored sessions, whichever the
			// provider lists first is returned.
			found[0] = Arrays.stream(children).filter(type::isInstance).findFirst().orElse(null);
			return found[0] != null;
		});
		return found[0];
	}

	/** The stored session's node, reached from the explorer's repository root. */
	private static SessionNode sessionNode() throws Exception {
		// Shows the explorer view and reads its private viewer field, so the walk uses the same
		// content provider the tree shows.
		DatasourceExplorerView view = ui(() -> (DatasourceExplorerView) Bench.page().showView(DatasourceExplorerView.VIEW_ID));
		TreeViewer viewer = (TreeViewer) Bench.get(view, "viewer");
		Object root = child(viewer, null, RootRepositoryExplorerContentProvider.RepositoryRootNode.class);
		Object repositoryNode = child(viewer, root, RepositoryObjectNode.class);
		Object datasourceNode = child(viewer, repositoryNode, ProfileDatasourceNode.class);
		// Root, repository node, datasource node, session node: each step waits for the previous
		// node's children to load.
		return (SessionNode) child(viewer, datasourceNode, SessionNode.class);
	}

	private static void run(IObjectActionDelegate delegate, Object node) {
		ui(() -> {
			// JFace Action is abstract, so an empty anonymous subclass serves as the IAction the
			// delegate needs.
			Action action = new Action() {
			};
			// The delegate reads its target from selectionChanged, so this call must come before
			// run().
			delegate.selectionChanged(action, new StructuredSelection(node));
			delegate.run(action);
			return null;
		});
	}

	@Test
	public void storedSessionOpensFromTheExplorer() throws Exception {
		stored();
		SessionNode node = sessionNode();
		run(new OpenSessionAction(), node);
		Bench.waitFor("the editor", () -> Bench.page().getActiveEditor() instanceof ProfileFormEditor);
		// the licence check, not an unreadable session, keeps it from the profile
		assertTrue(ui(() -> ((ProfileFormEditor) Bench.page().getActiveEditor()).getActivePageInstance()) instanceof LimitedLicenseFormPage);
	}

	@Test
	public void deletedSessionLeavesTheRepository() throws Exception {
		ISession session = stored();
		SessionNode node = sessionNode();
		// The delete asks for confirmation, answered OK; the removal itself may finish later,
		// hence the wait that follows.
		Bench.answer(() -> run(new DeleteSessionAction(), node), "OK");
		// Passes once no stored metadata has this session's id as its profile id.
		Bench.waitFor("the deletion", () -> repository.getSessionMetadata().stream().noneMatch(m -> m.getProfileId().equals(session.getId())));
	}

	@Test
	public void cleanRemovesDataThatNoSessionOwns() throws Exception {
		stored();
		try (Connection connection = StandIn.connection("repository")) {
			// Adds an SF_SAMPLE row whose profile id, 'orphan', belongs to no stored session.
			connection.createStatement().executeUpdate("INSERT INTO SF_SAMPLE (PROFILE_ID) VALUES ('orphan')");
		}
		// Two getParent() steps go from the session node through its datasource node up to the
		// repository node, which clean and delete-all act on.
		Object repositoryNode = ((SessionNode) sessionNode()).getParent().getParent();
		Bench.answer(() -> run(new CleanSessionAction(), repositoryNode), "OK");
		Bench.waitFor("the clean", () -> {
			try (Connection connection = StandIn.connection("repository");
					ResultSet rows = connection.createStatement().executeQuery("SELECT COUNT(*) FROM SF_SAMPLE WHERE PROFILE_ID = 'orphan'")) {
				// Only the orphan row is counted, so the wait ends once clean has removed it,
				// whatever happens to the stored session's own rows.
				return rows.next() && rows.getInt(1) == 0;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void deleteAllEmptiesTheRepository() throws Exception {
		stored();
		Object repositoryNode = ((SessionNode) sessionNode()).getParent().getParent();
		Bench.answer(() -> run(new DeleteAllSessionAction(), repositoryNode), "OK");
		// Passes once the repository holds no session metadata at all.
		Bench.waitFor("an empty repository", () -> repository.getSessionMetadata().isEmpty());
	}

	/** Registers the datasource with the alias on the open preference page. */
	private static void register(Shell preferences, String alias) throws InterruptedException {
		// Presses the button labelled ETProfileRepositoryPreferencesPage_1. The dialog it opens
		// has its first table's row with the alias in column 0 selected, and is then confirmed
		// with OK.
		Bench.answer(() -> find(preferences, Button.class).stream()
				.filter(button -> button.getText().equals(Messages.ETProfileRepositoryPreferencesPage_1)).findFirst().get()
				.notifyListeners(SWT.Selection, new Event()), dialog -> {
					Table table = find(dialog, Table.class).get(0);
					for (int i = 0; i < table.getItemCount(); i++) {
						// Each matching row fires its own Selection event; if none matches,
						// nothing is selected and OK is still pressed.
						if (table.getItem(i).getText(0).equals(alias)) {
							table.setSelection(i);
							table.notifyListeners(SWT.Selection, new Event());
						}
					}
				}, "OK");
	}

	@Test
	public void preferencePageCancelKeepsTheRegisteredRepositories() throws Exception {
		// Nothing may be registered under "broken" before the dialog opens, so any registration
		// afterwards would come from the page.
		assertFalse(FocusUIUtils.repositoryIsRegistered("broken"));
		Shell preferences = Bench.open(() -> PreferencesUtil.createPreferenceDialogOn(null, "com.lanronia.sqlfocus.ui.repositoryPreference", null, null).open());
		register(preferences, "BROKEN");
		ui(() -> {
			// Cancel must throw away the registration made in the page's dialog.
			Bench.press(preferences, "Cancel");
			return null;
		});
		assertFalse(FocusUIUtils.repositoryIsRegistered("broken"));
	}

	@Test
	public void preferencePageRegistersARepository() throws Exception {
		// Starts with no registration at all, so the unregister button has nothing to act on.
		RepositoryPreferences.getRepositoryPreferenceStore().remove("PROFILE_REPOSITORY_DATASOURCE");
		Shell preferences = Bench.open(() -> PreferencesUtil.createPreferenceDialogOn(null, "com.lanronia.sqlfocus.ui.repositoryPreference", null, null).open());
		Button unregister = ui(() -> find(preferences, Button.class).stream()
				.filter(button -> button.getText().equals(com.lanronia.sqlfocus.ui.Messages.ETProfileRepositoryPreferencesPage_2)).findFirst().get());
		// With nothing registered, the unregister button stays disabled.
		assertFalse(ui(unregister::isEnabled));
		register(preferences, "REPOSITORY");
		ui(() -> {
			// Only Apply and Close writes the page's registration to the store.
			Bench.press(preferences, "Apply and Close");
			return null;
		});
		// The row chosen as "REPOSITORY" is stored as "repository;", the same value register()
		// writes before each test.
		assertEquals("repository;", RepositoryPreferences.getRepositoryPreferenceStore().get("PROFILE_REPOSITORY_DATASOURCE", null));
	}
}
