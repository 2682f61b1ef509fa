/*
 * Stand-in for the tools platform's explorer label provider: node labels, and the busy image.
 */
package com.lanronia.talon.datasource.explorer.ui.controls.tree;

import com.lanronia.talon.ui.icons.ETSharedImageEnum;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class ETTreeLabelProvider extends LabelProvider implements IStyledLabelProvider {

	public void initialize() {
	}

	@Override
	public String getText(Object element) {
		return element instanceof ETTreeNode ? ((ETTreeNode) element).getLabel() : String.valueOf(element);
	}

	public StyledString getStyledText(Object element) {
		return new StyledString(getText(element));
	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof ETDatasourceNode) {
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
		}
		return element instanceof ETTreeNode ? PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT) : null;
	}

	public Image getCachedImage(ETSharedImageEnum image) {
		return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_INFO_TSK);
	}
}
