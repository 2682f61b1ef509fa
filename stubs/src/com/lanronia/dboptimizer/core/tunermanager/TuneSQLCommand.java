/*
 * Stand-in for the separate tuning module: a plain dialog that shows what it was asked to tune.
 */
package com.lanronia.dboptimizer.core.tunermanager;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.talon.core.support.ETConfigurationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class TuneSQLCommand {
	/** The title of the dialog. */
	public static final String TITLE = "Tuning Request";

	private final String datasourceId;
	private String defaultDatasource;
	private String parsingUser;
	private String[] statements = new String[0];
	private String sqlId;
	private Long childNo;
	private List<ISimpleBindVariable> bindVariables = new ArrayList<ISimpleBindVariable>();
	private boolean useDBObject;
	private String procedureName;

	public TuneSQLCommand(String datasourceId) {
		this.datasourceId = datasourceId;
	}

	public void setDefaultDatasource(String defaultDatasource) {
		this.defaultDatasource = defaultDatasource;
	}

	public void setParsingUser(String parsingUser) {
		this.parsingUser = parsingUser;
	}

	public void setStatements(String... statements) {
		this.statements = statements;
	}

	public void setSqlId(String sqlId) {
		this.sqlId = sqlId;
	}

	public void setChildNo(Long childNo) {
		this.childNo = childNo;
	}

	public void setBindVariables(List<ISimpleBindVariable> bindVariables) {
		this.bindVariables = bindVariables;
	}

	public void setUseDBObject(boolean useDBObject) {
		this.useDBObject = useDBObject;
	}

	public void setProcedureName(String procedureName) {
		this.procedureName = procedureName;
	}

	/** What the request asks for, as the dialog shows it. */
	public String describe() {
		IETDatasource datasource = ETConfigurationManager.getDatasourcebyID(datasourceId);
		StringBuilder text = new StringBuilder();
		text.append("Datasource: ").append(datasource == null ? datasourceId : datasource.getAlias()).append('\n');
		text.append("Database: ").append(defaultDatasource).append('\n');
		text.append("Parsing user: ").append(parsingUser).append('\n');
		if (useDBObject) {
			text.append("Procedure: ").append(procedureName).append('\n');
		} else {
			text.append("SQL id: ").append(sqlId).append(", child number: ").append(childNo).append('\n');
			// the list may still be filling, so it is copied under its own lock
			List<ISimpleBindVariable> variables;
			synchronized (bindVariables) {
				variables = new ArrayList<ISimpleBindVariable>(bindVariables);
			}
			for (ISimpleBindVariable variable : variables) {
				text.append("Bind ").append(variable.getPosition()).append(' ').append(variable.getName()).append(' ')
						.append(variable.getType()).append(" = ").append(variable.getValue()).append('\n');
			}
		}
		text.append(String.join("\n", Arrays.asList(statements)));
		return text.toString();
	}

	public void run() {
		MessageDialog.openInformation(Display.getDefault().getActiveShell(), TITLE, describe());
	}
}
