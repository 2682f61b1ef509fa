/*
 * Supplies icons and text for the profile nodes in the explorer tree. A node that is busy loading
 * gets the shared busy icon, otherwise each of the three profile node types shows the icon it was
 * built with; SessionNode labels are drawn with their parenthesised part in counter style.
 */
package com.lanronia.sqlfocus.ui.explorer;

import com.lanronia.sqlfocus.ui.icons.ETIconManager;
import com.lanronia.talon.datasource.explorer.ui.controls.tree.ETTreeLabelProvider;
import com.lanronia.talon.ui.icons.ETSharedImageEnum;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

public class RepositoryNodeLabelProvider extends ETTreeLabelProvider {

    public void initialize()
    {
            super.initialize();
    }

    public Image getImage(Object obj)
    {
    	if(obj instanceof AbstractProfileNode)
    	{
    		// Checked before the type-specific icons so a loading node shows as busy whatever its
    		// own image.
    		if(((AbstractProfileNode) obj).isBusy())
    		{
    			return getCachedImage(ETSharedImageEnum.BUSY);
    		}
    	}

    	if(obj instanceof RepositoryObjectNode)
    	{
    		return ETIconManager.getSharedCachedImage(((RepositoryObjectNode) obj).getImage());
    	}
    	else if(obj instanceof ProfileDatasourceNode)
    	{
    		return ETIconManager.getSharedCachedImage(((ProfileDatasourceNode) obj).getImage());
    	}
    	else if(obj instanceof SessionNode)
    	{
    		return ETIconManager.getSharedCachedImage(((SessionNode) obj).getImage());
    	}

    	return null;
    }

	@Override
	public StyledString getStyledText(Object obj)
	{
		if(obj instanceof SessionNode)
		{
			String label = ((SessionNode) obj).getLabel();
			// The label is expected to contain '(': for "Run (12)" the plain part is "Run " and
			// "(12)" gets the counter style.
			StyledString styledString = new StyledString(label.substring(0, label.indexOf('(')));
			styledString.append(label.substring(label.indexOf('(')), StyledString.COUNTER_STYLER);
			return styledString;
		}

		return super.getStyledText(obj);
	}

	@Override
	public String getText(Object obj)
	{
		if(obj instanceof SessionNode)
			return ((SessionNode) obj).getLabel();

		return super.getText(obj);
	}
}
