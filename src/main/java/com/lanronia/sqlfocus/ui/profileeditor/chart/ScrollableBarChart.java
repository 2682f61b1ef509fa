package com.lanronia.sqlfocus.ui.profileeditor.chart;

import com.lanronia.dboptimizer.core.generic.Pair;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.datamodeling.DataRequest;
import com.lanronia.sqlfocus.core.datamodeling.DataRequestEnum;
import com.lanronia.sqlfocus.core.datamodeling.IDataModel;
import com.lanronia.sqlfocus.core.datamodeling.IDataResult;
import com.lanronia.sqlfocus.core.session.ISession;
import com.lanronia.sqlfocus.core.sessionmanager.ISessionManager;
import com.lanronia.sqlfocus.core.statistic.IIsolation;
import com.lanronia.sqlfocus.core.statistic.IStatistic;
import com.lanronia.sqlfocus.core.statistic.IStatisticProvider;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.core.statistic.waitclasses.IWaitClassesConfiguration;
import com.lanronia.sqlfocus.ui.profileeditor.ProfileFormEditorSelectionManager;
import com.lanronia.sqlfocus.ui.profileeditor.ProfileFormPage;
import com.lanronia.sqlfocus.ui.profileeditor.selection.ISelectionManager;
import com.lanronia.sqlfocus.ui.profileeditor.selection.ISelector;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateTickMarkPosition;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.StandardXYItemLabelGenerator;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.data.Range;
import org.jfree.data.time.SimpleTimePeriod;
import org.jfree.data.time.TimePeriod;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.TextAnchor;

/**
 * Scrollable bar chart composite.
 */
public class ScrollableBarChart extends Composite implements ISelector
{
   /**
    * zoomIn reports that further zooming is possible only while more than 13 bars are displayed.
    */
   public final static int MAX_ZOOM = 13;

   private ChartCompositeWithMarkers chartComposite;
   private JFreeChart chart;
   private IWaitClassesConfiguration configuration;
   private List<IChartZoomListener> zoomListeners;
   private String sessionId;
   private ISelectionManager selectionManager;

   /**
    * Constructor
    * 
    * @param parent Parent.
    * @param selectionManager Selection manager.
    * @param configuration Wait classes configuration.
    * @param initialBarsNumber Initial number of bars on chart.
    * @param yRange Y-axis range.
    * @param sessionId Session id.
    */
   public ScrollableBarChart(final Composite parent, ISelectionManager selectionManager, IWaitClassesConfiguration configuration, int initialBarsNumber,
         Range yRange, String sessionId)
   {
      super(parent, SWT.BORDER);

      this.selectionManager = selectionManager;
      // Paired with the unregister call in dispose.
      this.selectionManager.registerChartSelector(sessionId, this);

      this.configuration = configuration;
      this.sessionId = sessionId;

      this.zoomListeners = new LinkedList<IChartZoomListener>();

      createChartComposite(initialBarsNumber, yRange);
   }

   /**
    * Creates chart composite.
    * 
    * @param initialBarsNumber Initial number of bars on chart.
    * @param yRange Y-axis range.
    */
   private void createChartComposite(int initialBarsNumber, Range yRange)
   {
      IStatisticProvider statisticProvider = SQLFocusCorePlugin.getDefault().getStatisticProvider(sessionId);

      this.chartComposite = new ChartCompositeWithMarkers(this, SWT.NONE, selectionManager, statisticProvider, sessionId);
      this.chartComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

      // The on-screen chart gets a legend. Selection images built by createSelectionBufferedImage
      // do not.
      this.chart = createChart(initialBarsNumber, yRange, true);
      this.chartComposite.setChart(chart);
   }

   /**
    * Returns chart composite
    * 
    * @return Chart composite
    */
   public ChartCompositeWithMarkers getChartComposite()
   {
      return this.chartComposite;
   }

