/*
 * Plain mutable holder pairing an object type string with an image ID string; both start as null
 * and change only through their setters.
 */
package com.lanronia.sqlfocus.ui.icons;

public class TypeImageAssociation
{
   private String imageID;
   private String objectType;

   public TypeImageAssociation()
   {
      super();
   }

   public String getImageID()
   {
      return this.imageID;
   }
   public void setImageID( String newVal )
   {
      this.imageID = newVal;
   }
   public String getObjectType()
   {
      return this.objectType;
   }
   public void setObjectType( String newVal )
   {
      this.objectType = newVal;
   }
}
