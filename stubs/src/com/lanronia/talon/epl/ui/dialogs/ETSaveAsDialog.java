/*
 * Stand-in for the tools platform's Save As dialog: the workbench's own, with a title image.
 */
package com.lanronia.talon.epl.ui.dialogs;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SaveAsDialog;

public class ETSaveAsDialog extends SaveAsDialog {
	private final ImageDescriptor titleImage;

	public ETSaveAsDialog(Shell shell, ImageDescriptor titleImage) {
		super(shell);
		this.titleImage = titleImage;
	}

	@Override
	public void create() {
		super.create();
		if (titleImage != null) {
			setTitleImage(titleImage.createImage());
		}
	}

	@Override
	public boolean close() {
		if (getTitleImageLabel() != null && getTitleImageLabel().getImage() != null) {
			getTitleImageLabel().getImage().dispose();
		}
		return super.close();
	}
}
