package com.lanronia.sqlfocus.alerts.core.model;

import com.lanronia.sqlfocus.core.statistic.StatisticEnum;

import java.util.Map;

/**
 * An alert: the message to show when a session's statistic went over the threshold.
 */
public class Alert {
	private final StatisticEnum statistic;
	private final double threshold;
	private final String message;

	public Alert(StatisticEnum statistic, double threshold, String message) {
		this.statistic = statistic;
		this.threshold = threshold;
		this.message = message;
	}

	public StatisticEnum getStatistic() {
		return statistic;
	}

	public double getThreshold() {
		return threshold;
	}

	public String getMessage() {
		return message;
	}

	/** Whether the session's value of the statistic is over the threshold. */
	public boolean isExceeded(Map<StatisticEnum, Object> values) {
		Object value = values.get(statistic);
		return value instanceof Number && ((Number) value).doubleValue() > threshold;
	}
}
