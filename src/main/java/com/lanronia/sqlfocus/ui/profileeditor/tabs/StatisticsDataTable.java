/*
 * Shows statistics as name and value label pairs in a scrolled panel rather than a grid.
 * createContent builds a bordered white host, a ScrolledComposite and the label composite inside
 * it. internalDataRequest sends the session manager a request holding the configured isolations
 * and the caller's. receive later rebuilds all labels on the UI thread, spread over columns. The
 * selection methods do nothing and getTabSelection returns null.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs;

import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.datamodeling.DataRequest;
import com.lanronia.sqlfocus.core.datamodeling.IDataModel;
import com.lanronia.sqlfocus.core.datamodeling.IDataResult;
import com.lanronia.sqlfocus.core.sessionmanager.ISessionManager;
import com.lanronia.sqlfocus.core.statistic.IIsolation;
import com.lanronia.sqlfocus.core.statistic.IStatistic;
import com.lanronia.sqlfocus.core.statistic.StatisticValuesUtil;
import com.lanronia.sqlfocus.ui.FocusUIUtils;
import com.lanronia.sqlfocus.ui.HelpContextIds;
import com.lanronia.sqlfocus.ui.actions.ProfilingDataInfo;
import com.lanronia.sqlfocus.ui.profileeditor.selection.ISelectionManager;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IDataTableConfiguration;

import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.IFormColors;

public class StatisticsDataTable extends AbstractDataTable
{

	private ScrolledComposite scrolledComposite;

	/**
	 * Content of scrolledComposite; its children are the column composites and separators that
	 * each receive rebuilds.
	 */
	private Composite labelComposite;
	
	/**
	 * Title and background colors, taken from the form colors and cached through the base class;
	 * set by registerColors.
	 */
	private Color labelColor;
	private Color bgColor;

	public StatisticsDataTable(Composite parent, IDataTableConfiguration tableConfig, 
								ISelectionManager selectionManager, String sessionId, final boolean isDetailTab)
	{
		super(parent, tableConfig, selectionManager, sessionId, isDetailTab);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void createContent()
	{
		Composite comp = new Composite(container, SWT.BORDER);

		comp.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		
		comp.setLayout(gridLayout );

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		
		// A zero height hint keeps the labels' preferred height out of the parent's size
		// calculation, while fill and grab still give the panel all the space offered.
		gd.heightHint = 0;
		comp.setLayoutData(gd);
		
		// Must run before labelComposite is created, because that step reads bgColor.
		this.registerColors();

		this.scrolledComposite = new ScrolledComposite(comp, SWT.H_SCROLL | SWT.V_SCROLL);
		GridData scrollConfig = new GridData(SWT.FILL, SWT.FILL, true, true);
		this.scrolledComposite.setLayoutData(scrollConfig);
		this.scrolledComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		this.labelComposite = new Composite(this.scrolledComposite, SWT.NONE);
		this.labelComposite.setBackground(this.bgColor);
		this.scrolledComposite.setContent(this.labelComposite);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getContainer(), HelpContextIds.PROFILER_STATISTICS_TAB);
	}
	
	private void registerColors()
	{
		FormColors formColors = FocusUIUtils.getAndRegisterFormColorsConsumer();
		
		this.labelColor = getCachedColor(formColors.getColor(IFormColors.TITLE).getRGB());
		this.bgColor = getCachedColor(formColors.getBackground().getRGB());
		
		this.colorConsumers++;		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void internalDataRequest(List<IIsolation> isolations, boolean isGroupRequest)
	{
		ISessionManager sessionManager = SQLFocusCorePlugin.getDefault().getSessionManager(sessionId);
				
		// The request carries this table along with the group flag and the configuration's request
		// type.
		DataRequest request = new DataRequest(this, isGroupRequest, getConfiguration().getDataRequestType()); 
		
		// Isolations from the table configuration are added first, then the caller's; a null
		// caller list adds none.
		if(!tableConfig.getIsolations().isEmpty()){
			for(IIsolation isolation : tableConfig.getIsolations())
				request.addIsolation(isolation);
		}
		if (isolations != null) 
		{
			for(IIsolation isolation : isolations)
				request.addIsolation(isolation);
		}
		
		sessionManager.dispatchDataRequest(request);
	}

	/**
	 * Nothing to clear here; the next receive disposes the old labels itself.
	 */
	@Override
	public void clearData()
	{
	}
	
	public void receive(IDataModel dataModel)
	{
		// Widget work is posted to the UI thread with asyncExec, so receive returns before any
		// label exists.
		Display.getDefault().asyncExec(new Runnable(){
					
			public void run()
			{
				// Each answer replaces the labels of the one before.
				for (Control child : labelComposite.getChildren()) child.dispose();
				int resultsCount = tableConfig.getStatistics().size();
				// The column count comes from the configured statistics count: up to 10 gives 1,
				// 11 gives round(1.5) = 2, and 25 gives round(2.9) = 3.
				int cols = (resultsCount>10) ? Math.round((float)(resultsCount/10f + .4)) : 1;
			
				labelComposite.setLayoutData( new GridData(SWT.FILL, SWT.TOP, true, true));
				// Grid cells alternate label columns with separators, so 3 columns need 5 cells.
				labelComposite.setLayout( new GridLayout( (2*cols) -1, false ) );
				
				Vector<Composite> columns = new Vector<Composite>();
				columns.add( createColumn( labelComposite ) );
				
				GridData gd =null;
				Label lbl =null;
				for( int i=0; i < (cols-1); i++ ){
						lbl = new Label(labelComposite, SWT.VERTICAL|SWT.SEPARATOR);
						gd = new GridData(SWT.TOP, SWT.FILL, false, true);
						lbl.setLayoutData(gd);
					columns.add( createColumn( labelComposite ) );
				}
				// Pairs per column, rounded up when the fraction is 0.1 or more: 25 statistics
				// over 3 columns give round(8.73) = 9.
				int itemsPerColumn = Math.round((float) (((float)resultsCount/(float)cols) + .4));
				
				// Starts at -1 so that the first pair, idx 0, moves it into column 0.
				int currentColumn = -1;
				Label nameLbl = null;
				CLabel nameValue = null;
				int idx=0;
				for(IDataResult dataResult : dataModel.getResults())
				{
					for(IStatistic key:dataModel.getStatistics())
					{
						// Moves to the next column after every itemsPerColumn name/value pairs,
						// counted across all results.
						if(idx%itemsPerColumn==0){
							currentColumn++;
						}
						Composite c = columns.get(currentColumn);
						
						nameLbl = new Label(c, SWT.NULL);
						nameLbl.setBackground( bgColor );
						nameLbl.setForeground( labelColor );
						nameLbl.setText(key.getName()+": ");
						
						nameValue = new CLabel( c, SWT.RIGHT );
						nameValue.setLayoutData( new GridData(SWT.RIGHT, SWT.NULL, false, false ) );
						nameValue.setBackground( bgColor );
						// The value is read by the statistic's enum and formatted for display by
						// StatisticValuesUtil.
						nameValue.setText(StatisticValuesUtil.getValue(key, dataResult.getValue(key.getEnum()), false));
						idx++;
					}
				}

				// ScrolledComposite does not size its content, so packing sets the size the
				// scrollbars work from; an answer of the same size lays out its new labels too.
				labelComposite.pack(); 
				labelComposite.layout(true, true);
			}		
		});		
	}
	
	/**
	 * Each column is a two-cell grid, so name labels and value labels alternate across its rows.
	 */
	private Composite createColumn( Composite parent )
	{
		Composite composite = new Composite( parent, SWT.NONE );
		composite.setLayout( new GridLayout( 2, false ) );
		composite.setLayoutData( new GridData(SWT.TOP, SWT.LEFT, true, false ) );
		composite.setBackground( bgColor );
		return composite;
	}

	/**
	 * This table takes part in no selection, so deselect and setSelection are empty.
	 */
	public void deselect()
	{
	}

	public void setSelection(Object selectionData)
	{
	}

	/**
	 * There is no selection to report.
	 */
	@Override
	public ProfilingDataInfo getTabSelection()
	{
		return null;
	}

}
