package com.lanronia.sqlfocus.ui.profileeditor;

import static com.lanronia.sqlfocus.ui.Bench.find;
import static com.lanronia.sqlfocus.ui.Bench.ui;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Label;
import org.junit.After;
import org.junit.Test;

import com.lanronia.sqlfocus.core.StandIn;
import com.lanronia.sqlfocus.ui.Bench;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.ProfileTab;

/**
 * J5: the profile editor of a session of each server type builds every configured tab, and each
 * tab shows the stand-in's rows.
 */
public class EditorWorkbenchTest {

	@After
	public void close() {
		Bench.closeAll();
	}

	/** The tabs of the editor's main tab folder. */
	static List<CTabItem> tabs(ProfileFormEditor editor) {
		List<CTabItem> tabs = new ArrayList<CTabItem>();
		for (CTabFolder folder : find(editor.getActivePageInstance().getPartControl(), CTabFolder.class)) {
			for (CTabItem item : folder.getItems()) {
				if (item.getData() instanceof ProfileTab) {
					tabs.add(item);
				}
			}
		}
		return tabs;
	}

	/** Rows the tab shows: grid items, texts and labels. */
	static int rows(CTabItem tab) {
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
			String id = type.split(":")[0];
			ProfileFormEditor editor = Bench.editor(Bench.finished(id));
			List<CTabItem> tabs = ui(() -> tabs(editor));
			assertTrue(id, tabs.size() > 3);
			List<String> empty = new ArrayList<String>();
			for (CTabItem tab : tabs) {
				ui(() -> {
					tab.getParent().setSelection(tab);
					return null;
				});
				Thread.sleep(1500);
				int rows = ui(() -> rows(tab));
				if (rows == 0) {
					empty.add(ui(tab::getText));
				}
			}
			assertTrue(id + " tabs without rows: " + empty, empty.isEmpty());
		}
	}
}
