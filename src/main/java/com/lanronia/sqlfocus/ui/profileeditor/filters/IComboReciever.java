package com.lanronia.sqlfocus.ui.profileeditor.filters;

import com.lanronia.sqlfocus.core.datamodeling.IDataModelReceiver;
import com.lanronia.sqlfocus.core.statistic.IStatistic;

/**
 * A filter combo that starts its own data fetch and takes the result through receive().
 */
public interface IComboReciever extends IDataModelReceiver
{
	/**
	 * Create data request for the given statistic.
	 * 
	 * @param statistic
	 */
	
	void createDataRequest( IStatistic statistic );
}
