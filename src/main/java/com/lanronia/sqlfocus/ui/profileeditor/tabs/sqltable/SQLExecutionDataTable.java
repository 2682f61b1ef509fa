/*
 * Data table for the SQL execution tab: it builds a white panel with an optional bold caption and
 * a statement tree viewer, asks the session manager for data and shows the results it gets back.
 * internalDataRequest sends a request naming this table, optionally filtered by isolations;
 * receive later turns the returned rows into a model on the calling thread and hands it to the
 * viewer on the display thread. Selection calls pass straight to the viewer, and the server type
 * at content creation picks the viewer class.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.datamodeling.DataRequest;
import com.lanronia.sqlfocus.core.datamodeling.IDataModel;
import com.lanronia.sqlfocus.core.session.ISession;
import com.lanronia.sqlfocus.core.sessionmanager.ISessionManager;
import com.lanronia.sqlfocus.core.statistic.IIsolation;
import com.lanronia.sqlfocus.ui.FocusUIUtils;
import com.lanronia.sqlfocus.ui.HelpContextIds;
import com.lanronia.sqlfocus.ui.profileeditor.selection.ISelectionManager;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.AbstractDataTable;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IDataTableConfiguration;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable.model.ISQLExecutionData;
import com.lanronia.talon.epl.nebula.grid.viewer.GridViewerConfiguration;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.themes.ColorUtil;

public class SQLExecutionDataTable extends AbstractDataTable {

    private SQLStatementExecutionGridTreeViewer sqlTree;
    /**
     * Initialized after the superclass constructor returns, so it gets statisticProvider as that
     * constructor left it.
     */
    private SQLExecutionTabModelProvider modelProvider = new SQLExecutionTabModelProvider(statisticProvider);

    public SQLExecutionDataTable(Composite parent, IDataTableConfiguration tableConfig,
            ISelectionManager selectionManager, String sessionId, boolean detailTab) {
        super(parent, tableConfig, selectionManager, sessionId, detailTab);
    }

    @Override
    public void createContent() {
        Composite comp = new Composite(container, SWT.NONE);
        comp.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        comp.setLayout(gridLayout);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Size hints of 400 by 200 pixels; the layout data still fills and grabs spare space.
        gd.heightHint = 200;
        gd.widthHint = 400;
        comp.setLayoutData(gd);
        if (tableConfig.getLabel() != null) {
            Label label = new Label(comp, SWT.CENTER);
            label.setBackground(comp.getBackground());
            label.setText(tableConfig.getLabel());
            // Takes the first font data entry of the label's font and derives a bold version from
            // it.
            FontData fontData = label.getFont().getFontData()[0];
            fontData.setStyle(SWT.BOLD);
            final Font f = new Font(label.getDisplay(), fontData);
            label.setFont(f);
            GridData labelGd = new GridData(SWT.FILL, SWT.FILL, true, false);
            label.setLayoutData(labelGd);
            // The bold font is created here, so it is disposed together with the label.
            label.addDisposeListener(new DisposeListener() {

                @Override
                public void widgetDisposed(DisposeEvent e) {
                    f.dispose();
                }

            });
        }
        
        // The Oracle viewer also isolates the bind variable table when a row is selected.
        if (statisticProvider.getServerType() == EnumServerType.ORACLE) {
            sqlTree = new OracleSQLStatementExecutionGridTreeViewer(comp, this, tableConfig, selectionManager, sessionId, detailTable);
        } else {
            sqlTree = new SQLStatementExecutionGridTreeViewer(comp, this, tableConfig, selectionManager, sessionId, detailTable);
        }
        
        configureViewer();
        
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getContainer(), HelpContextIds.PROFILER_SQL_TAB);
    }
    
    private void configureViewer() {
        // Registers this table as a form colors consumer; colorConsumers is raised by one at the
        // end to match.
        FormColors formColors = FocusUIUtils.getAndRegisterFormColorsConsumer();
        Display display = Display.getDefault();

        RGB formColorBGRGB = formColors.getColor(IFormColors.TB_BG).getRGB();
        RGB formColorBorderRGB = formColors.getColor(IFormColors.BORDER).getRGB();
        RGB whiteRGB = display.getSystemColor(SWT.COLOR_WHITE).getRGB();
        RGB blackRGB = display.getSystemColor(SWT.COLOR_BLACK).getRGB();

        GridViewerConfiguration viewerConfiguration = new GridViewerConfiguration();
        // ColorUtil.blend takes the percentage of the first color: the header background is 15%
        // border color and 85% white, hover is 10% toolbar background and 90% white, and the
        // pressed state 96% toolbar background and 4% black.
        viewerConfiguration.setHeaderBackgroundColor(getCachedColor(ColorUtil.blend(formColorBorderRGB, whiteRGB, 15)));
        viewerConfiguration.setHeaderHoverColor(getCachedColor(ColorUtil.blend(formColorBGRGB, whiteRGB, 10)));
        viewerConfiguration.setHeaderMouseDownColor(getCachedColor(ColorUtil.blend(formColorBGRGB, blackRGB, 96)));

        sqlTree.configure(viewerConfiguration);
        ++colorConsumers;
    }

    @Override
    public void clearData() {
        // A disposed grid is left as it is rather than given new input.
        if (!sqlTree.getControl().isDisposed()) {
            sqlTree.setInput(null);
        }
    }

    /**
     * Synchronized so concurrent deliveries build and organize their models one at a time.
     */
    public synchronized void receive(IDataModel dataModel) {
        ISessionManager sessionManager = SQLFocusCorePlugin.getDefault().getSessionManager(sessionId);
        if (sessionManager == null) {
            return;
        }
        ISession session = sessionManager.getSession();
        // A partial result that arrives after the session has completed is dropped.
        if (dataModel.isPartial() && session.isCompleted()) {
            return;
        }
        if(!sqlTree.getControl().isDisposed()) {
            // The model is built and organized on the calling thread; only setInput runs on the
            // display thread.
            final ISQLExecutionData model = modelProvider.getModel(dataModel.getResults());
            // Only the "None" organization is applied here; other organizations keep the model as it is
            final ISQLExecutionData result = sqlTree.getOrganizationType() == OrganizeStatements.OrganizationType.NONE ? OrganizeStatements.organizeBy(sqlTree.getOrganizationType(), model) : model;
            // asyncExec queues the update without waiting, and the grid may be disposed by the
            // time it runs, hence the second check.
            Display.getDefault().asyncExec(new Runnable(){
                public void run() {
                    if(result != null && !sqlTree.getControl().isDisposed()) {
                        sqlTree.setInput(result);
                    }
                }
            });
        }
    }

    public void internalDataRequest(List<IIsolation> isolations, boolean partial) {
        // The request names this table as its source and takes its partial flag from the argument
        // and its type from the table configuration.
        DataRequest dataRequest = new DataRequest(this, partial, getConfiguration().getDataRequestType());
        // With null isolations the request goes out unfiltered.
        if (isolations != null) {
            for (IIsolation isolation : isolations) {
                dataRequest.addIsolation(isolation);
            }
        }
        ISessionManager sessionManager = SQLFocusCorePlugin.getDefault().getSessionManager(sessionId);
        // As in receive, a session that is gone gets no request.
        if (sessionManager != null) {
            sessionManager.dispatchDataRequest(dataRequest);
        }
    }

    @Override
    public void deselect() {
        sqlTree.deselect();
    }

    @Override
    public void setSelection(Object selectionData) {
        // The selection data must be an ISQLExecutionData row; any other type fails the cast.
        sqlTree.setSelection((ISQLExecutionData) selectionData);
    }
}
