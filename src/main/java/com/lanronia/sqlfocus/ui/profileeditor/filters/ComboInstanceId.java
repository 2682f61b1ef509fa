/*
 * Lists a session's database instances by name in a toolbar drop-down and keeps each name's
 * instance ID on the combo. createDataRequest ignores its statistic argument and dispatches an
 * INSTANCE_ID data request through the session manager for sessionId, with this object as
 * receiver. receive reads each result's INST_NAME and INSTANCE_ID. On the UI thread it then
 * refills the combo, selects the first name and resizes the toolbar. createControl must run before
 * receive.
 */
package com.lanronia.sqlfocus.ui.profileeditor.filters;

import com.lanronia.dboptimizer.core.ui.forms.widgets.ETControlContribution;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.datamodeling.DataRequest;
import com.lanronia.sqlfocus.core.datamodeling.DataRequestEnum;
import com.lanronia.sqlfocus.core.datamodeling.IDataModel;
import com.lanronia.sqlfocus.core.datamodeling.IDataResult;
import com.lanronia.sqlfocus.core.sessionmanager.ISessionManager;
import com.lanronia.sqlfocus.core.statistic.IStatistic;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;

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

public class ComboInstanceId extends ETControlContribution implements IComboReciever
{
	/**
	 * Session ID.
	 */

    private String sessionId;
	private Combo combo;
	public final static String NONE_VALUE = Messages.ProfileFormPage_Values_Combo_None;
	/**
	 * The toolbar's composite is laid out again after each answer so that a changed combo width
	 * takes effect.
	 */
	private Composite toolBarParent;

	/**
	 * InstanceID constructor.<br>
	 * Create combo contained in toolbar.
	 * 
	 * @param id - item id
	 */
	
	public ComboInstanceId( final String id, final String sessionId, final Composite toolBarParent )
	{
		super( id );
		this.sessionId = sessionId;
        this.toolBarParent = toolBarParent;
	}
	
	protected Control createControl( final Composite parent )
	{
		combo = new Combo( parent, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER );
		return combo;
	}
	
	public Combo getControl()
	{
		return combo;
	}
	
	public void createDataRequest( IStatistic statistic )
	{
		DataRequest dataRequest = new DataRequest( this, false, DataRequestEnum.INSTANCE_ID );
		
		
		ISessionManager sessionManager = SQLFocusCorePlugin.getDefault().getSessionManager( sessionId );
		
		sessionManager.dispatchDataRequest( dataRequest );
	}
	
	public void receive(final IDataModel dataModel)
	{
		final Collection<IDataResult> results = new ArrayList<IDataResult>( dataModel.getResults() );
		
		Display.getDefault().asyncExec( new Runnable()
		{
			public void run()
			{
				final Set<String> orderedValues = new TreeSet<String>();
			    
				
				if( results != null )
				{
					for( final IDataResult result : results )
					{    				    
    					final Object value = result.getValue( StatisticEnum.INST_NAME );
    					final Object id = result.getValue( StatisticEnum.INSTANCE_ID );
    					// Results whose name is null or empty are skipped, so their IDs never
    					// reach the combo.
    					if( value != null && ! StringUtils.isEmpty( value.toString() ) )
    					{
    					    orderedValues.add( value.toString() );
    					    // The data is keyed by name, so for duplicate names the last ID wins:
    					    // two rows named A with IDs 1 and 2 leave one item A whose data is 2.
    					    combo.setData( value.toString(), id );
    					}
					}
				}
				
				// When no names arrive, the earlier items and the selection stay as they were.
				if( orderedValues.size() > 0 )
				{	
				    // The names of an earlier answer are replaced, not repeated.
				    combo.removeAll();
				    for( final String value : orderedValues ) combo.add( value );
				    
				    combo.select( 0 );
				    // Firing Modify after selecting the first name lets listeners pick up that
				    // instance as if the user had chosen it.
				    combo.notifyListeners( SWT.Modify, null );
				}
				
				// Width and layout are recalculated on every answer, even an empty one.
				updateWidth();	
				toolBarParent.layout();
			}
		} );
	}
}
