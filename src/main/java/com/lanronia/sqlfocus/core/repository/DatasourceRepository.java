/*
 * Ties a JDBC repository to a datasource registered by id, looking the datasource up through the
 * configuration manager on every call instead of keeping it. Connections come from that
 * datasource's content provider. isValid first checks the storage utilities and then tries a real
 * connection through the inherited connect, and toString prefers the datasource's alias.
 */
package com.lanronia.sqlfocus.core.repository;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqlfocus.datastorage.impl.util.DataStorageUtils;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.support.ETConfigurationManager;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A repository in a registered datasource. Its tables are created there on first use.
 */
public class DatasourceRepository extends JdbcRepository implements IDatasourceRepository {
	private final String datasourceId;

	public DatasourceRepository(String datasourceId) {
		this.datasourceId = datasourceId;
	}

	public String getDatasourceId() {
		return datasourceId;
	}

	public EnumServerType getServerType() {
		IETDatasource datasource = ETConfigurationManager.getDatasourcebyID(datasourceId);
		// An id that no longer resolves reports NOTFOUND instead of throwing.
		return datasource == null ? EnumServerType.NOTFOUND : datasource.getServerType();
	}

	@Override
	protected Connection openConnection() throws SQLException {
		// A missing provider becomes an SQLException, so callers handle it like any other
		// connection failure.
		IETDBContentProvider provider = (IETDBContentProvider) ETConfigurationManager.getContentProviderforDatasource(datasourceId);
		if (provider == null) {
			throw new SQLException("No datasource " + datasourceId);
		}
		return provider.openConnection();
	}

	/** Whether the datasource can hold a repository and its tables can be had. */
	public boolean isValid() {
		if (!DataStorageUtils.isValid(datasourceId)) {
			return false;
		}
		// The connection is opened only to prove that it can be, then closed at once by
		// try-with-resources.
		try (Connection connection = connect()) {
			return true;
		} catch (SQLException e) {
			return false;
		}
	}

	@Override
	public String toString() {
		IETDatasource datasource = ETConfigurationManager.getDatasourcebyID(datasourceId);
		// Falls back to the raw id when the datasource isn't registered.
		return "repository " + (datasource == null ? datasourceId : datasource.getAlias());
	}
}