   /**
    * Creates new chart.
    * 
    * @param initialBarsNumber Initial number of bars on chart.
    * @param yRange Y-axis range.
    * @param addLegend True for attaching chart legend.
    * @return Chart.
    */
   private JFreeChart createChart(int initialBarsNumber, Range yRange, boolean addLegend)
   {
      // Date axis
      CustomDateAxis xAxis = new CustomDateAxis();
      xAxis.setTickMarkPosition(DateTickMarkPosition.START);
      xAxis.setLowerMargin(0D);
      xAxis.setUpperMargin(0D);
      // Passing false keeps automatic tick-unit selection on, so one second is only a starting
      // unit.
      xAxis.setTickUnit(new DateTickUnit(DateTickUnit.SECOND, 1, new SimpleDateFormat(Messages.ScrollableBarChart_0)), true, false);
      xAxis.setTickLabelInsets(new RectangleInsets(0D, 0D, 5D, 0D));
      xAxis.setDateFormatOverride(new SimpleDateFormat(Messages.ScrollableBarChart_0));

      // Number axis.
      CustomNumberAxis yAxis = new CustomNumberAxis(Messages.ScrollableBarChart_3);
      yAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
      yAxis.setTickLabelInsets(new RectangleInsets(0D, 2D, 0D, 2D));

      // A given range fixes the Y axis. Null leaves auto-ranging on, with 10% headroom above the
      // tallest bar.
      if (yRange != null)
      {
         yAxis.setRange(yRange);
      }
      else
      {
         yAxis.setUpperMargin(0.1);
      }

      // Bar renderer.
      BarRendererWithHighlight renderer = new BarRendererWithHighlight(configuration.getStatistics().toArray(new StatisticEnum[0]));

      renderer.setBaseOutlinePaint(Color.DARK_GRAY);
      renderer.setDrawBarOutline(true);

      renderer.setBaseItemLabelGenerator(new StandardXYItemLabelGenerator());
      renderer.setBasePositiveItemLabelPosition(new ItemLabelPosition(ItemLabelAnchor.OUTSIDE12, TextAnchor.BOTTOM_CENTER));

      renderer.setBaseToolTipGenerator(new StandardXYToolTipGenerator(Messages.ScrollableBarChart_1, new SimpleDateFormat(Messages.ScrollableBarChart_0),
            new DecimalFormat()));

      // Bar plot.
      ScrollableXYPlot plot = new ScrollableXYPlot(xAxis, yAxis, renderer, this, initialBarsNumber);

      plot.setInsets(new RectangleInsets(0D, 0D, 0D, 0D));
      plot.setDomainGridlinesVisible(false);
      plot.setRangeGridlineStroke(new BasicStroke());

      // Create chart.
      JFreeChart chart = new JFreeChart(plot);

      chart.setAntiAlias(false);
      chart.setTextAntiAlias(true);
      chart.setBackgroundPaint(Color.WHITE);
      // The default legend is always removed. When one is wanted, a custom legend is added at top
      // right instead.
      chart.removeLegend();

      // Add legend subtitle.
      if (addLegend)
      {
         CustomLegendTitle legendsubtitle = new CustomLegendTitle(plot);
         legendsubtitle.setPosition(RectangleEdge.TOP);
         legendsubtitle.setHorizontalAlignment(HorizontalAlignment.RIGHT);
         chart.addSubtitle(legendsubtitle);
      }

      return chart;
   }

