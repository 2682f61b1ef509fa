/*
 * Renders the profile editor's bar chart into images for a report and hands them to observers.
 * With filter isolations, createDataRequest sends two CHART requests, one without the
 * snapshot-time isolation and one with every isolation, and each answer is rendered on the UI
 * thread into the shared images list. The unisolated image is inserted at index 0 and the isolated
 * one appended, so observers, told once the list holds two, get them in that order whichever
 * answer comes first. Without isolations, the live chart is rendered once and observers are told
 * at once. decorateWithEngineCount does the rendering.
 */
package com.lanronia.sqlfocus.ui.profileeditor.reporting;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dboptimizer.reporting.report.style.ReportTextStyle;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.datamodeling.DataRequest;
import com.lanronia.sqlfocus.core.datamodeling.DataRequestEnum;
import com.lanronia.sqlfocus.core.datamodeling.IDataModel;
import com.lanronia.sqlfocus.core.datamodeling.IDataModelReceiver;
import com.lanronia.sqlfocus.core.sessionmanager.ISessionManager;
import com.lanronia.sqlfocus.core.statistic.IIsolation;
import com.lanronia.sqlfocus.core.statistic.IStatisticProvider;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.reporting.datarequest.ReportAbstractRequest;
import com.lanronia.sqlfocus.ui.profileeditor.chart.Messages;
import com.lanronia.sqlfocus.ui.profileeditor.chart.ScrollableBarChart;
import com.lanronia.sqlfocus.ui.profileeditor.chart.ScrollableXYPlot;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.Range;
import org.jfree.ui.Layer;

public class ReportChartDataRequest extends ReportAbstractRequest
{
    private ScrollableBarChart chart;
    private List<BufferedImage> images;
    private IStatisticProvider provider;
    
    /**
     * Height in pixels of every rendered image; the width is always 1.75 times imageWidth.
     */
    private static final int CHART_HEIGHT = 300;
    
    /**
     * Fixed pixel bounds of the plot's data band within a 300 px image, used to place the
     * engine-count line.
     */
    private static final int CHART_DATA_BOTTOM = 272; 
    private static final int CHART_DATA_TOP = 21;
    
    /**
     * Filters from the editor; an empty list makes createDataRequest render only the live chart.
     */
    private List<IIsolation> filterIsolations;
    
    public ReportChartDataRequest( ISessionManager sessionManager, ScrollableBarChart chart, List<IIsolation> isolations ) 
    {
        // The base request gets an empty isolation list, since isolations go to the two inner
        // requests instead.
        super( sessionManager, DataRequestEnum.CHART, Collections.emptyList() );
        
        this.chart = chart;
        
        filterIsolations = isolations;
        
        images = new ArrayList<BufferedImage>();
        provider = SQLFocusCorePlugin.getDefault().getStatisticProvider( sessionManager );
    }
        
	/**
	 * The request's own model is not used; images come from the inner receivers.
	 */
	@Override
	public void receive(IDataModel dataModel) 
	{
	}
	
