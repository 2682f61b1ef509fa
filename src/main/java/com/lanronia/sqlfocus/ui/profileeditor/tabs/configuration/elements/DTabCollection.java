/*
 * Keeps an ordered list of tab ids without repeats. addTab stores only the id of a DTab and
 * ignores an id that is already present.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.elements;

import java.util.LinkedList;
import java.util.List;

public class DTabCollection {
	
	private List<String> tabs;
	
	public DTabCollection() {
		tabs = new LinkedList<String>();
	}
	
	public List<String> getTabs() {
		return tabs;
	}

	public void setTabs(LinkedList<String> tabs) {
		this.tabs = tabs;
	}

	public void addTab(DTab tab) {
		if (!tabs.contains(tab.getId())) {
			tabs.add(tab.getId());
		}
	}
}
