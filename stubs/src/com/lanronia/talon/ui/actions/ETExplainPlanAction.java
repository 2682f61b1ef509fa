/*
 * Stand-in for the tools platform's explain plan action. On the parameter's datasource it runs
 * the setup statements, explains the SQL with the server's EXPLAIN, shows the plan rows in a
 * dialog, and runs the cleanup statements. On an error it calls the callback's handleFailure.
 */
package com.lanronia.talon.ui.actions;

import com.lanronia.talon.core.actions.ETExplainPlanActionParameter;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.explainplan.IExplainPlanComputingCallback;
import com.lanronia.talon.core.support.ETConfigurationManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class ETExplainPlanAction extends Action {
	/** The title of the dialog with the plan. */
	public static final String TITLE = "Explain Plan";

	private final ETExplainPlanActionParameter parameter;
	private final String sql;
	private final IExplainPlanComputingCallback callback;

	public ETExplainPlanAction(ETExplainPlanActionParameter parameter, int mode, String sql, boolean show,
			IExplainPlanComputingCallback callback) {
		super(TITLE);
		this.parameter = parameter;
		this.sql = sql;
		this.callback = callback;
	}

	/** The plan, a row a line. */
	public String explain() throws SQLException {
		IETDBContentProvider provider = (IETDBContentProvider) ETConfigurationManager.getContentProviderforDatasource(parameter.getDatasourceID());
		if (provider == null) {
			throw new SQLException("Unknown datasource " + parameter.getDatasourceID());
		}
		try (Connection connection = provider.openConnection(); Statement statement = connection.createStatement()) {
			execute(statement, parameter.getLeftSetupStatements());
			StringBuilder plan = new StringBuilder();
			try (ResultSet rows = statement.executeQuery("EXPLAIN " + sql)) {
				int columns = rows.getMetaData().getColumnCount();
				while (rows.next()) {
					for (int i = 1; i <= columns; i++) {
						plan.append(i > 1 ? " | " : "").append(rows.getString(i));
					}
					plan.append('\n');
				}
			} finally {
				execute(statement, parameter.getLeftCleanupStatements());
			}
			return plan.toString();
		}
	}

	private static void execute(Statement statement, List<String> statements) throws SQLException {
		if (statements != null) {
			for (String each : statements) {
				statement.execute(each);
			}
		}
	}

	@Override
	public void run() {
		String plan;
		try {
			plan = explain();
		} catch (SQLException e) {
			if (callback != null) {
				callback.handleFailure(parameter, sql);
			}
			return;
		}
		MessageDialog.openInformation(Display.getDefault().getActiveShell(), TITLE, sql + "\n\n" + plan);
	}
}
