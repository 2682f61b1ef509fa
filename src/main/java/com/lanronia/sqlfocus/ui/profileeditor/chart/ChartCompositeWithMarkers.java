/*
 * Extends a JFreeChart SWT chart so that a left-button drag over the plot selects a span of the
 * time axis. The span is snapped to whole bars, the rest of the plot is greyed out, and the span
 * is reported to the selection manager; a click without movement clears it. Mouse handlers build a
 * pixel rectangle during the drag, and an asynchronous routine draws its two edge lines with a GC
 * taken from the canvas at first paint. On release the pixels become axis values and domain
 * markers. A second paint listener rebuilds the rectangle from the stored marker and draws a
 * horizontal engine-count line. The code casts the plot to ScrollableXYPlot, its domain axis to
 * DateAxis and its dataset to BoundedTimeTableXYDataset, so the chart must supply those types.
 */
package com.lanronia.sqlfocus.ui.profileeditor.chart;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqlfocus.core.statistic.IStatisticProvider;
import com.lanronia.sqlfocus.ui.profileeditor.selection.ISelectionManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Rectangle2D;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.Range;
import org.jfree.experimental.chart.swt.ChartComposite;
import org.jfree.experimental.swt.SWTUtils;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleEdge;

public class ChartCompositeWithMarkers extends ChartComposite {

	private static final long serialVersionUID = -986381032269815567L;

	/**
	 * Holds the snapped selection in DateAxis values (milliseconds). It is never added to the
	 * plot; updateMarkers, recomputeMarkerRectangle and chartSelect read it. It stays null until
	 * the first drag is released.
	 */
	private IntervalMarker intervalmarker;

	private IStatisticProvider statisticProvider;
	
	private String sessionId;
	private ISelectionManager selectionManager;
	private Point mousePressedPoint;
	private Point mouseReleasedPoint;
	private boolean mouseDragged;
	/**
	 * Current selection in canvas pixels, spanning the full data-area height; null means no
	 * selection. previousMarkerRectangle is where the edge lines were last drawn, so the pixels
	 * saved under them can be put back.
	 */
	private Rectangle markerRectangle;
	private Rectangle previousMarkerRectangle;
	/**
	 * Set once a drag selection is committed so that every paint rebuilds markerRectangle from
	 * intervalmarker; a click clears it.
	 */
	private boolean recalculateMarkerRectangle;
	/**
	 * Last mouse position while an existing selection is being moved; null while a drag draws a
	 * new one.
	 */
	private Point overlayDragPoint;
	private Canvas canvas;
	/**
	 * A separate GC on the chart canvas for drawing outside paint events; created at the first
	 * paint and disposed together with the canvas.
	 */
	private GC gc;

	private Font font;
	/**
	 * One-pixel-wide strips holding the pixels under the left and right edge lines, used to erase
	 * those lines on the next move.
	 */
	private Image image1, image2;
	
	/**
	 * Height of the horizontal line in range-axis units; -1 until set, and zero or less draws no
	 * line.
	 */
	private int engineCount;
	
