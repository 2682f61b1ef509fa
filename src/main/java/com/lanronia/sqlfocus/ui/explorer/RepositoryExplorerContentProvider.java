/*
 * Content provider for the datasource explorer that, outside developer licensing, shows a single
 * repository folder node under a datasource node whose profile repository is usable. Both
 * getElements and getChildren take that node from RepositoryObjectNodeFactory, which returns the
 * same cached node for each datasource; any other input falls through to the inherited behavior.
 */
package com.lanronia.sqlfocus.ui.explorer;

import com.lanronia.common.datasource.core.ETDatasourceEnum;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dboptimizer.core.license.LicenseUtil;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.repository.IDatasourceRepository;
import com.lanronia.sqlfocus.datastorage.impl.util.DataStorageUtils;
import com.lanronia.sqlfocus.ui.FocusUIUtils;
import com.lanronia.talon.core.model.tree.IETTreeNode;
import com.lanronia.talon.datasource.explorer.core.contrib.ETDatasourceExplorerContentProvider;

public class RepositoryExplorerContentProvider extends ETDatasourceExplorerContentProvider
{

	@Override
	public Object[] getElements(Object inputElement)
	{
		if(inputElement instanceof IETDatasourceNode)
		{
			IETDatasourceNode node = (IETDatasourceNode) inputElement;

			// getElements judges usability by the repository's isValid, while getChildren below
			// checks the storage identifier and its registration instead.
			if(node.getType().equals(ETDatasourceEnum.DATASOURCE) && !LicenseUtil.isDeveloper())
			{
				IDatasourceRepository repository = (IDatasourceRepository) SQLFocusCorePlugin.getDefault().getRepository(((IETTreeNode) node).getDatasourceID());

				if(repository.isValid())
					return new Object[] { RepositoryObjectNodeFactory.getRepositoryNode(node) };
			}
		}

		return super.getElements(inputElement);
	}

	@Override
	public Object[] getChildren(Object element)
	{
		if(element instanceof IETDatasourceNode)
		{
			IETDatasourceNode node = (IETDatasourceNode) element;

			if(node.getType() == ETDatasourceEnum.DATASOURCE && !LicenseUtil.isDeveloper())
			{
				String uniqueIdentifier = ((IETDatasource) node.getData()).getUniqueIdentifier();

				if(DataStorageUtils.isValid(uniqueIdentifier) && FocusUIUtils.repositoryIsRegistered(uniqueIdentifier))
					return new IETTreeNode[] { RepositoryObjectNodeFactory.getRepositoryNode(node) };
			}
		}

        return super.getChildren(element);
	}

	@Override
	public Object getParent(Object element)
	{
		// Returns null for every element, including the repository folder node.
		return null;
	}

}
