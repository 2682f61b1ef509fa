/*
 * Base for grid column label providers that hold a column configuration, which callers read
 * through getColumnConfig.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs;

import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IColumnConfiguration;

import org.eclipse.nebula.jface.gridviewer.GridColumnLabelProvider;

public abstract class AbstractGridTableColumnLabelProvider extends GridColumnLabelProvider
{
    protected IColumnConfiguration fColumnConfig;

    public IColumnConfiguration getColumnConfig()
    {
        return fColumnConfig;
    }
}
