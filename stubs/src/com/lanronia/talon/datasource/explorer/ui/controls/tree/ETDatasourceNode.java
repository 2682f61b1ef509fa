/*
 * Stand-in for the datasource platform's explorer node of a datasource. Once connected, it holds a
 * folder of the datasource's stored routines.
 */
package com.lanronia.talon.datasource.explorer.ui.controls.tree;

import com.lanronia.common.datasource.core.ETDatasourceEnum;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.core.support.ETElementTypeEnum;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.support.IETModelElement;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ETDatasourceNode extends ETTreeNode implements IETDatasourceNode {
	private final IETDatasource datasource;

	public ETDatasourceNode(IETDatasource datasource) {
		super(datasource.getAlias());
		this.datasource = datasource;
		setDatasourceID(datasource.getUniqueIdentifier());
	}

	@Override
	public String getLabel() {
		return datasource.getAlias();
	}

	public Object getData() {
		return datasource;
	}

	public ETDatasourceEnum getType() {
		return ETDatasourceEnum.DATASOURCE;
	}

	@Override
	public IETModelElement getModelElement() {
		return new ModelElement(ETElementTypeEnum.DATASOURCE, datasource);
	}

	/** Lists the stored routines of the connection's schema while connected; no children otherwise. */
	@Override
	public synchronized void populate(int actionType, boolean refresh) {
		fireOnPopulationBegin(new ETTreeNodeEvent(this, actionType));
		clearChildren();
		IETDBContentProvider provider = (IETDBContentProvider) getContentProvider();
		if (provider != null && provider.isConnected()) {
			Folder folder = new Folder("Routines");
			folder.setDatasourceID(getDatasourceID());
			try (Connection connection = provider.openConnection()) {
				DatabaseMetaData metaData = connection.getMetaData();
				try (ResultSet routines = metaData.getProcedures(null, null, "%")) {
					while (routines.next()) {
						if (connection.getSchema().equalsIgnoreCase(routines.getString("PROCEDURE_SCHEM"))) {
							folder.addChild(new RoutineNode(routines.getString("PROCEDURE_NAME"), getDatasourceID()));
						}
					}
				}
			} catch (SQLException e) {
				// the folder stays empty
			}
			folder.setFullyPopulated(true);
			addChild(folder);
			setFullyPopulated(true);
		} else {
			setFullyPopulated(false);
		}
		fireOnPopulationEnd(new ETTreeNodeEvent(this, actionType));
	}

	/** A model element of the explorer. */
	public static class ModelElement implements IETModelElement {
		private final ETElementTypeEnum type;
		private final Object data;

		public ModelElement(ETElementTypeEnum type, Object data) {
			this.type = type;
			this.data = data;
		}

		public ETElementTypeEnum getElementType() {
			return type;
		}

		public Object getData() {
			return data;
		}
	}

	/** A folder node. */
	public static class Folder extends ETTreeNode {
		public Folder(String label) {
			super(label);
		}

		@Override
		public void populate(int actionType, boolean refresh) {
			fireOnPopulationEnd(new ETTreeNodeEvent(this, actionType));
		}
	}

	/** A stored routine of the datasource. */
	public static class RoutineNode extends ETTreeNode {
		public RoutineNode(String name, String datasourceId) {
			super(name);
			setDatasourceID(datasourceId);
			setLast(true);
			setFullyPopulated(true);
		}

		@Override
		public IETModelElement getModelElement() {
			return new ModelElement(ETElementTypeEnum.PROCEDURE, getLabel());
		}
	}
}
