/*
 * Fills a read-only toolbar drop-down with the distinct values that a filter data request returns
 * for one statistic. createDataRequest dispatches a FilterDataRequest through the session manager
 * for sessionId, with this object as receiver. receive then loads the sorted values into the combo
 * on the UI thread and selects the first. createControl must run before receive.
 */
package com.lanronia.sqlfocus.ui.profileeditor.filters;

import com.lanronia.dboptimizer.core.ui.forms.widgets.ETControlContribution;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.datamodeling.FilterDataRequest;
import com.lanronia.sqlfocus.core.datamodeling.IDataModel;
import com.lanronia.sqlfocus.core.datamodeling.IDataResult;
import com.lanronia.sqlfocus.core.sessionmanager.ISessionManager;
import com.lanronia.sqlfocus.core.statistic.IStatistic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class ComboCI extends ETControlContribution implements IComboReciever
{
	/**
	 * Session ID.
	 */

    private String sessionId;
	private Combo combo;
	
	public final static String NONE_VALUE = Messages.ProfileFormPage_Values_Combo_None;
	public final static String NULL_VALUE = Messages.ProfileFormPage_Values_Combo_Null;
	
	/**
	 * ComboCI constructor.<br>
	 * Create combo contained in toolbar.
	 * 
	 * @param id - combo id
	 */
	
	public ComboCI( final String id, final String sessionId )
	{
		super( id );
		this.sessionId = sessionId; 
	}
	
	protected Control createControl( final Composite parent )
	{
		combo = new Combo( parent, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER );
		// The combo starts disabled; receive only disables it again when an answer yields no
		// values.
		combo.setEnabled( false );
		
		return combo;
	}
	
	public Combo getControl()
	{
		return combo;
	}
	
	public void createDataRequest( IStatistic statistic )
	{
		FilterDataRequest dataRequest = new FilterDataRequest( this, false, statistic );		
		
		ISessionManager sessionManager = SQLFocusCorePlugin.getDefault().getSessionManager( sessionId );
		
		sessionManager.dispatchDataRequest( dataRequest );
	}
	
	public void receive(final IDataModel dataModel)
	{
		// The results are copied now, but the model's statistics are still read later, when the
		// runnable runs.
		final Collection<IDataResult> results = new ArrayList<IDataResult>( dataModel.getResults() );
		
		// SWT widgets may only be touched on the UI thread, so the update is queued there and
		// receive returns at once.
		Display.getDefault().asyncExec( new Runnable()
		{
			public void run()
			{
				// A TreeSet drops duplicates and sorts in natural String order, e.g. values C, A,
				// C give items A, C.
				final Set<String> orderedValues = new TreeSet<String>();
			    combo.removeAll();
				
				
				if( results != null )
				{
					for( final IDataResult result : results )
					{
						for( final IStatistic statistic : dataModel.getStatistics() )
						{
							final Object value = result.getValue( statistic.getEnum() );
							if( value != null && ! StringUtils.isEmpty( value.toString() ) )
							{
							    orderedValues.add( value.toString() );
							    // Maps the display text to the original object so listeners can
							    // read the typed value back.
							    combo.setData( value.toString(), value );
							}
							else
							{
							    // Null values are shown as NULL_VALUE with no setData entry, while
							    // empty strings are dropped.
							    if( value == null )
							    {
							        orderedValues.add( NULL_VALUE );
							    }
							}
						}
					}
				}
				
				if( orderedValues.size() > 0 )
				{	
				    for( final String value : orderedValues ) combo.add( value );
				    
				    combo.select( 0 );
				    // Firing Modify after the selection lets listeners react as if the user had
				    // picked the first item.
				    combo.notifyListeners( SWT.Modify, null );
				}
				else
				{
					combo.setEnabled( false );
				}
			}
		} );
	}
}
