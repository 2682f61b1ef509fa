/*
 * Builds a Nebula grid table for a profiling tab and keeps it in step with the data models that
 * arrive from the session. createContent must run before the other methods. It adds an optional
 * bold title and the grid viewer, and creates one column for each configured statistic that fits
 * the session's server mode. It also installs a sorter, a content provider, a key-based element
 * comparer and a context menu. Data enters through receive or clearData and reaches updateContent,
 * which swaps the viewer input on the UI thread and saves or reapplies the selection. Selection
 * listeners are attached once and routed to the overridable handleGridSelection, while the last
 * mouse-up point in gridPoint lets the menu and the copy action find the clicked column.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.configuration.ServerMode;
import com.lanronia.sqlfocus.core.datamodeling.DataRequest;
import com.lanronia.sqlfocus.core.datamodeling.IDataModel;
import com.lanronia.sqlfocus.core.datamodeling.IDataResult;
import com.lanronia.sqlfocus.core.datamodeling.IValuedData;
import com.lanronia.sqlfocus.core.session.ISession;
import com.lanronia.sqlfocus.core.sessionmanager.ISessionManager;
import com.lanronia.sqlfocus.core.statistic.DataType;
import com.lanronia.sqlfocus.core.statistic.IIsolation;
import com.lanronia.sqlfocus.core.statistic.IStatistic;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.ui.FocusUIUtils;
import com.lanronia.sqlfocus.ui.actions.ProfileActionManager;
import com.lanronia.sqlfocus.ui.actions.ProfilingDataInfo;
import com.lanronia.sqlfocus.ui.profileeditor.selection.ISelectionManager;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IColumnConfiguration;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IDataTableConfiguration;
import com.lanronia.talon.epl.nebula.grid.viewer.CustomGridTableViewer;
import com.lanronia.talon.epl.nebula.grid.viewer.GridViewerConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.jface.gridviewer.GridViewerColumn;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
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
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.themes.ColorUtil;

public abstract class AbstractGridDataTable extends AbstractDataTable
{
    /**
     * Guards enableGridSelectionListener so the listeners are attached only once per table.
     */
    private boolean selectionListenerActivated;
    protected Composite parent;
    protected CustomGridTableViewer gridTableViewer;
    /**
     * Selection kept across input swaps by updateContent; setSelection sets it and deselect clears
     * it.
     */
    protected ISelection selection;
    /**
     * Last mouse-up position in grid coordinates; it stays null until the first mouse-up in the
     * grid.
     */
    private Point gridPoint;
    /**
     * Optional renderer whose scale is reset to getMaxValue after each new input; it is assigned
     * outside this class.
     */
    protected AbstractDisposableCellRenderer activityRender;

    public AbstractGridDataTable(Composite parent, IDataTableConfiguration tableConfig,
                                 ISelectionManager selectionManager, String sessionId,
                                 boolean detailTab)
    {
        super(parent, tableConfig, selectionManager, sessionId, detailTab);
    }

    @Override
    public void createContent()
    {
        // If label specified is not null, create a label at the top of the
        // table
        if (tableConfig.getLabel() != null)
        {
            Label label = new Label(container, SWT.CENTER);
            label.setBackground(container.getBackground());
            label.setText(tableConfig.getLabel());
            FontData fontData = label.getFont().getFontData()[0];
            fontData.setStyle(SWT.BOLD);
            // A separate Font is allocated for the bold style; the dispose listener below frees it
            // together with the label.
            final Font font = new Font(label.getDisplay(), fontData);
            label.setFont(font);
            label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

            label.addDisposeListener(new DisposeListener()
            {
                @Override
                public void widgetDisposed(DisposeEvent e)
                {
                    font.dispose();
                }
            });
        }
        // Create a default parent for the table
        parent = new Composite(container, SWT.NONE);
        parent.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        configureLayout();
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Preferred height of 200 pixels; the fill and grab flags still let the table grow with
        // the container.
        gd.heightHint = 200;
        parent.setLayoutData(gd);
        // Create the grid viewer
        gridTableViewer =
                new CustomGridTableViewer(parent,
                      SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
        Grid grid = gridTableViewer.getGrid();
        grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        grid.setHeaderVisible(true);
        // Add sorter
        gridTableViewer.setSorter(new TableTabSorter(statisticProvider, tableConfig.getStatistics()
                                                                                   .size()));
        // The session's server mode, read once, decides which configured columns appear.
        ServerMode mode =
                SQLFocusCorePlugin.getDefault().getSessionManager(sessionId).getSession()
                                               .getMetadata().getServerMode();
        // Create the columns
        for (IColumnConfiguration colConfig : tableConfig.getColumns())
        {
            IStatistic statistic = statisticProvider.getStatistic(colConfig.getMainStatistic());

            // Statistics bound to a different server mode are skipped, so grid column indexes can
            // differ from positions in the configured column list.
            if (statistic.getServerMode() != null && statistic.getServerMode() != mode)
            {
                continue;
            }

            GridColumn column = new DisposableGridColumn(grid, colConfig.isExpandable(), SWT.NONE);
            column.setText(colConfig.getHeaderText());
            column.setWidth(colConfig.getWeight());
            // Storing the column configuration as widget data lets addSortingSupport compare it
            // with the configured sort column.
            column.setData(colConfig);

            // Numeric, float, big-integer and interval statistics are right-aligned; other types
            // keep the default alignment.
            if (statistic.getType() == DataType.NUMBER || statistic.getType() == DataType.FLOAT
                      || statistic.getType() == DataType.BIGINT
                      || statistic.getType() == DataType.INTERVAL)
            {
                column.setAlignment(SWT.RIGHT);
            }
            // Sorting support
            addSortingSupport(column);
            // Column label provider
            createViewerColumn(column, colConfig);
        }

        // Viewer configuration
        configureViewer();
        // content provider
        gridTableViewer.setContentProvider(new GridDataTableContentProvider());
        // The viewer matches elements with a comparer built from the key statistic, which matters
        // when updateContent reapplies a selection saved from an earlier data model.
        gridTableViewer.setComparer(new GridDataTableElementComparer(tableConfig.getKeyStatistic()));

        createContextMenu();
    }

    /**
     * The menu holds a copy action and a separator, and ProfileActionManager adds more entries
     * each time it opens.
     */
    private void createContextMenu()
    {
        final Grid grid = gridTableViewer.getGrid();
        final MenuManager menuManager = new MenuManager();
        // Records the mouse-up position before the menu appears, so menuShown and the copy action
        // can find the column under the click.
        grid.addMouseListener(new MouseAdapter()
        {
            public void mouseUp(MouseEvent e)
            {
                setGridPoint(e.x, e.y);
            }
        });
        Menu menu = menuManager.createContextMenu(grid);
        // One copy action instance is reused for every opening of the menu; only its enabled state
        // changes.
        final Action copy = new GridDataTableCopyAction();

        menuManager.add(copy);
        menuManager.add(new Separator());
        menu.addMenuListener(new MenuAdapter()
        {
            @Override
            public void menuShown(MenuEvent e)
            {
                // Locates the clicked column's index by scanning the grid columns. Without a
                // mouse-up in the grid, or right of its last column, no cell is known to copy.
                GridColumn column = gridPoint == null ? null : gridTableViewer.getGrid().getColumn(gridPoint);
                // Copy is enabled only when a column was hit, a row is selected and that row's
                // text in the column is non-empty.
                if (column != null && gridTableViewer.getGrid().getSelection().length > 0)
                {
                    GridItem gridItem = gridTableViewer.getGrid().getSelection()[0];
                    int columnIndex = 0;
                    for (; columnIndex < gridTableViewer.getGrid().getColumnCount(); columnIndex++)
                    {
                        if (gridTableViewer.getGrid().getColumn(columnIndex).equals(column))
                            break;
                    }
                    // Example: with columns A, B and C and the click over C, the loop stops at
                    // index 2, and the first selected row's text at index 2 decides the enabled
                    // state.
                    copy.setEnabled(!gridItem.getText(columnIndex).equals(""));
                }
                else
                {
                    copy.setEnabled(false);
                }
                // The remaining entries come from ProfileActionManager on every opening, with this
                // table passed as their source.
                ProfileActionManager.getInstance().populateMenu(menuManager,
                                                                AbstractGridDataTable.this);
                super.menuShown(e);
            }
        });

        grid.setMenu(menu);
    }

    private void setGridPoint(int x, int y)
    {
        gridPoint = new Point(x, y);
    }

    /**
     * A layout with zero margins lets the grid fill the composite edge to edge; subclasses may
     * override it.
     */
    protected void configureLayout()
    {
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        parent.setLayout(gridLayout);
    }

    /**
     * Wraps the grid column in a JFace viewer column so that configureColumn can attach a label
     * provider.
     */
    private void createViewerColumn(GridColumn column, IColumnConfiguration colConfig)
    {
        GridViewerColumn viewerColumn = new GridViewerColumn(gridTableViewer, column);
        configureColumn(column, colConfig, viewerColumn);
    }

    /**
     * The default label provider is built from the column configuration and the statistic
     * provider; subclasses override this to attach other providers.
     */
    protected void configureColumn(GridColumn column, IColumnConfiguration colConfig,
                                   GridViewerColumn viewerColumn)
    {
        DefaultGridTableColumnLabelProvider labelProvider =
                new DefaultGridTableColumnLabelProvider(colConfig, statisticProvider);
        viewerColumn.setLabelProvider(labelProvider);
    }


    /**
     * Header colours are blended from form colours: the background takes 15 percent of the form
     * border colour and 85 percent white, the hover colour 10 percent toolbar background and the
     * pressed colour 96 percent toolbar background against black.
     */
    private void configureViewer()
    {
        FormColors formColors = FocusUIUtils.getAndRegisterFormColorsConsumer();
        Display display = Display.getDefault();
        RGB formColorBGRGB = formColors.getColor(IFormColors.TB_BG).getRGB();
        RGB formColorBorderRGB = formColors.getColor(IFormColors.BORDER).getRGB();
        RGB whiteRGB = display.getSystemColor(SWT.COLOR_WHITE).getRGB();
        RGB blackRGB = display.getSystemColor(SWT.COLOR_BLACK).getRGB();
        GridViewerConfiguration viewerConfiguration = new GridViewerConfiguration();
        viewerConfiguration.setHeaderBackgroundColor(getCachedColor(ColorUtil.blend(formColorBorderRGB,
                                                                                    whiteRGB, 15)));
        viewerConfiguration.setHeaderHoverColor(getCachedColor(ColorUtil.blend(formColorBGRGB,
                                                                               whiteRGB, 10)));
        viewerConfiguration.setHeaderMouseDownColor(getCachedColor(ColorUtil.blend(formColorBGRGB,
                                                                                   blackRGB, 96)));
        gridTableViewer.configure(viewerConfiguration);
        // Counts this form colour registration in the inherited colorConsumers tally.
        colorConsumers++;
    }

    /**
     * Clicking the header sets this column as the sort column and refreshes the viewer; the column
     * also becomes the initial sort column when it matches the configured one.
     */
    private void addSortingSupport(GridColumn column)
    {
        // The index is captured once, right after the column has been added to the grid, and each
        // click reuses it.
        final int columnIndex = gridTableViewer.getGrid().indexOf(column);
        column.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                GridColumn column = (GridColumn) e.item;
                ((TableTabSorter) gridTableViewer.getSorter()).setSortColumn(column, columnIndex);
                gridTableViewer.refresh();
            }
        });
        // Check if this is the one that drives sorting
        boolean defaultSortColumnNotSet =
                ((TableTabSorter) gridTableViewer.getSorter()).getSortColumn() == null
                          && tableConfig.getSortColumn() != null
                          && tableConfig.getSortColumn().equals(column.getData());
        if (defaultSortColumnNotSet)
        {
            ((TableTabSorter) gridTableViewer.getSorter()).setSortColumn(column, columnIndex);
        }
    }

    /**
     * Detail tables react to double-clicks, other tables to mouse-down and the up and down arrow
     * keys; every path ends in handleGridSelection.
     */
    protected void enableGridSelectionListener()
    {
        if (!selectionListenerActivated)
        {
            if (isDetailTable())
            { // Add a double click listener
                IDoubleClickListener listener = new IDoubleClickListener()
                {
                    @Override
                    public void doubleClick(DoubleClickEvent event)
                    {
                        final Object data =
                                ((StructuredSelection) event.getSelection()).getFirstElement();
                        if (data != null)
                        {
                            // asyncExec defers the handling until after the double-click event
                            // returns; the key passed is 0.
                            Display.getDefault().asyncExec(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    handleGridSelection((IDataResult) data, 0);
                                }
                            });
                        }
                    }
                };
                gridTableViewer.addDoubleClickListener(listener);
            }
            else
            { // Add a selection listener
                gridTableViewer.getGrid().addMouseListener(new MouseAdapter()
                {
                    @Override
                    public void mouseDown(MouseEvent event)
                    {
                        // Only rows whose data is an IDataResult are passed on, with the mouse
                        // button number as the key.
                        if (event.widget instanceof Grid
                                  && ((Grid) event.widget).getFocusItem() != null
                                  && ((Grid) event.widget).getFocusItem().getData() instanceof IDataResult)
                        {
                            handleGridSelection((IDataResult) ((Grid) event.widget).getFocusItem()
                                                                                   .getData(), event.button);
                        }
                    }
                });
                gridTableViewer.getGrid().addKeyListener(new KeyAdapter()
                {
                    @Override
                    public void keyPressed(KeyEvent event)
                    {
                        // Only the up and down arrows trigger handling, and SWT.ARROW_UP or
                        // SWT.ARROW_DOWN is passed as the key.
                        if (event.widget instanceof Grid
                                  && ((Grid) event.widget).getFocusItem() != null
                                  && ((Grid) event.widget).getFocusItem().getData() instanceof IDataResult
                                  && (event.keyCode == SWT.ARROW_DOWN || event.keyCode == SWT.ARROW_UP))
                        {
                            handleGridSelection((IDataResult) ((Grid) event.widget).getFocusItem()
                                                                                   .getData(), event.keyCode);
                        }
                    }

                });
            }
            selectionListenerActivated = true;
        }
    }

    /**
     * Empty hook for subclasses; key is 0 for a double-click, the mouse button for a click, or the
     * arrow key code.
     */
    protected void handleGridSelection(IDataResult data, int key)
    {}

    @Override
    public void clearData()
    {
        // A null model empties the viewer, and updateContent saves the current selection for the
        // next model.
        updateContent(null);
    }

    /**
     * Returns without updating if the session manager is gone, or if a partial model arrives after
     * the session has completed.
     */
    public synchronized void receive(final IDataModel dataModel)
    {
        ISessionManager sessionManager =
                SQLFocusCorePlugin.getDefault().getSessionManager(sessionId);
        if (sessionManager == null)
        {
            return;
        }
        ISession session = sessionManager.getSession();
        if (dataModel.isPartial() && session.isCompleted())
        {
            return;
        }
        updateContent(dataModel);
    }

    /**
     * asyncExec lets this be called from any thread; the update runs later on the UI thread and is
     * skipped if the grid was disposed in the meantime.
     */
    protected void updateContent(final IDataModel dataModel)
    {
        // Asynchronous call to update context
        Display.getDefault().asyncExec(new Runnable()
        {
            @Override
            public void run()
            {
                if (gridTableViewer.getControl().isDisposed())
                {
                    return;
                }
                // Example: model A is shown with row R selected, then clearData saves R and
                // empties the grid. Model B then finds no input, keeps R, and selects and reveals
                // R after setInput. Replacing A with B directly drops the saved selection instead.
                if (gridTableViewer.getInput() != null)
                {
                    // In case of null content keep previous
                    // selection details
                    if (dataModel == null)
                    {
                        selection = gridTableViewer.getSelection();
                    }
                    else
                    {
                        selection = null;
                    }
                }
                gridTableViewer.setInput(dataModel);
                // Update the maximum cell value 
                if (activityRender != null)
                {
                    // The renderer's scale is computed from the input that was just set.
                    activityRender.setMaxValue(getMaxValue());
                }
                if (dataModel != null && selection != null && !selection.isEmpty())
                {
                    gridTableViewer.setSelection(selection);
                    gridTableViewer.reveal(((StructuredSelection) selection).getFirstElement());
                }
            }
        });
    }

    /**
     * Statistic that getMaxValue scans; subclasses that use an activity renderer return their own.
     */
    protected StatisticEnum getMaxValueStat()
    {
        return null;
    }

    /**
     * Reads each result's value of getMaxValueStat as a Double for FLOAT statistics and as a Long
     * otherwise, and keeps the largest. With no input or no positive value it returns 1.0
     * (all-zero rows give 1.0), so the result is always positive.
     */
    protected double getMaxValue()
    {
        double maxValue = 0;
        IDataModel root = (IDataModel) gridTableViewer.getInput();
        if (root != null)
        {
            IStatistic statistic = statisticProvider.getStatistic(getMaxValueStat());
            for (IDataResult result : root.getResults())
            {
                double newValue;
                if (statistic.getType().equals(DataType.FLOAT))
                {
                    newValue = (Double) result.getValue(getMaxValueStat());
                }
                else
                {
                    newValue = (Long) result.getValue(getMaxValueStat());
                }
                if (newValue > maxValue)
                {
                    maxValue = newValue;
                }
            }
        }
        return maxValue > 0 ? maxValue : 1.0;
    }

    /**
     * One request carries the table's configured isolations followed by any the caller passes,
     * with this table as its source; a null list adds nothing.
     */
    @Override
    public void internalDataRequest(List<IIsolation> isolations, boolean partial)
    {
        DataRequest request =
                new DataRequest(this, partial, getConfiguration().getDataRequestType());
        for (IIsolation isolation : tableConfig.getIsolations())
        {
            request.addIsolation(isolation);
        }
        if (isolations != null)
        {
            for (IIsolation isolation : isolations)
            {
                request.addIsolation(isolation);
            }
        }
        ISessionManager sessionManager =
                SQLFocusCorePlugin.getDefault().getSessionManager(sessionId);
        sessionManager.dispatchDataRequest(request);
    }

    @Override
    public void deselect()
    {
        // The saved selection is cleared as well, so updateContent will not reapply it.
        if (!gridTableViewer.getGrid().isDisposed())
        {
            gridTableViewer.getGrid().deselectAll();
            selection = null;
        }
    }

    @Override
    public void setSelection(Object selectionData)
    {
        // The selection is also kept in the field, which updateContent may reapply to later data.
        selection = new StructuredSelection(selectionData);
        gridTableViewer.setSelection(selection);
        gridTableViewer.reveal(selectionData);
    }

    @Override
    public ProfilingDataInfo getTabSelection()
    {
        // Each selected row's data is cast to IValuedData. The server mode is added as the extra
        // parameter only for Oracle at version 11.0 or later, and is null otherwise.
        GridItem[] items = gridTableViewer.getGrid().getSelection();
        List<IValuedData> list = new ArrayList<>();
        for (GridItem item : items)
        {
            list.add((IValuedData) item.getData());
        }
        
        Object param = null;
        if (statisticProvider.getServerType() == EnumServerType.ORACLE &&
                statisticProvider.getMinimumVersion().compareTo(ServerVersion.V11_0) >= 0)
        {
            ISession session = SQLFocusCorePlugin.getDefault().getSessionManager(sessionId).getSession();
            param = session.getMetadata().getServerMode();
        }
        
        return new ProfilingDataInfo(sessionId,
                                  list.toArray(new IValuedData[list.size()]), param);
    }

    /**
     * Copies the cell text at the last mouse-up column in the first selected row to the clipboard
     * as plain text.
     */
    private class GridDataTableCopyAction extends Action
    {
        private Clipboard clipboard;
        private Grid grid;

        public GridDataTableCopyAction()
        {
            super(Messages.AbstractGridDataTable_0);

            grid = gridTableViewer.getGrid();
        }

        @Override
        public void run()
        {
            GridColumn column = grid.getColumn(gridPoint);
            if (grid.getSelection().length > 0)
            {
                GridItem gridItem = grid.getSelection()[0];
                int columnIndex = 0;
                for (; columnIndex < grid.getColumnCount(); columnIndex++)
                {
                    if (grid.getColumn(columnIndex).equals(column))
                        break;
                }

                // The clipboard is created on the first copy and disposed with the grid, so one
                // instance serves all later copies.
                if (clipboard == null)
                {
                    clipboard = new Clipboard(Display.getCurrent());

                    grid.addDisposeListener(new DisposeListener()
                    {
                        public void widgetDisposed(DisposeEvent e)
                        {
                            clipboard.dispose();
                        }
                    });
                }

                clipboard.setContents(new Object[] { gridItem.getText(columnIndex) },
                                      new Transfer[] { TextTransfer.getInstance() });
            }
        }
    }
}