	public ChartCompositeWithMarkers(
			Composite composite, 
			int style, 
			ISelectionManager selectionManager, 
			IStatisticProvider statisticProvider, 
			String sessionId) {
		super(composite, style, null, false, false, false, false, true);
		
		this.selectionManager = selectionManager;
		this.sessionId = sessionId;
		this.statisticProvider = statisticProvider;
		engineCount = -1;
		
		// Runs once: the first paint captures the canvas and creates the GC, then the listener
		// removes itself so later paints create no further GCs.
		addSWTListener(new PaintListener() {

			public void paintControl(PaintEvent e) {
				canvas = (Canvas)e.widget;
				gc = new GC(canvas);
				
				canvas.addDisposeListener(new DisposeListener() {
					public void widgetDisposed(DisposeEvent e) {
						if (gc != null) {
							gc.dispose();
						}
					}
				});
				canvas.removePaintListener(this);
				
			}
			
		});
		
		// Runs on every paint: rebuilds the selection rectangle for the current layout, then draws
		// the engine-count line with the paint event's GC.
		addSWTListener(new PaintListener() {

			public void paintControl(PaintEvent e) {
				recomputeMarkerRectangle();
				
				drawObjectCountLine(e.gc);
			}
			
		});

	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.swt.events.MouseListener#mouseDown(org.eclipse.swt.events.MouseEvent)
	 */
	public void mouseDown(MouseEvent e) {
		// Only the left button starts a selection. A press inside the existing selection keeps the
		// point so that mouseMove shifts the rectangle; a press elsewhere starts a new rectangle
		// anchored at the press.
		if (e.button == 1) {
			mousePressedPoint = new Point(e.x, e.y);
			
			if (markerRectangle != null && markerRectangle.contains(mousePressedPoint)) {
        		if (markerRectangle.contains(mousePressedPoint)) {
        			overlayDragPoint = mousePressedPoint;
        		}
			}
			else {
    			overlayDragPoint = null;
			}			
			
			// Marks the left button as down even before the mouse moves.
			mouseDragged = true;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.swt.events.MouseListener#mouseUp(org.eclipse.swt.events.MouseEvent)
	 */
	public void mouseUp(MouseEvent e) {
		if (e.button == 1) {
			mouseReleasedPoint = new Point(e.x, e.y);
			
			// Equal press and release points mean the mouse did not move. An existing selection is
			// then cleared, and the manager is told with null bounds.
			if (mouseReleasedPoint.equals(mousePressedPoint)) {
				//This is a click.  Remove the marker
				if (markerRectangle != null) {
					markerRectangle = null;
					recalculateMarkerRectangle = false;
					getChart().getXYPlot().clearDomainMarkers();
					selectionManager.chartSelect(
							sessionId, 
							null, 
							null);
				}
			}
			// Like mouseMove, a drag marks nothing while there is no dataset, nor before it moved.
			else if (mouseDragged && markerRectangle != null && ((ScrollableXYPlot)getChart().getPlot()).getDataset() != null) {
				//This is a drag.  Draw a marker
				drawOverlayRectangle();

				// Reports the snapped span, truncated to long values.
				selectionManager.chartSelect(
						sessionId, 
						(long)intervalmarker.getStartValue(), 
						(long)intervalmarker.getEndValue());
				
				// From now on, paints rebuild markerRectangle from intervalmarker, so the
				// selection stays aligned after resizes and redraws.
				recalculateMarkerRectangle = true;
			}
			
			// Ends the drag. The null previousMarkerRectangle makes the next drag allocate fresh
			// strips instead of restoring stale pixels.
			overlayDragPoint = null;
			mouseDragged = false;
			previousMarkerRectangle = null;
		}
		else if (e.button == 3 && getParent().getMenu() != null){
			getParent().getMenu().setVisible(true);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.swt.events.MouseMoveListener#mouseMove(org.eclipse.swt.events.MouseEvent)
	 */
	public void mouseMove(MouseEvent e) {
		if (mouseDragged) {
			if (((ScrollableXYPlot)getChart().getPlot()).getDataset() != null) {

				// Moving: shifts x by the mouse delta since the last event and keeps width and
				// height. Example: a selection at x=100, last point 150, mouse now at 170 moves to
				// x=120.
				if (markerRectangle != null && overlayDragPoint != null) {
					markerRectangle = new Rectangle(
							e.x - overlayDragPoint.x + markerRectangle.x,
							markerRectangle.y,
							markerRectangle.width,
							markerRectangle.height);
					
					overlayDragPoint = new Point(e.x, e.y);
				}
				else {
					// New selection: spans from the press to the current x in either direction,
					// over the data area's full height. Example: press at 300, mouse at 250 gives
					// x=250 and width 50.
					Rectangle2D dataArea = getChartRenderingInfo().getPlotInfo().getDataArea();
        
					int xMax = Math.max(e.x, mousePressedPoint.x);
					int xMin = Math.min(e.x, mousePressedPoint.x);
        
					markerRectangle = new Rectangle(
							xMin,
							(int)dataArea.getY(),
							xMax - xMin,
							(int)dataArea.getHeight());
				}
        
				drawZoomRectangle();
			}
		}
	}
	
	/**
	 * Converts markerRectangle to axis values and snaps both ends to bar boundaries. It then
	 * replaces the domain markers with white shading outside the span and grey lines at its ends,
	 * and stores the pixel rectangle of the snapped span.
	 */
	private void drawOverlayRectangle() {
       	Rectangle rect = new Rectangle(
       			markerRectangle.x, 
       			markerRectangle.y,
       			markerRectangle.width,
       			markerRectangle.height);
       	
       	XYPlot xyPlot = getChart().getXYPlot();
       	// Clearing first removes the previous selection's shading and lines, so only one set is on
       	// the plot.
       	xyPlot.clearDomainMarkers();
       	
       	int xMax = rect.x + rect.width;
       	
       	DateAxis da = (DateAxis)xyPlot.getDomainAxis();
   	    double initStart = da.java2DToValue(rect.x, SWTUtils.toAwtRectangle(getScreenDataArea(xMax, rect.y)), xyPlot.getDomainAxisEdge());
   	    double initEnd = da.java2DToValue(xMax, SWTUtils.toAwtRectangle(getScreenDataArea(xMax, rect.y)), xyPlot.getDomainAxisEdge());
   	    int numberOfBarsDisplayed = ((ScrollableXYPlot)xyPlot).getNumberOfDisplayedBars();
   	    
   	    // Width of one bar in axis units. Example: an axis from 0 to 1000 showing 10 bars gives
   	    // 100.
   	    double intervalSize = (da.getUpperBound() - da.getLowerBound()) / numberOfBarsDisplayed;
   	    
   	    double start = initStart;
   	    double end = initEnd;
   	    
   	    //snap start and end to the nearest bar boundary
   	    double start1 = da.getLowerBound() + (int)Math.floor((start - da.getLowerBound()) / intervalSize) * intervalSize;
   	    double start2 = da.getLowerBound() + (int)Math.ceil((start - da.getLowerBound()) / intervalSize) * intervalSize;
   	    
   	    // Takes the nearer boundary; a tie takes the upper one. Example: a start of 230 with bars
   	    // of 100 from 0 has candidates 200 and 300, so 200.
   	    start = (Math.abs(start1 - start) < Math.abs(start2 - start) ? start1 : start2);
   	    
   	    double end1 = da.getLowerBound() + (int)Math.floor((end - da.getLowerBound()) / intervalSize) * intervalSize;
   	    double end2 = da.getLowerBound() + (int)Math.ceil((end - da.getLowerBound()) / intervalSize) * intervalSize;

   	    end = (Math.abs(end1 - end) < Math.abs(end2 - end) ? end1 : end2);

   	    // Both ends snapping to the same boundary would leave an empty span, so start rounds down
   	    // and end rounds up instead. Example: 260 to 280 both snap to 300; the fallback gives 200
   	    // to 300.
   	    if (start == end) {
        	start = da.getLowerBound() + (int)Math.floor((initStart - da.getLowerBound()) / intervalSize) * intervalSize;
    	    end = da.getLowerBound() + (int)Math.ceil((initEnd - da.getLowerBound()) / intervalSize) * intervalSize;
        }
   	    
      	double newStart = da.valueToJava2D(start, SWTUtils.toAwtRectangle(getScreenDataArea(xMax, rect.y)), xyPlot.getDomainAxisEdge());
       	double newEnd = da.valueToJava2D(end, SWTUtils.toAwtRectangle(getScreenDataArea(xMax, rect.y)), xyPlot.getDomainAxisEdge());
       	
       	// Back to pixels and again to values, with start rounded up and end rounded down to whole
       	// pixels. The stored span therefore lies on whole pixels inside the snapped boundaries.
       	start = da.java2DToValue(Math.ceil(newStart), SWTUtils.toAwtRectangle(getScreenDataArea(xMax, rect.y)), xyPlot.getDomainAxisEdge());
       	end = da.java2DToValue(Math.floor(newEnd), SWTUtils.toAwtRectangle(getScreenDataArea(xMax, rect.y)), xyPlot.getDomainAxisEdge());

       	intervalmarker = new IntervalMarker(start, end);
        // Alpha 0 keeps this marker invisible; it only stores the span.
        intervalmarker.setAlpha(0);
        
       	BoundedTimeTableXYDataset dataset = (BoundedTimeTableXYDataset)xyPlot.getDataset();
     	// Shades from the first item's start to the selection start, and next from the selection
     	// end to the last item's end. Series 0 must hold at least one item.
     	IntervalMarker iMarker = new IntervalMarker(dataset.getStartXValue(0, 0), start);
       	iMarker.setOutlinePaint(Color.white);
       	iMarker.setPaint(Color.white);
       	iMarker.setAlpha(0.8f);
       	xyPlot.addDomainMarker(iMarker, Layer.FOREGROUND);
       	iMarker = new IntervalMarker(end, dataset.getEndXValue(0, dataset.getItemCount(0) - 1));
       	iMarker.setOutlinePaint(Color.white);
       	iMarker.setPaint(Color.white);
     	iMarker.setAlpha(0.8f);
     	xyPlot.addDomainMarker(iMarker, Layer.FOREGROUND);
       	
     	ValueMarker valuemarker1 = new ValueMarker(start, Color.gray, new BasicStroke());
     	ValueMarker valuemarker2 = new ValueMarker(end, Color.gray, new BasicStroke());
     	xyPlot.addDomainMarker(valuemarker1, Layer.FOREGROUND);
     	xyPlot.addDomainMarker(valuemarker2, Layer.FOREGROUND);
     	
     	((ScrollableXYPlot)xyPlot).setMarkerStart(start);
     	((ScrollableXYPlot)xyPlot).setMarkerEnd(end);
       	
       	// Pixel rectangle of the snapped span, truncated to ints.
       	markerRectangle = new Rectangle((int)newStart, rect.y, (int)(newEnd - newStart), rect.height);    	
	}
	
	public int getEngineCount() {
		return engineCount;
	}
	
	private void drawZoomRectangle() {
		// Queued on the UI thread. run checks mouseDragged again because the button may have been
		// released in the meantime.
		Display.getDefault().asyncExec(
				new Runnable() {

					@Override
					public void run() {
				    	if (mouseDragged) {
				    		if (((ScrollableXYPlot)getChart().getPlot()).getDataset() != null) {
					    			
				    			// Restores the pixels saved under the old edge lines, which erases
				    			// them before the new lines are drawn. The first call of a drag
				    			// instead disposes any old strips and makes new ones.
				    			if (previousMarkerRectangle != null) {
				    				gc.drawImage(image1, previousMarkerRectangle.x, previousMarkerRectangle.y);
				    				gc.drawImage(image2, previousMarkerRectangle.x + previousMarkerRectangle.width, previousMarkerRectangle.y);
				    			}
				    			else {
				    				if (image1 != null) {
				    					image1.dispose();
				    					image2.dispose();
				    				}
				    				
				    				
				    				image1 = new Image(Display.getDefault(), 1, markerRectangle.height);
									image2 = new Image(Display.getDefault(), 1, markerRectangle.height);
				    			}
				    			
								// Reallocates both strips when the data-area height changes,
								// because each strip must match the rectangle height.
								if (image1.getBounds().height != markerRectangle.height) {
									image1.dispose();
				    				image2.dispose();
				    				
				    				image1 = new Image(Display.getDefault(), 1, markerRectangle.height);
									image2 = new Image(Display.getDefault(), 1, markerRectangle.height);
								}
								
							    // Saves the pixels under the new edge positions before drawing
							    // over them.
							    gc.copyArea(image1, markerRectangle.x, markerRectangle.y);
							    gc.copyArea(image2, markerRectangle.x + markerRectangle.width, markerRectangle.y);
							    
								gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
								
								// Edge lines are inset one pixel at the top and bottom of the data
								// area.
								gc.drawLine(
										markerRectangle.x,
										markerRectangle.y + 1,
										markerRectangle.x,
										markerRectangle.y + markerRectangle.height - 1);
								gc.drawLine(
										markerRectangle.x + markerRectangle.width,
										markerRectangle.y + 1,
										markerRectangle.x + markerRectangle.width,
										markerRectangle.y + markerRectangle.height - 1);
								
								previousMarkerRectangle = new Rectangle(
										markerRectangle.x, 
										markerRectangle.y, 
										markerRectangle.width, 
										markerRectangle.height);
					    		
				    		}
				    	}
					}
			
		});
	}
	
	/**
	 * Recomputes the pixel rectangle from the stored axis values after the axis range changes,
	 * then snaps the span and redraws the markers. A selection must exist, since intervalmarker
	 * and markerRectangle are read.
	 */
	public void updateMarkers() {
		XYPlot xyPlot = getChart().getXYPlot();
		ValueAxis domainAxis = xyPlot.getDomainAxis();

 		int newStart = (int)domainAxis.valueToJava2D(
 				intervalmarker.getStartValue(), 
 				SWTUtils.toAwtRectangle(getScreenDataArea(markerRectangle.x + markerRectangle.width, markerRectangle.y)),
 				xyPlot.getDomainAxisEdge());
 		
 		int newEnd = (int)domainAxis.valueToJava2D(
 				intervalmarker.getEndValue(), 
 				SWTUtils.toAwtRectangle(getScreenDataArea(markerRectangle.x + markerRectangle.width, markerRectangle.y)),
 				xyPlot.getDomainAxisEdge());
 		
		markerRectangle = new Rectangle(newStart, markerRectangle.y, newEnd - newStart, markerRectangle.height);
		
		drawOverlayRectangle();
	}

	public IntervalMarker getIntervalMarker() {
		return intervalmarker;
	}
	
	/**
	 * Called from paint: maps the ends of intervalmarker through the domain axis onto the current
	 * screen data area.
	 */
	private void recomputeMarkerRectangle() {
		if (recalculateMarkerRectangle) {
			ScrollableXYPlot plot = ((ScrollableXYPlot)getChart().getPlot());
			
			DateAxis da = (DateAxis)plot.getDomainAxis();
			Rectangle dataArea = this.getScreenDataArea();
			RectangleEdge edge = plot.getDomainAxisEdge();
			
			int x1 = (int)da.valueToJava2D(intervalmarker.getStartValue(), SWTUtils.toAwtRectangle(dataArea), edge);
			int x2 = (int)da.valueToJava2D(intervalmarker.getEndValue(), SWTUtils.toAwtRectangle(dataArea), edge);

			markerRectangle = new Rectangle(
					x1,
					dataArea.y,
					x2 - x1,
					dataArea.height);
		}
	}
	
	/**
	 * The plot data area from the last render, shifted by the client-area origin and truncated to
	 * ints.
	 */
	public Rectangle getScreenDataArea() {
        Rectangle2D dataArea = getChartRenderingInfo().getPlotInfo().getDataArea();
        
        Rectangle clientArea = getClientArea();
        
        int x = (int)(dataArea.getX() + clientArea.x);
        int y = (int)(dataArea.getY() + clientArea.y);
        int w = (int)dataArea.getWidth();
        int h = (int)dataArea.getHeight();
        
        return new Rectangle(x, y, w, h);
	}
	
	/**
	 * The redraw runs the paint listener that draws the line. Before the first paint there is no
	 * canvas, so the value waits for that paint.
	 */
	public void setEngineCount(int newEngineCount) {
		engineCount = newEngineCount;
		
		if (canvas != null) {
			canvas.redraw();
		}
	}
	
	private void drawObjectCountLine(GC gc) {
		if (engineCount > 0) {
			Range range = ((ScrollableXYPlot)getChart().getPlot()).getRangeAxis().getRange();
			
			// Only a count inside the visible range-axis span is drawn.
			if (range.contains(engineCount)) {
        		String label = "";
        	
        		// Oracle and DB2 servers get one label; every other server type gets the other.
        		if (statisticProvider.getServerType().equals(EnumServerType.ORACLE) ||
        				statisticProvider.getServerType().equals(EnumServerType.DB2)) {
        			label = Messages.ChartCompositeWithMarkers_1;
        		}
        		else  {
        			label = Messages.ChartCompositeWithMarkers_0;
        		}
        		
        		// Created once and released in dispose.
        		if (font == null) {
        			font = new Font(getDisplay(), Messages.ScrollableBarChart_2, 6, SWT.NORMAL);
        		}
        		gc.setFont(font);
				gc.setTextAntialias(SWT.ON);
				gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));

        		Rectangle2D dataArea = getChartRenderingInfo().getPlotInfo().getDataArea();
        		
        		// Pixel row: the count as a fraction of the range length, measured up from the
        		// data-area bottom. Example: area y=10, height 200, range 0 to 50, count 25 gives
        		// 10+200-100=110.
        		int yLoc = (int)Math.round(
        				dataArea.getY() + dataArea.getHeight() - ((engineCount / range.getLength()) * dataArea.getHeight()));
        		
        		// The text sits 4 pixels right of the area's left edge and the font height plus 4
        		// pixels above the line.
        		gc.drawString(label, (int)dataArea.getX() + 4, yLoc - font.getFontData()[0].getHeight() - 4, true);
        		
        		gc.drawLine(
        				(int)dataArea.getX(), 
        				yLoc, 
        				getScreenDataArea().x + getScreenDataArea().width, 
        				yLoc);	
        	}
		}
	}

	/**
	 * Releases the strips and the font this class created; the GC is disposed by the canvas
	 * dispose listener.
	 */
	@Override
	public void dispose() {
		if (image1 != null) {
			image1.dispose();
		}
		
		if (image2 != null) {
			image2.dispose();
		}
		
		if (font != null) {
			font.dispose();
		}
		
		super.dispose();
	}
}
