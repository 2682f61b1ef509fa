package com.lanronia.sqlfocus.ui.icons;

/**
 * @description	an implementation of an image info
 */ 
public class ETImageInfo implements IETImageInfo, IETInvalidImageInfo
{
   private String imageID;
   /**
    * ETIconManager resolves this path inside the plugin bundle, and falls back to reading it as a
    * URL.
    */
   private String imageFile;
   private String invalidImageFile;

   /** Get the image ID */
   public String getImageID()
   {
      return imageID;
   }

   /** Set the image ID */
   public void setImageID(String newVal)
   {
      imageID = newVal;
   }

   /** Get the image file */
   public String getImageFile()
    {
       return imageFile;
   }

   /** Set the image file */
   public void setImageFile(String newVal)
    {
       imageFile = newVal;
   }

   /** Get the invalid image file */
   public String getInvalidImageFile()
    {
       return invalidImageFile;
   }

   /** Set the invalid image file */
   public void setInvalidImageFile(String newVal)
    {
       invalidImageFile = newVal;
   }
}