   /**
    * Creates new dataset for XY plot
    * 
    * @param dataModel Data model.
    * @param ignoreEmptySpace Allows empty space to be included or not in the new dataset.
    * @return Dataset.
    */
   private BoundedTimeTableXYDataset createDataset(IDataModel dataModel, boolean ignoreEmptySpace)
   {
      BoundedTimeTableXYDataset dataset = new BoundedTimeTableXYDataset();

      long firstDataPoint = 0;
      long lastDataPoint = 0;
      boolean hasData = false;

      for (IDataResult result : dataModel.getResults())
      {
         Map<StatisticEnum, Object> values = result.getValues();

         // The first statistic holds the sample timestamp.
         Iterator<IStatistic> iterator = dataModel.getStatistics().iterator();
         // The timestamp marks the end of its bar. A sample at 20000 ms covers 15000..20000.
         long date = (Long) values.get(iterator.next().getEnum());
         Date startTime = new Date(date - ProfileFormPage.QUANTIZE_LENGTH);
         Date endTime = new Date(date);
         TimePeriod column = new SimpleTimePeriod(startTime, endTime);

         // Initialize first data point logged.
         if (firstDataPoint == 0)
         {
            firstDataPoint = date - ProfileFormPage.QUANTIZE_LENGTH;
         }

         while (iterator.hasNext())
         {
            IStatistic statistic = iterator.next();

            double value = (Double) values.get(statistic.getEnum());

            dataset.add(column, value, statistic.getName());

            hasData = true;
         }

         lastDataPoint = date - ProfileFormPage.QUANTIZE_LENGTH;
      }

      // Determine dataset range.
      long sessionStart = getSessionManager().getSession().getMetadata().getStartTime();
      // Only the last profile interval is shown. With an interval of 600000 and an end at 1000000,
      // the start moves to 400000.
      long timeInterval = getSessionManager().getSession().getMetadata().getProfileInterval();
      long sessionEnd;

      if (getSessionManager().getSession().isRunning())
      {
         // A running session ends "now", shifted by the session manager's time difference.
         sessionEnd = System.currentTimeMillis() - getSessionManager().getTimeDifference();
      }
      else
      {
         sessionEnd = getSessionManager().getSession().getMetadata().getEndTime();
      }

      if ((sessionEnd - sessionStart) > timeInterval)
      {
         sessionStart = sessionEnd - timeInterval;
      }

      // hasData is set only when a result holds at least one value beyond the timestamp.
      if (hasData)
      {
         // Show partial selection range.
         if (ProfileFormEditorSelectionManager.INSTANCE.isPartialSession())
         {
            sessionStart = ProfileFormEditorSelectionManager.INSTANCE.getStartTime();
            sessionEnd = ProfileFormEditorSelectionManager.INSTANCE.getEndTime();
         }

         // Moves the start forward to the 5-second grid of the first bar. With the first bar at
         // 20000 and a start of 7300, the remainder is 2700 and the start becomes 10000. A start
         // at or after the first bar is pulled back to it so no data falls outside the window.
         if (sessionStart < firstDataPoint)
         {
            sessionStart += (firstDataPoint - sessionStart) % ProfileFormPage.QUANTIZE_LENGTH;
         }
         else
         {
            sessionStart = firstDataPoint;
         }

         // Likewise the end moves back to the grid of the last bar.
         if (sessionEnd > lastDataPoint)
         {
            sessionEnd -= (sessionEnd - lastDataPoint) % ProfileFormPage.QUANTIZE_LENGTH;
         }
         else
         {
            // The window always reaches at least the start of the last data bar.
            sessionEnd = lastDataPoint;
         }
      }
      else
      {
         // With no data, both ends round up to the next multiple of the quantize length. For example, 7300
         // becomes 10000 and 10000 stays 10000.
         sessionStart += ProfileFormPage.QUANTIZE_LENGTH - ((sessionStart % ProfileFormPage.QUANTIZE_LENGTH) == 0 ? ProfileFormPage.QUANTIZE_LENGTH : sessionStart % ProfileFormPage.QUANTIZE_LENGTH);
         sessionEnd += ProfileFormPage.QUANTIZE_LENGTH - ((sessionEnd % ProfileFormPage.QUANTIZE_LENGTH) == 0 ? ProfileFormPage.QUANTIZE_LENGTH : sessionEnd % ProfileFormPage.QUANTIZE_LENGTH);
      }

      // Unless empty space is ignored, the window is filled with zero-valued 5-second
      // "PLACEHOLDER" bars from start to end.
      while (!ignoreEmptySpace && sessionStart < sessionEnd)
      {
         dataset.add(new SimpleTimePeriod(new Date(sessionStart), new Date(sessionStart + ProfileFormPage.QUANTIZE_LENGTH)), 0D, "PLACEHOLDER");

         sessionStart += ProfileFormPage.QUANTIZE_LENGTH;
      }

      return dataset;
   }

