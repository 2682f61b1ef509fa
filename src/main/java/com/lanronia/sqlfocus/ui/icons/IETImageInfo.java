package com.lanronia.sqlfocus.ui.icons;

/**
 * Pairs an image ID with its image file and an invalid-state file. It repeats the
 * IETInvalidImageInfo accessors without extending that interface.
 */
public interface IETImageInfo {


	/**
	 * Returns the imageID.
	 * @return String
	 */
	public String getImageID();

	/**
	 * Sets the imageID.
	 * @param imageID The imageID to set
	 */
	public void setImageID(String imageID);

	/**
	 * Returns the imageFile.
	 * @return String
	 */
	public String getImageFile();

	/**
	 * Sets the imageFile.
	 * @param imageFile The imageFile to set
	 */
	public void setImageFile(String imageFile);


	/**
	 * Get the InvalidImageFile.
	 * 
	 * @return Returns the InvalidImageFile.
	 */
	public String getInvalidImageFile();

	/**
	 * Set the InvalidImageFile.
	 * 
	 * @param InvalidImageFile the InvalidImageFile.
	 */
	public void setInvalidImageFile(String InvalidImageFile);
	

}
