package com.lanronia.sqlfocus.ui.profileeditor.chart;

/**
 * Zoom values.
 */
public enum Zoom
{
   /**
    * The value is the sign of the change in zoom: +1 for in, -1 for out and 0 for a plain refresh.
    */
   IN(1), OUT(-1), NONE(0);
   
   private int zoomDirection;
   
   /**
    * Constructor.
    * 
    * @param zoomDirection Zoom direction.
    */
   private Zoom(int zoomDirection)
   {
      this.zoomDirection = zoomDirection;
   }
   
   /**
    * Returns zoom direction (sign).
    * 
    * @return Zoom direction (sign).
    */
   public int getDirection()
   {
      return zoomDirection;
   }
}