   /**
    * Sets engine count value to the chart.
    * 
    * @param newValue Engine count
    */
   public void setEngineCount(int newValue)
   {
      this.chartComposite.setEngineCount(newValue);
   }

   /**
    * Zooms-in selected chart region.
    * 
    * @return True if further zooming in is possible. False, in other cases.
    */
   public boolean zoomIn()
   {
      // True while more than MAX_ZOOM bars are still displayed.
      refresh(((ScrollableXYPlot) chart.getPlot()).getDataset(), Zoom.IN);

      if (((ScrollableXYPlot) chart.getPlot()).getNumberOfDisplayedBars() > MAX_ZOOM)
      {
         return true;
      }
      else
      {
         return false;
      }
   }

   /**
    * Zooms-out selected chart region.
    * 
    * @return True if not all bars are displayed yet. False, in other cases.
    */
   public boolean zoomOut()
   {
      refresh(((ScrollableXYPlot) chart.getPlot()).getDataset(), Zoom.OUT);

      // True while some bars are still off screen.
      return !(((ScrollableXYPlot) chart.getPlot()).isTotalNumberOfBarsDisplayed());
   }

   /**
    * Returns zoom information object.
    * 
    * @return Zoom information object.
    */
   public ChartZoomInfo getZoomInfo()
   {
      ScrollableXYPlot plot = (ScrollableXYPlot) chart.getPlot();

      return (plot != null ? new ChartZoomInfo(plot.getNumberOfDisplayedBars() > MAX_ZOOM, !plot.isTotalNumberOfBarsDisplayed()) : null);
   }

   /**
    * Updates chart markers.
    */
   private void updateMarkers()
   {
      // Marker positions are recomputed only when foreground domain markers exist.
      if (chart.getXYPlot().getDomainMarkers(Layer.FOREGROUND) != null && !chart.getXYPlot().getDomainMarkers(Layer.FOREGROUND).isEmpty())
      {
         chartComposite.updateMarkers();
      }
   }

   /**
    * {@inheritDoc}
    */
   public synchronized void receive(IDataModel dataModel)
   {
      ISessionManager sessionManager = getSessionManager();
      if (sessionManager == null)
      {
         return;
      }

      ISession session = sessionManager.getSession();
      // Partial results arriving after the session has completed are dropped.
      if (dataModel.isPartial() && session.isCompleted())
      {
         return;
      }

      // Create new chart data set
      if (!this.isDisposed())
      {
         refresh(createDataset(dataModel, false), Zoom.NONE);

         notifyChartZoomListeners();
      }
   }

   /**
    * Updates data set in the UI thread.
    * 
    * @param dataset Data set.
    * @param zoom Zoom type.
    */
   private void refresh(final XYDataset dataset, final Zoom zoom)
   {
      // The plot is changed only on the UI thread. syncExec makes the caller wait until it is
      // done.
      Display.getDefault().syncExec(new Runnable()
      {
         public void run()
         {
            if (!isDisposed())
            {
               ((ScrollableXYPlot) chart.getPlot()).setDataset(dataset, zoom);

               updateMarkers();
            }
         }
      });
   }

   /**
    * Creates data request.
    * 
    * @param isolations List of isolation configurations.
    */
   public void createDataRequest(List<IIsolation> isolations)
   {
      createDataRequest(isolations, false);
   }

   /**
    * Creates data request.
    * 
    * @param isolations List of isolation configurations.
    * @param partial Identifies request as partial or not.
    */
   public void createDataRequest(List<IIsolation> isolations, boolean partial)
   {
      // This chart is the receiver, so the results come back through receive.
      DataRequest dataRequest = new DataRequest(this, partial, DataRequestEnum.CHART);

      for (IIsolation isolation : isolations)
      {
         dataRequest.addIsolation(isolation);
      }

      getSessionManager().dispatchDataRequest(dataRequest);
   }