	/**
	 * Renders newChart to an image and, when the engine count lies inside the value axis range,
	 * draws a red labelled line at that level. With addMarkers, the live chart's foreground domain
	 * markers are first copied onto newChart.
	 */
	private BufferedImage decorateWithEngineCount(JFreeChart newChart, boolean addMarkers)
	{
		int engineCount = chart.getChartComposite().getEngineCount();
	    
		// Starts as the live chart's plot and is swapped for newChart's plot only when markers are
		// copied; its range axis decides where the line goes.
		ScrollableXYPlot newChartPlot = (ScrollableXYPlot) chart.getChartComposite().getChart().getXYPlot();
		XYPlot xyPlot = chart.getChartComposite().getChart().getXYPlot();

		if (addMarkers && xyPlot.getDomainMarkers(Layer.FOREGROUND) != null) 
		{
			newChartPlot = (ScrollableXYPlot) newChart.getXYPlot();
			
			Collection<Object> markers = new ArrayList<Object>(xyPlot
					.getDomainMarkers(Layer.FOREGROUND));
				
			if (markers != null)
			{
				Marker marker = null;
				// If no value markers are copied, start stays Double.MAX_VALUE and end stays
				// Double.MIN_VALUE.
				double min = Double.MAX_VALUE;
				double max = Double.MIN_VALUE;

				for (Object markerObj : markers) 
				{
					marker = (Marker) markerObj;
					Marker newMarker = null;
					if (marker instanceof IntervalMarker) 
					{
						// Interval markers become translucent white bands, while value markers
						// become gray lines whose span is tracked in min and max.
						newMarker = new IntervalMarker(((IntervalMarker) marker).getStartValue(), ((IntervalMarker) marker)
								.getEndValue());
						newMarker.setOutlinePaint(Color.WHITE);
						newMarker.setPaint(Color.WHITE);
						newMarker.setAlpha(0.8f);
					}
					else if (marker instanceof ValueMarker)
					{
						newMarker = new ValueMarker(((ValueMarker) marker).getValue(), Color.GRAY, new BasicStroke());
						min = Math.min(min, ((ValueMarker) marker).getValue());
						max = Math.max(max, ((ValueMarker) marker).getValue());
					}

					newChart.getXYPlot().addDomainMarker(newMarker, Layer.FOREGROUND);
				}

				// The span of the value markers: markers at 5 and 9 give start 5 and end 9.
				newChartPlot.setMarkerStart(min);
				newChartPlot.setMarkerEnd(max);
			}
		}
 
		
		// The chart is rendered first so the line and label are painted over the finished image.
		final BufferedImage image = newChart.createBufferedImage( (int)(imageWidth*1.75), CHART_HEIGHT );

        if( engineCount > 0 )
        {
            Range range = newChartPlot.getRangeAxis().getRange();

            if( range.contains( engineCount ) )
            {
        		String label = Messages.ChartCompositeWithMarkers_0;
        		
        		// Oracle and DB2 servers use ChartCompositeWithMarkers_1 instead of _0.
        		if( provider.getServerType().equals( EnumServerType.ORACLE ) || provider.getServerType().equals( EnumServerType.DB2 ) )
        		{
        			label = Messages.ChartCompositeWithMarkers_1;
        		}
        		
        		
            	Font font = ReportTextStyle.getFont( ReportTextStyle.FOOTER_HEADER );
            	Graphics2D g = image.createGraphics();
                g.setFont( font );
                g.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
                g.setColor( java.awt.Color.red );

                // Pixels per axis unit over the 251 px band, counted up from the bottom edge: a
                // range of length 10 and an engine count of 4 give an offset of 25.1 and y =
                // (int)(272 - 100.4) = 171.
                final double offset = ( CHART_DATA_BOTTOM-CHART_DATA_TOP)/range.getLength();
                int y = (int)(CHART_DATA_BOTTOM-(engineCount*offset));

                
                // The horizontal start comes from the live chart's last rendered data area.
                Rectangle2D dataArea = chart.getChartComposite().getChartRenderingInfo().getPlotInfo().getDataArea();                                               
                

                // The label sits one pixel above the line, 4 pixels in from the data area's left
                // edge.
                g.drawString( label, (int)dataArea.getX() + 4, y -1 );

                g.drawLine( (int)dataArea.getX(), y, (int)( chart.getChartComposite().getScreenDataArea().x + imageWidth*1.75 ), y );
            }
        }
        
        return image;
	}
	
    @Override
	public void createDataRequest()
	{
        if( !filterIsolations.isEmpty() )
        {
            // This request is dispatched first, but its answer may arrive second; the index-0
            // insert keeps the order.
            DataRequest withoutIsolations = new DataRequest( new ChartDataModelReceiverWithoutIsolations(), false, DataRequestEnum.CHART );
            for( final IIsolation isolation : filterIsolations )
            {
                // every isolation except the snapshot time one
                if( isolation.getStatistic() == StatisticEnum.SNAPSHOT_TIME ) continue;
                
                withoutIsolations.addIsolation( isolation );
            }
            getSessionManager().dispatchDataRequest( withoutIsolations );
            
            
            DataRequest withIsolations = new DataRequest( new ChartDataModelReceiverWithIsolations(), false, DataRequestEnum.CHART );

            // This request keeps every isolation, the snapshot time included.
            for( final IIsolation isolation : filterIsolations ) withIsolations.addIsolation( isolation );
            getSessionManager().dispatchDataRequest( withIsolations );
        }
        else
        {
            Display.getDefault().asyncExec( new Runnable()
            {
                public void run()
                {
                    // Only one image is expected here, so observers are told right after it is
                    // added.
                    images.add( decorateWithEngineCount( chart.getChartComposite().getChart(), false ) );
                    setChanged();
                    notifyObservers( images );
                }
            } ); 
        }
	}

    @Override
    public boolean isChartRequest()
    {
        return true;
    }
    
    private class ChartDataModelReceiverWithoutIsolations implements IDataModelReceiver
    {
        public void receive( final IDataModel dataModel )
        {
            Display.getDefault().asyncExec( new Runnable()
            {    
                public void run()
                {
                    // Takes the first image of the selection pair, copies the markers onto it and
                    // puts it in front.
                    images.add( 0, decorateWithEngineCount( chart.createSelectionBufferedImage( dataModel, 
                            (int)( imageWidth*1.75 ), CHART_HEIGHT ).first(), true ) );
                    // Only the second of the two answers triggers notification, whichever one it
                    // is.
                    if( images.size() == 2 )
                    {
                        setChanged();
                        notifyObservers( images );
                    }
                }
            } );
        }
    }
    
    private class ChartDataModelReceiverWithIsolations implements IDataModelReceiver
    {
        public void receive( final IDataModel dataModel )
        {
            Display.getDefault().asyncExec( new Runnable()
            {                      
                public void run()
                {
                    // The isolated image is appended without marker copying.
                    images.add( chart.createSelectionBufferedImage( dataModel, (int)( imageWidth*1.75 ), CHART_HEIGHT ).second() );
                    if( images.size() == 2 )
                    {
                        setChanged();
                        notifyObservers( images );                      
                    }
                }
            } );
        }
    }
}
