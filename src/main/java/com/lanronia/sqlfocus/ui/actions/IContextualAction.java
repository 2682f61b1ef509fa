package com.lanronia.sqlfocus.ui.actions;

import org.eclipse.jface.action.IAction;

/**
 * Define an interface use in profiling data screens to add action on an IProfileingData.
 * 
 */
public interface IContextualAction extends IAction {

    /**
     * Return true is the action can be applied on the data.
     * 
     * @param data
     *            the data to check
     * @return true is the action can be applied on the data
     */
    boolean isApplicable(ProfilingDataInfo data);

    /**
     * Set the profiling data of the action.
     * 
     * @param dataInfo
     *            the profiling data
     */
    void setProfilingDataInfo(ProfilingDataInfo dataInfo);

}
