package com.lanronia.sqlfocus.ui.actions;

/**
 * Define a provider of selection on profiling data result tab.
 * 
 */
public interface IProfilingDataSelectionProvider {

    /**
     * Return the current tab data selection.
     * 
     * @return the current tab data selection.
     */
    ProfilingDataInfo getTabSelection();

}
