/*
 * Stand-in for the tools platform's explain plan parameter: what to explain, where and as whom.
 */
package com.lanronia.talon.core.actions;

import java.util.List;

public class ETExplainPlanActionParameter {
	private final String datasourceID;
	private final String catalog;
	private final List<String> leftSetupStatements;
	private final List<String> leftCleanupStatements;
	private String leftChildNo;
	private String parsingUser;

	public ETExplainPlanActionParameter(String datasourceID, String catalog, String sqlText, List<String> leftSetupStatements,
			List<String> leftCleanupStatements, String rightDatasourceID, String rightCatalog, List<String> rightSetupStatements,
			List<String> rightCleanupStatements, String sqlId, String rightSqlId) {
		this.datasourceID = datasourceID;
		this.catalog = catalog;
		this.leftSetupStatements = leftSetupStatements;
		this.leftCleanupStatements = leftCleanupStatements;
	}

	public String getDatasourceID() {
		return datasourceID;
	}

	public String getCatalog() {
		return catalog;
	}

	public List<String> getLeftSetupStatements() {
		return leftSetupStatements;
	}

	public List<String> getLeftCleanupStatements() {
		return leftCleanupStatements;
	}

	public String getLeftChildNo() {
		return leftChildNo;
	}

	public void setLeftChildNo(String leftChildNo) {
		this.leftChildNo = leftChildNo;
	}

	public String getParsingUser() {
		return parsingUser;
	}

	public void setParsingUser(String parsingUser) {
		this.parsingUser = parsingUser;
	}
}
