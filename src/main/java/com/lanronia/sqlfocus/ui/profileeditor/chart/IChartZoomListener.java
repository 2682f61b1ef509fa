package com.lanronia.sqlfocus.ui.profileeditor.chart;

/**
 * Told the current zoom state after each chart data refresh in ScrollableBarChart. The state may
 * be null when the chart has no plot.
 */
public interface IChartZoomListener
{
   /**
    * Invoked when number of chart bars is determined.
    * 
    * @param zoomInfo Zoom information object.
    */
   public void chartZoomDetermined(ChartZoomInfo zoomInfo);
}
