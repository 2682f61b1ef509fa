/*
 * A statistic entry known only by its id, which stays null until set.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.elements;

public class DStatistic {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
