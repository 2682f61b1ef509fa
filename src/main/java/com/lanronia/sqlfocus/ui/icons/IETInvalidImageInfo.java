package com.lanronia.sqlfocus.ui.icons;

/**
 * Declares only the invalid-image file accessors, apart from any image ID or file.
 */
public interface IETInvalidImageInfo {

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