   /**
    * {@inheritDoc}
    */
   public void deselect()
   {}

   /**
    * Returns number of displayed bars.
    * 
    * @return Number of displayed bars.
    */
   public int getNumberOfDisplayedBars()
   {
      ScrollableXYPlot plot = (ScrollableXYPlot) chart.getPlot();

      // -1 when the chart has no plot.
      return plot != null ? plot.getNumberOfDisplayedBars() : -1;
   }

   /**
    * Adds chart zoom listener.
    * 
    * @param listener Chart zoom listener.
    */
   public void addChartZoomListener(IChartZoomListener listener)
   {
      this.zoomListeners.add(listener);
   }

   /**
    * Removes chart zoom listener.
    * 
    * @param listener Chart zoom listener.
    */
   public void removeChartZoomListener(IChartZoomListener listener)
   {
      this.zoomListeners.remove(listener);
   }

   /**
    * Notifies chart zoom listeners.
    */
   public void notifyChartZoomListeners()
   {
      // Listeners must not add or remove listeners from chartZoomDetermined while this loop runs.
      // getZoomInfo is recomputed for each listener.
      for (IChartZoomListener zl : zoomListeners)
      {
         zl.chartZoomDetermined(getZoomInfo());
      }
   }

   /**
    * Returns session manager for current session.
    * 
    * @return session manager or <code>null</code>
    */
   private ISessionManager getSessionManager()
   {
      return SQLFocusCorePlugin.getDefault().getSessionManager(sessionId);
   }

   /**
    * Returns Y-axis range.
    * 
    * @return Y-axis range.
    */
   public Range getRange()
   {
      return ((ScrollableXYPlot) chart.getPlot()).getRangeAxis().getRange();
   }

   /**
    * {@inheritDoc}
    */
   public void setSelection(Object selectionData)
   {}

   /**
    * {@inheritDoc}
    */
   public boolean checkForSpecificIsolations()
   {
      return false;
   }

   /*
    * (non-Javadoc)
    * @see org.eclipse.swt.widgets.Widget#dispose()
    */
   @Override
   public void dispose()
   {
      // Unregisters first so the selection manager stops addressing this chart before it is torn
      // down.
      selectionManager.unregisterSelector(sessionId, this);

      chartComposite.dispose();

      super.dispose();
   }

   /**
    * Creates buffered image for this chart.
    * 
    * @param width Image width.
    * @param height Image height.
    * @return Buffered image.
    */
   public BufferedImage createBufferedImage(int width, int height)
   {
      return chart.createBufferedImage(width, height);
   }

   /**
    * Creates buffered image of the data selected on this chart.
    * 
    * @param dataModel Data model.
    * @param width Image width.
    * @param height Image height.
    * @return Pair of chart and buffered image.
    */
   public Pair<JFreeChart, BufferedImage> createSelectionBufferedImage(IDataModel dataModel, int width, int height)
   {
      // Uses a separate chart: no legend, zero initial bars, auto Y range and no placeholder bars.
      // If this composite is already disposed, the dataset is never set and the image shows an
      // empty chart.
      final JFreeChart selectionChart = createChart(0, null, false);
      final BoundedTimeTableXYDataset dataset = createDataset(dataModel, true);

      // Create chart data set in UI thread.
      Display.getDefault().syncExec(new Runnable()
      {
         public void run()
         {
            if (!isDisposed())
            {
               ((ScrollableXYPlot) selectionChart.getPlot()).setDataset(dataset, Zoom.NONE);
            }
         }
      });

      // The image is rendered before the plot is disposed. The chart is returned along with the
      // image.
      BufferedImage image = selectionChart.createBufferedImage(width, height);

      ((ScrollableXYPlot) selectionChart.getXYPlot()).dispose();

      return new Pair<JFreeChart, BufferedImage>(selectionChart, image);
   }
}
