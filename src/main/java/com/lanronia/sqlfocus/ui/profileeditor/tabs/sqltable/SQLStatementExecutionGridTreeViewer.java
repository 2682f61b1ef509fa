/*
 * Shows per-statement SQL execution statistics for one profiling session as a sortable tree in a
 * Nebula Grid. The constructor builds one column per configured statistic that fits the session's
 * server mode. It also wires in label providers, header-click sorting and a context menu with
 * organize and copy actions. Clicking a row, pressing an arrow key on it, or double-clicking it in
 * the detail table sends a row-selection or deselection event to the shared selection manager.
 * When the input is replaced, inputChanged restores the previous or queued selection and
 * expansion, and refreshes the bar renderer's maximum from the TOTAL_TIME values.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.configuration.ServerMode;
import com.lanronia.sqlfocus.core.datamodeling.DataRequest;
import com.lanronia.sqlfocus.core.datamodeling.DataRequestEnum;
import com.lanronia.sqlfocus.core.datamodeling.IDataModel;
import com.lanronia.sqlfocus.core.datamodeling.IDataModelReceiver;
import com.lanronia.sqlfocus.core.datamodeling.IDataResult;
import com.lanronia.sqlfocus.core.datamodeling.IValuedData;
import com.lanronia.sqlfocus.core.session.ISessionMetadata;
import com.lanronia.sqlfocus.core.sessionmanager.ISessionManager;
import com.lanronia.sqlfocus.core.statistic.DataType;
import com.lanronia.sqlfocus.core.statistic.IIsolation;
import com.lanronia.sqlfocus.core.statistic.IStatistic;
import com.lanronia.sqlfocus.core.statistic.IStatisticProvider;
import com.lanronia.sqlfocus.core.statistic.Isolation;
import com.lanronia.sqlfocus.core.statistic.IsolationType;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.ui.actions.IProfilingDataSelectionProvider;
import com.lanronia.sqlfocus.ui.actions.ProfileActionManager;
import com.lanronia.sqlfocus.ui.actions.ProfilingDataInfo;
import com.lanronia.sqlfocus.ui.icons.ETIconManager;
import com.lanronia.sqlfocus.ui.icons.ETSharedImageEnum;
import com.lanronia.sqlfocus.ui.profileeditor.selection.ISelectionManager;
import com.lanronia.sqlfocus.ui.profileeditor.selection.ISelector;
import com.lanronia.sqlfocus.ui.profileeditor.selection.RowSelectionEvent;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.ChartCellRenderer;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.DisposableGridColumn;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.ColumnType;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IColumnConfiguration;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IDataTableConfiguration;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable.OrganizeStatements.OrganizationType;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable.model.ISQLExecutionData;
import com.lanronia.talon.core.utils.ETParserVersionSupport;
import com.lanronia.talon.epl.nebula.grid.viewer.CustomGridTreeViewer;
import com.idera.sql.facilities.format.SQLFormatOptions;
import com.idera.sql.facilities.format.SQLFormatter;
import com.idera.sql.facilities.format.SQLFormatterFactory;
import com.idera.sql.model.infrastructure.EnumParserVersion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.nebula.jface.gridviewer.GridViewerColumn;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridColumnGroup;
import org.eclipse.nebula.widgets.grid.GridEditor;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Menu;

public class SQLStatementExecutionGridTreeViewer extends CustomGridTreeViewer implements IProfilingDataSelectionProvider
{
    
    protected String sessionId;
    protected IStatisticProvider statisticProvider;
    protected ISelectionManager selectionManager;
    protected ISelector selector;
    protected boolean detailTable;
    
    /**
     * Grid-relative position of the last mouse-up; the context menu and the copy action use it to
     * find which column was clicked, and it stays null until the first mouse-up.
     */
    private Point gridPoint;
    private IDataTableConfiguration tableConfig;
    
    private SQLExecutionTabSorter sorter;
    /**
     * Ascending flag for each column, indexed by grid column index; it is sized from the
     * configured column count, which is at least the number of grid columns because some
     * configured columns may be skipped.
     */
    private boolean[] columnSortOrder;
    /**
     * True when the configuration names no sort column, or once that column has been found and
     * sorted; either way addSortingSupport stops looking for it.
     */
    private boolean defaultSortedColumnSet;
    
    /**
     * Current grouping of the tree; inputChanged uses it to choose the default expansion depth,
     * and the organize actions compare against it.
     */
    private OrganizationType organizationType = OrganizationType.NONE;
    
    private GridEditor editor;
    private Image explainPlanImage,tuneImage;
    
    /**
     * Renderer of the last BARS column built; inputChanged gives it the largest TOTAL_TIME as its
     * maximum.
     */
    private ChartCellRenderer barCellRenderer;
    
    /**
     * Selection remembered across input changes, so the same statement can be found again in a
     * rebuilt tree.
     */
    private ITreeSelection selection;
    /**
     * Expanded paths taken before an input change, only when a selection existed, and restored
     * when the selection is unchanged afterwards.
     */
    private TreePath[] paths;
    /**
     * Statement asked for by setSelection while there was no input; the next inputChanged applies
     * it and then clears it.
     */
    private ISQLExecutionData queuedSelection;

    
    /**
     * Matches execution rows by content for the server type, so a row from an old input can be
     * found in a new one, where the objects differ.
     */
    private SQLExecutionGridElementComparer elementComparer;
    
    
    /**
     * Creates a new viewer without any input. It also creates the GridColumn widgets from
     * the given table configuration.
     * @param parent
     * @param sessionId
     */
    public SQLStatementExecutionGridTreeViewer(Composite parent, ISelector selector, IDataTableConfiguration tableConfig, ISelectionManager selectionManager, String sessionId, boolean detailTab)
    {
        super(new SQLExecutionGrid(parent));
        
        this.sessionId = sessionId;
        this.selector = selector;
        this.tableConfig = tableConfig;
        this.selectionManager = selectionManager;
       
        // All fields read by initializeControl are set before it runs, including this provider,
        // because the column setup looks up each statistic through it.
        statisticProvider = SQLFocusCorePlugin.getDefault().getStatisticProvider(sessionId);

        detailTable = detailTab;
        
        this.initializeControl();
        this.initializeContextMenu();
        
        setContentProvider(new SQLStatementExecutionContentProvider());
        // The same comparer serves the viewer's element comparison and findValue, so selection
        // restore matches rows the way the viewer does.
        elementComparer = new SQLExecutionGridElementComparer(statisticProvider.getServerType());
        setComparer(elementComparer);
        
        editor = new GridEditor(getGrid());
        editor.grabHorizontal = true;
        editor.horizontalAlignment = SWT.LEFT;
       
        
    }

    private void initializeControl()
    {
        Grid grid = getGrid();
        grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        grid.setHeaderVisible(true);
        
        HeaderToolTipSupport.enableFor(this);
        
        GridColumnGroup executionStatisticsGroup = null;
        
        sorter = new SQLExecutionTabSorter();
        // A null sort column means no default sort, so the flag starts as already set and
        // addSortingSupport never compares against a null configuration.
        defaultSortedColumnSet = (tableConfig.getSortColumn() == null);
        columnSortOrder = new boolean[tableConfig.getColumns().size()];
        
        
        // The session's server mode decides which columns are shown; the session manager for this
        // id must already have a session with metadata.
        ServerMode mode = SQLFocusCorePlugin.getDefault().getSessionManager(sessionId).getSession().getMetadata().getServerMode();
        
       
        for (IColumnConfiguration colConfig:tableConfig.getColumns())
        {
           
            IStatistic statistic = statisticProvider.getStatistic(colConfig.getMainStatistic());
            
            // A statistic with no server mode fits every mode; one tied to another mode gets no
            // column, so grid indices can run behind configuration indices.
            if (statistic.getServerMode() != null && statistic.getServerMode() != mode)
            {
                continue;
            }
            GridColumn column;
            if (colConfig.isInGroup())
            {
                // Every grouped column goes into one group, created lazily on the first grouped
                // column and shown collapsed under a single header.
                if (executionStatisticsGroup == null)
                {
                    executionStatisticsGroup = new GridColumnGroup(getGrid(), SWT.TOGGLE | SWT.CENTER);
                    executionStatisticsGroup.setExpanded(false);
                    executionStatisticsGroup.setText(Messages.SQLStatementExecutionGridTreeViewer_10);
                }
                column = new DisposableGridColumn(executionStatisticsGroup, colConfig.isExpandable(), SWT.NONE);
                // Summary columns stay visible while their group is collapsed, so the
                // configuration's visible flag chooses what shows in the collapsed group.
                column.setSummary(colConfig.isVisible());
            }
            else
            {
                column = new DisposableGridColumn(getGrid(), colConfig.isExpandable(), SWT.NONE);
            }

            GridViewerColumn columnViewer = new GridViewerColumn(this, column);            
            
            column.setTree(colConfig.getType().equals(ColumnType.TREE));
            column.setText(colConfig.getHeaderText());
            // The configured weight is used directly as the column width in pixels.
            column.setWidth(colConfig.getWeight());
            column.setData(colConfig);
            
            
            SQLExecutionColumnLabelProvider lp;
            // The SQL text column gets its own label provider; every other column uses the generic
            // statistic label provider.
            if (colConfig.getMainStatistic() == StatisticEnum.SQL_TEXT)
            {
                lp = new ExecutedSQLColumnLabelProvider(colConfig, statisticProvider);
            }
            else
            {
                lp = new SQLExecutionColumnLabelProvider(colConfig, statisticProvider);
            }
            columnViewer.setLabelProvider(lp);
            
            // Numeric, float, bigint and interval statistics are right-aligned.
            if (statistic.getType() == DataType.NUMBER || 
                statistic.getType() == DataType.FLOAT || 
                statistic.getType() == DataType.BIGINT ||
                statistic.getType() == DataType.INTERVAL)
            {
                column.setAlignment(SWT.RIGHT);
            }
            
            if (colConfig.getType() == ColumnType.BARS)
            {
                // Each BARS column gets a new renderer and only the latest is kept in the field,
                // so only that one receives the max-value updates.
                barCellRenderer = new ChartCellRenderer(detailTable);
                barCellRenderer.setConfig(colConfig.getStatistics());
                
                column.setCellRenderer(barCellRenderer);
                column.setMoveable(false);
            }
            
            addSortingSupport(column);
        }

        // The detail table selects on double-click; the main table selects on mouse-down and on up
        // or down arrow keys.
        if (detailTable)
        {
            IDoubleClickListener listener = new IDoubleClickListener()
            {
                public void doubleClick( final DoubleClickEvent event )
                {
                    // Reading the selection is deferred with asyncExec, and only leaf rows, those
                    // without children, are passed on.
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            TreeSelection sel = (TreeSelection)event.getSelection();
                            ISQLExecutionData data = (ISQLExecutionData)sel.getFirstElement();
                            if(data.getChildren().size() == 0)
                                handleSelection(data, SWT.NONE);
                        }
                    });
                }
            };
            

            addDoubleClickListener(listener);
        }
        else
        {

            grid.addMouseListener(new MouseAdapter()
            {
                public void mouseDown(MouseEvent event)
                {
                    // The focus item must carry an ISQLExecutionData; clicks that do not land on a
                    // data row are ignored.
                    if (event.widget instanceof Grid)
                    {
                        if (((Grid)event.widget).getFocusItem() != null &&
                                ((Grid)event.widget).getFocusItem().getData() instanceof ISQLExecutionData)
                        {
                            
                            ISQLExecutionData data = (ISQLExecutionData)((Grid)event.widget).getFocusItem().getData();
                            // The mouse button is passed through as the key value of the selection
                            // event.
                            handleSelection(data, event.button);
                        }
                    }
                }
            });

            grid.addKeyListener(new KeyAdapter()
            {
                public void keyPressed(KeyEvent event)
                {
                    if (event.widget instanceof Grid)
                    {
                        
                        if (((Grid)event.widget).getFocusItem() != null &&
                                ((Grid)event.widget).getFocusItem().getData() instanceof ISQLExecutionData)
                        {
                            // Only up and down arrows raise a selection; other keys do not change
                            // the selected statement.
                            if (event.keyCode == SWT.ARROW_DOWN || event.keyCode == SWT.ARROW_UP)
                            {
                            	ISQLExecutionData data = (ISQLExecutionData)((Grid)event.widget).getFocusItem().getData();
                            	handleSelection(data, event.keyCode);
                            }
                            
                        }
                    }
                }
            });
        }
        grid.addDisposeListener(new DisposeListener()
        {
            public void widgetDisposed(DisposeEvent e)
            {
                // Any registered images are released from the icon manager when the grid goes
                // away.
                if(explainPlanImage != null)
                {
                    ETIconManager.unregisterImage(explainPlanImage);
                }
                
                if(tuneImage != null)
                {
                    ETIconManager.unregisterImage(tuneImage);
                }               
            }
        });
    }

    /**
     * Leaf rows raise a row-select event that is isolated on the statement id; rows with children,
     * such as organization groups, clear the selection for this selector and session instead.
     */
    protected void handleSelection(ISQLExecutionData data, int key)
    {
    	if(data.getChildren().size() == 0)
        {
	        // SQL Server and Oracle statements are identified by SQL_ID and other servers by
	        // SQL_HASH_VALUE; the copy action uses the same rule.
	        StatisticEnum sqlIdStatistic = statisticProvider.getServerType() == EnumServerType.SQLSERVER
	                                        || statisticProvider.getServerType() == EnumServerType.ORACLE
	                                        ? StatisticEnum.SQL_ID
	                                        : StatisticEnum.SQL_HASH_VALUE;
	
	        Object sqlText = data.getValue(StatisticEnum.SQL_TEXT);
	        // The label truncates SQL text longer than 100 characters to its first 99 plus "...",
	        // so a 150-character statement becomes 102 characters; null text gives an empty
	        // string.
	        String label = NLS.bind(Messages.SQLExecutionTab_1, sqlText == null
											        		            ? ""
											        		            : sqlText.toString().length() > 100 
									                                        ? sqlText.toString().substring(0,99) + "..."
									                                        : sqlText.toString());
	
	
	
	        // The isolation keeps only rows whose id equals this row's id, so consumers of the
	        // event can filter on the statement.
	        IIsolation isolation = new Isolation(sqlIdStatistic, IsolationType.EQUALS,
			                                        data.getValue(sqlIdStatistic)); 
	        
	        selectionManager.rowSelect(new RowSelectionEvent(selector, sessionId, detailTable, isolation, data, label, key));
	    }
	    else
	    {
	    	selectionManager.rowDeselect(selector, sessionId);
	    }
    }

    private void addSortingSupport( final GridColumn column )
    {
        // Called right after the column is created, so its index is its current position in the
        // grid and matches the slot in columnSortOrder.
        final int columnIndex = getGrid().indexOf(column);
        columnSortOrder[columnIndex] = false;
        column.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected( SelectionEvent e )
            {
                // Each click flips this column's flag first, so the first click on a fresh column
                // gives true and an UP arrow, and the second gives DOWN.
                GridColumn col = (GridColumn)e.item;
                GridColumn sortColumn = sorter.getSortColumn();
                columnSortOrder[columnIndex] = !columnSortOrder[columnIndex];
                // The flag of a column clicked earlier is kept, so returning to it flips from
                // where it was left rather than starting over.
                if (!col.equals(sortColumn))
                {
                    // Switching columns clears the arrow on the previously sorted column. With
                    // none sorted yet, the sorter starts sorting here.
                    if (sortColumn != null)
                    {
                        sortColumn.setSort(SWT.NONE);
                    }
                    else
                    {
                        setSorter(sorter);
                    }
                    sorter.setSortColumn(col);
                }
                // The arrow is set on the clicked column and refresh re-sorts the rows with the
                // sorter, which now points at that column.
                col.setSort(columnSortOrder[columnIndex] ? SWT.UP : SWT.DOWN);
              
                refresh();
            }
        });
        
        // The default sort column is recognised by its configuration object, stored as the
        // column's data; the flag is set to true, so the first header click on it turns the sort
        // to DOWN.
        if (!defaultSortedColumnSet && tableConfig.getSortColumn().equals(column.getData()))
        {
            column.setSort(SWT.UP);
            sorter.setSortColumn(column);
            setSorter(sorter);
            columnSortOrder[columnIndex] = true;
            defaultSortedColumnSet = true;
        }        
    }
    
    private void initializeContextMenu()
    {
        // The context menu holds an organize submenu, a copy action, and profile actions added
        // each time the menu opens.
        MenuManager menuManager = new MenuManager();
        final Menu menu = menuManager.createContextMenu(getGrid());
        
        final MenuManager subMenu = new MenuManager(Messages.SQLStatementExecutionGridTreeViewer_6);
        // The two organize actions are radio items; NONE starts checked to match the initial
        // organizationType.
        final Action orgByNone = new SQLExecutionGridTreeOrganizeAction(OrganizationType.NONE);
        orgByNone.setChecked(true);
        final Action orgByType = new SQLExecutionGridTreeOrganizeAction(OrganizationType.SQL_TYPE);
        subMenu.add(orgByNone);
        subMenu.add(orgByType);
        
         
        menuManager.add(subMenu);
        menuManager.add(new Separator());
        
        final Action copy = new SQLExecutionGridTreeCopyAction();        
        
        menuManager.add(copy);
        
        
        // Mouse-up records the pointer position, so a right-click sets gridPoint before the menu
        // asks which column was clicked.
        getGrid().addMouseListener(new MouseAdapter()
        {
            public void mouseUp(MouseEvent e) 
            {
                setGridPoint(e.x, e.y);
            }
        });
        
        menuManager.add(new Separator());

        menu.addMenuListener(new MenuAdapter()
        {

            public void menuShown(final MenuEvent e)
            {
                // Without a mouse-up in the grid, or right of its last column, no cell is known
                // to copy.
                GridColumn column = gridPoint == null ? null : getGrid().getColumn(gridPoint);
                if (column != null && getGrid().getSelection().length > 0)
                {
                    // Only the first selected row counts, and the column index is found by
                    // scanning the grid columns for the clicked one.
                    GridItem item = getGrid().getSelection()[0];
                    int columnIndex = 0;
                    // Finds the clicked column's index.
                    while( columnIndex < getGrid().getColumnCount() &&
                           !getGrid().getColumn(columnIndex).equals(column))
                    {
                        columnIndex++;
                    }
                    // Copy is enabled only when the clicked cell of that row shows some text.
                    copy.setEnabled(!item.getText(columnIndex).equals(""));
                    
                }
                else
                {
                    copy.setEnabled(false);
                }
                // Profile actions are added on every opening with this viewer as the selection
                // provider, so they act on the current selection.
                ProfileActionManager.getInstance().populateMenu(menuManager, SQLStatementExecutionGridTreeViewer.this);
                super.menuShown(e);
            }
        });
        
        getGrid().setMenu(menu);
        
    }
    
    private void setGridPoint(int x, int y)
    {
        gridPoint = new Point(x, y);
    }
    
    protected void doUpdateItem( Item item, Object element )
    {
        // Rows with no values, such as group rows, get their first cell spanned across all
        // columns; the zero-span check sets the span only once.
        super.doUpdateItem(item, element);
        if (!(((ISQLExecutionData)element).hasValues()))
        {
            GridItem gridItem = (GridItem)item;
            if (gridItem.getColumnSpan(0) == 0)
            {
                gridItem.setColumnSpan(0, doGetColumnCount());
            }
        }
    }
    
    protected void inputChanged(Object input,Object oldInput)
    {
        
        // Before the input is replaced, the current selection is saved, along with the expanded
        // paths when something is selected; on the first input there is nothing to save.
        if(oldInput != null)
        {
            selection = (ITreeSelection)getSelection();
            if(!selection.isEmpty())
            {
                paths = getExpandedTreePaths();
            }
        }
        super.inputChanged(input, oldInput);
        if (input != null)
        {
            if (queuedSelection != null)
            {
                
                // A queued selection outranks the saved one; the tree is expanded from the first
                // path segment down to the parent of the selected row.
                selection = createSelection((ISQLExecutionData)input, queuedSelection);
                this.setSelection(selection);
                if(!selection.isEmpty())
                {
                    TreePath path = selection.getPaths()[0];
                    expandToLevel(path.getFirstSegment(),path.getSegmentCount() - 1);
                }                
            }
            else if(selection != null)
            {
                // When the viewer lost the selection in the swap, the saved row's last segment is
                // looked up in the new input and the selection is rebuilt from it.
                if(!getSelection().equals(selection))
                {
                    selection = createSelection((ISQLExecutionData)input, (ISQLExecutionData)selection.getPaths()[0].getLastSegment());
                    this.setSelection(selection);
                    if(!selection.isEmpty())
                    {
                        TreePath path = selection.getPaths()[0];
                        expandToLevel(path.getFirstSegment(),path.getSegmentCount() - 1);
                    }    
                }
                else if(paths != null)
                {
                    // When the selection survived, only the saved expansion needs restoring.
                    setExpandedTreePaths(paths);
                }
            }
        }
        if( selection == null || selection.isEmpty())
        {
            // With no selection the tree gets a default depth: one level when flat, two when
            // statements are grouped, so the grouped statements show.
            expandToLevel(organizationType == OrganizationType.NONE ? 1 : 2);
        }
        if(selection != null)
        {
        	if( !selection.isEmpty())
        	{
	            TreePath path = selection.getPaths()[0];
	            // Scrolls the first selected path into view.
	            reveal(path);
        	}
        }
        // The queue is cleared whatever the input, so a queued selection applies to at most one
        // input change.
        queuedSelection = null;
        if (barCellRenderer != null)
        {
            // The bar renderer's maximum is updated after every input change, so bars scale to the
            // current data.
            barCellRenderer.setMaxValue(getMaxValue());
        }
    }

    public SQLExecutionColumnLabelProvider getLabelProvider( int columnIndex )
    {
        return (SQLExecutionColumnLabelProvider)super.getLabelProvider(columnIndex);
    }
    
    public IStatistic getStatistic( StatisticEnum statisticEnum )
    {
        return statisticProvider.getStatistic(statisticEnum);
    }
    
    public OrganizationType getOrganizationType()
    {
        return organizationType;
    }
    
    /**
     * Takes the largest TOTAL_TIME over the top-level subtrees, and falls back to 1.0 when there
     * is no input or no positive value, so the maximum is never 0; children at 2.5 and 7.0 give
     * 7.0, and all zeros give 1.0.
     */
    private double getMaxValue()
    {
        double maxValue = 0;
        ISQLExecutionData root = (ISQLExecutionData)getInput();
        if (root != null)
        {
            for (ISQLExecutionData child: root.getChildren())
            {
                double newValue = getMaxChildValue(child);
                if (newValue > maxValue)
                {
                    maxValue = newValue;
                }
            }
        }
        return maxValue > 0 ? maxValue : 1.0;
    }
    
    /**
     * Returns the largest TOTAL_TIME found, not a sum. A node's own TOTAL_TIME is used in place
     * of its children's, the value must be a Double, and a null node or one without values or
     * children gives 0.
     */
    private double getMaxChildValue(ISQLExecutionData executionData)
    {
        if (executionData != null)
        {
            IDataResult dataResult = executionData.getValues();
            if (dataResult != null && dataResult.getValue(StatisticEnum.TOTAL_TIME) != null)
            {
                return (Double)dataResult.getValue(StatisticEnum.TOTAL_TIME);
            }
            else if (executionData.getChildren().size() > 0)
            {
                double maxValue = 0;
                for (ISQLExecutionData child: executionData.getChildren())
                {
                    double newValue = getMaxChildValue(child);
                    if (newValue > maxValue)
                    {
                        maxValue = newValue;
                    }                    
                }
                return maxValue;
            }
        }
        
        return 0;
    }
    
    private ITreeSelection createSelection(ISQLExecutionData newInput, ISQLExecutionData oldSelected)
    {
        // The path runs from a top-level child down to the match, built by walking parent links up
        // to the new input, which is itself left out.
        ISQLExecutionData found = findValue(newInput, oldSelected); 
        
        if (found != null)
        {
            LinkedList<Object> segmentsList = new LinkedList<Object>();
            
            // The match's parent chain must lead to newInput; a match on the root itself yields a
            // path with no segments.
            while(found != newInput)
            {   
                segmentsList.add(0, found);
                found = found.getParent();
            }
            // The returned selection uses the element comparer, so it compares equal to viewer
            // selections whose rows are equal but are different objects.
            return new TreeSelection(new TreePath(segmentsList.toArray()), elementComparer);
        }
        
        return TreeSelection.EMPTY;
    }
    
    /**
     * Searches depth-first, parents before children, and returns the first row the comparer
     * equates with the value, or null.
     */
    private ISQLExecutionData findValue(ISQLExecutionData input, ISQLExecutionData value)
    {
        
        if(elementComparer.equalsExecutionData(input, value))
            return input;
        else if(input.hasChildren())
        {
            for(ISQLExecutionData data : input.getChildren())
            {
                ISQLExecutionData found = findValue(data, value);
                
                if(found != null)
                    return found;
            }
        }
        return null;
    }
    
    public void deselect()
    {
        // Clearing the saved selection and paths stops the next inputChanged from restoring them.
        paths = null;	
        selection = null;
        
        // Make sure the grid isn't disposing
        if(!getGrid().isDisposed())
        {
            getGrid().deselectAll();
        }
    }

    /**
     * Without an input the statement is queued for the next inputChanged; otherwise it is selected
     * now, its parents are expanded and it is scrolled into view.
     */
    public void setSelection(ISQLExecutionData selectionData)
    {
        ISQLExecutionData input = (ISQLExecutionData)getInput();
        if (input == null)
        {
            queuedSelection = selectionData;
        }
        else
        {
            selection = createSelection(input, selectionData);
            // Calls the viewer's own setSelection with the built tree selection, not this method
            // again.
            this.setSelection(selection);
            if(!selection.isEmpty())
            {
                TreePath path = selection.getPaths()[0];
                expandToLevel(path.getFirstSegment(),path.getSegmentCount() - 1);
                reveal(path);
            } 
        }
    }
    
    public ProfilingDataInfo getTabSelection()
    {
        // Every selected element is cast to IValuedData, so the tree may only contain such
        // elements.
        List<?> selectedElements = ((TreeSelection)getSelection()).toList();
        
        List<IValuedData> list = new ArrayList<IValuedData>();
        
        for (Object item : selectedElements) 
        {
            list.add( (IValuedData) item);
        }                
        
        // The selected elements are passed to profile actions along with the session id, as an
        // array in selection order.
        return new ProfilingDataInfo(sessionId, list.toArray(new IValuedData[list.size()]), null);
    }
    
    /**
     * Radio action that regroups the current tree in place and then re-sets the same root, so
     * inputChanged runs again and keeps the selection.
     */
    private class SQLExecutionGridTreeOrganizeAction extends Action
    {
        private OrganizationType type;
        public SQLExecutionGridTreeOrganizeAction(OrganizationType type)
        {
            super(type == OrganizationType.NONE
                    ? Messages.SQLStatementExecutionGridTreeViewer_7
                    : Messages.SQLStatementExecutionGridTreeViewer_8, AS_RADIO_BUTTON);
       
            this.type = type;
        }
            
        public void run()
        {
            // Choosing the type already active does nothing, which avoids a needless rebuild.
            if (organizationType != type)
            {
                ISQLExecutionData root = (ISQLExecutionData)getInput();
                OrganizeStatements.organizeBy(type, root);
                organizationType = type;
                // The old input equals the new one here and is not null, so inputChanged saves and
                // restores the selection across the regrouping.
                setInput(root);
            }
        }
        
    }
    
    /**
     * Copies the clicked cell; for a leaf row's SQL text column it fetches the statement's full
     * text, formats it and copies that instead.
     */
    private class SQLExecutionGridTreeCopyAction extends Action
    {
        private Clipboard clipboard;
        
        public SQLExecutionGridTreeCopyAction()
        {
            super(Messages.SQLStatementExecutionGridTreeViewer_11,
            		ETIconManager.getPluginImageDescriptor(ETSharedImageEnum.COPY));

        }
        
        public void run()
        {
            // The column comes from the last mouse-up position, and the copy targets the first
            // selected row.
            final GridColumn column = getGrid().getColumn(gridPoint);
            if (getGrid().getSelection().length > 0)
            {
                final GridItem item = getGrid().getSelection()[0];
                int columnIndex = 0;
                while( columnIndex < getGrid().getColumnCount() &&
                       !getGrid().getColumn(columnIndex).equals(column))
                {
                    columnIndex++;
                }
                
                // The clipboard is created on first use and disposed together with the grid, so
                // one instance serves all later copies.
                if (clipboard == null)
                {
                    clipboard = new Clipboard(Display.getCurrent());
                    getGrid().addDisposeListener(new DisposeListener()
                    {
                        
                        public void widgetDisposed( DisposeEvent e )
                        {
                            clipboard.dispose();
                            
                        }
                    });
                    
                }
                // The clicked column's configuration decides whether the SQL text path or the
                // plain cell text path is taken.
                StatisticEnum stat = ((IColumnConfiguration)column.getData()).getMainStatistic();
                
                if ( stat == StatisticEnum.SQL_TEXT &&
                     ! item.hasChildren())
                {
                    
                    EnumServerType serverType = statisticProvider.getServerType();
                    // Same id rule as handleSelection: SQL_ID for SQL Server and Oracle,
                    // SQL_HASH_VALUE otherwise.
                    final StatisticEnum sqlStat =  serverType == EnumServerType.SQLSERVER
                                                   || serverType == EnumServerType.ORACLE
                                                   ? StatisticEnum.SQL_ID
                                                   : StatisticEnum.SQL_HASH_VALUE;
                    
                    final String sqlId = ((IValuedData)item.getData()).getValue(sqlStat).toString();
                    
                    final ISessionManager manager = SQLFocusCorePlugin.getDefault().getSessionManager(sessionId);
                    
                    
                    
                    IDataModelReceiver receiver = new IDataModelReceiver()
                    {
                        
                        public void receive( IDataModel dataModel )
                        {
                            // Only the first result is used, and an empty result copies nothing.
                            Iterator<IDataResult> iterator = dataModel.getResults().iterator();
                            
                            if (iterator.hasNext())
                            {
                                ISessionMetadata metadata = manager.getSession().getMetadata();
                                String text = iterator.next().getValue(StatisticEnum.SQL_TEXT).toString();
                                ServerIdentifier identifier = new ServerIdentifier("", metadata.getServerType(), metadata.getServerVersion()); //$NON-NLS-1$
                                
                                // The formatter is chosen from the session's server type and
                                // version, so the SQL is formatted for that server's dialect.
                                EnumParserVersion version = ETParserVersionSupport.getParserVersion(identifier);
                                SQLFormatter formatter = SQLFormatterFactory.create(version, SQLFormatOptions.getDefaultSettings());
                                try
                                {
                                    text = (String)formatter.format(text).getFormattedObject();
                                }
                                catch (IOException e)
                                {
                                    // If formatting fails, the unformatted text is still copied.
                                    e.printStackTrace();
                                }
                                final String formattedText = text;
                                // The clipboard is written in an asyncExec runnable, so the write
                                // happens on the UI thread whatever thread delivers the data
                                // model.
                                Display.getDefault().asyncExec(new Runnable()
                                {
                                    public void run() {
                                         clipboard.setContents(new Object[] {formattedText},
                                                 new Transfer[] { TextTransfer.getInstance()});
                                    }
                                });
                            }
                           
                        }               
                    };
                    // The request is isolated on the statement id and sent through the session
                    // manager; the text reaches the clipboard later, when the receiver is called.
                    DataRequest request = new DataRequest(receiver, false, DataRequestEnum.SQL_TEXT_UTIL);
                    request.addIsolation(new Isolation(sqlStat, IsolationType.EQUALS, sqlId));
                    
                    manager.dispatchDataRequest(request);
                }
                else
                {
                    // Other columns, and SQL text on group rows, copy the cell's text exactly as
                    // the grid shows it.
                    clipboard.setContents(new Object[] {item.getText(columnIndex)},
                                                        new Transfer[] { TextTransfer.getInstance()});
                }
            }
        }
    }

}
