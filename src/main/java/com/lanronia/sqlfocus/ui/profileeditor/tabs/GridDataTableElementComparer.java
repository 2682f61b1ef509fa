/*
 * Decides whether two viewer elements stand for the same row, and hashes them to match. Two
 * IDataResult rows are equal when their values for the key statistic are equal, or when their
 * toString texts are equal if no key is set. Other objects use their own equals, and null equals
 * only null.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs;

import com.lanronia.sqlfocus.core.datamodeling.IDataResult;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;

import org.eclipse.jface.viewers.IElementComparer;

public class GridDataTableElementComparer implements IElementComparer
{
	
	/**
	 * Statistic whose value identifies a row; null switches equals to comparing toString texts.
	 */
	private StatisticEnum keyStatistic;
	
	public GridDataTableElementComparer(StatisticEnum keyStatistic)
	{
		this.keyStatistic = keyStatistic;
	}
	
	public boolean equals(Object elem1, Object elem2)
	{
		if ( elem1 == null )
		{
			if ( elem2 == null )
				return true;
			else
				return false;
		}
		
		if ( elem2 == null )
			return false;
		
		if ( elem1 instanceof IDataResult && elem2 instanceof IDataResult )
		{
			if (keyStatistic != null)
			{
				Object obj1 = ((IDataResult) elem1).getValue(keyStatistic);
				Object obj2 = ((IDataResult) elem2).getValue(keyStatistic);
				
				if ( obj1 == null )
					if ( obj2 == null )
						return true;
					else
						return false;
				else
					return obj1.equals(obj2);
			}
			else
			{
				Object obj1 = ((IDataResult) elem1).toString();
				Object obj2 = ((IDataResult) elem2).toString();
				
				if ( obj1 == null )
					if ( obj2 == null )
						return true;
					else
						return false;
				else
					return obj1.equals(obj2);
			}
		}
		else 
			return elem1.equals(elem2);
	}

	public int hashCode(Object elem)
	{
		if ( elem != null )
		{
			if ( elem instanceof IDataResult )
			{
				// Hashes the key value, so rows with equal key values share a hash; a missing
				// value gives 0.
				Object obj = ((IDataResult) elem).getValue(keyStatistic);
				
				if ( obj == null )
					return 0;
				else
					return obj.hashCode();
			}
			else
			{
				return elem.hashCode();
			}
		}
		else
			return 0;
	}
}
