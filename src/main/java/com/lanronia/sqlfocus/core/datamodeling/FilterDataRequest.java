/*
 * Asks for the distinct values of one statistic; its type is NONE because RequestEngine.answer
 * recognises it by class before it looks at the type.
 */
package com.lanronia.sqlfocus.core.datamodeling;

import com.lanronia.sqlfocus.core.statistic.IStatistic;

/**
 * A request for the distinct values of one statistic.
 */
public class FilterDataRequest extends DataRequest {
	private final IStatistic statistic;

	public FilterDataRequest(IDataModelReceiver receiver, boolean partial, IStatistic statistic) {
		super(receiver, partial, DataRequestEnum.NONE);
		this.statistic = statistic;
	}

	public IStatistic getStatistic() {
		return statistic;
	}
}
