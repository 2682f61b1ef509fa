/*
 * Holds one isolation as three unchecked strings: the statistic, the isolation type and the value,
 * each null until its setter runs. Nothing here converts or validates them.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.elements;

public class DIsolation {

	private String statistic;
	private String isolationType;
	private String value;

	public String getStatistic() {
		return statistic;
	}

	public void setStatistic(String statistic) {
		this.statistic = statistic;
	}

	public String getIsolationType() {
		return isolationType;
	}

	public void setIsolationType(String isolationType) {
		this.isolationType = isolationType;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
