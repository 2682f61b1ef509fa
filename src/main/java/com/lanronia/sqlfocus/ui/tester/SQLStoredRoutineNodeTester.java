/*
 * Narrows the inherited callable-node test for profiling stored routines. The receiver must be a
 * tree node whose datasource, looked up by ID, is DB2, Oracle, SQL Server or Sybase, and
 * ProfileSessionLock must allow a new run; only then is the superclass test consulted.
 */
package com.lanronia.sqlfocus.ui.tester;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqlfocus.ui.ProfileSessionLock;
import com.lanronia.talon.core.model.tree.IETTreeNode;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.ui.launcher.NodeCallableTester;

public class SQLStoredRoutineNodeTester extends NodeCallableTester {
    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        if (!(receiver instanceof IETTreeNode))
            return false;
        IETTreeNode node = (IETTreeNode) receiver;
        String datasourceID = node.getDatasourceID();
        IETDatasource datasource = ETConfigurationManager.getDatasourcebyID(datasourceID);
        // An ID that resolves to no configured datasource rejects the node.
        if (datasource == null)
            return false;
        EnumServerType serverType = datasource.getServerType();
        if (!(serverType.equals(EnumServerType.DB2) || serverType.equals(EnumServerType.ORACLE) || serverType.equals(EnumServerType.SQLSERVER) || serverType
                .equals(EnumServerType.SYBASE)))
            return false;

        // The lock is checked before super.test, so the superclass is never consulted while
        // profiling is blocked; otherwise the result equals super.test.
        if (ProfileSessionLock.canStartNewProfiling()) {
            if (super.test(receiver, property, args, expectedValue))
                return true;
        }
        return false;
    }

}
