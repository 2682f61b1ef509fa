/*
 * Decides whether profiling can be offered for a selected node, and on workbench startup starts
 * profiling from the command line. test accepts either a datasource node or a tree node whose
 * model element is a datasource, and takes its ServerIdentifier. The node is then rejected unless
 * its server type is supported, a statistic provider exists for a known version, a content
 * provider is registered and not connecting, and ProfileSessionLock allows a new run. earlyStartup
 * is the IStartup hook.
 */
package com.lanronia.sqlfocus.ui.tester;

import com.lanronia.common.datasource.core.ETDatasourceEnum;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.core.support.ETElementTypeEnum;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.ui.ProfileManager;
import com.lanronia.sqlfocus.ui.ProfileSessionLock;
import com.lanronia.talon.core.model.tree.IETTreeNode;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.ETDatasource;
import com.lanronia.talon.core.support.IETContentProvider;
import com.lanronia.talon.core.support.IETModelElement;

import java.util.Arrays;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.ui.IStartup;

/**
 * Property tester that checks if a node is a valid datasource node.
 */
public class DatasourceNodeTester extends PropertyTester implements IStartup {
    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        // Verify the object is a valid datasource node
        ServerIdentifier serverIdentifier = null;
        if (receiver instanceof IETDatasourceNode) {
            IETDatasourceNode node = (IETDatasourceNode) receiver;
            if (node.getType() != ETDatasourceEnum.DATASOURCE) {
                return false;
            }
            // The cast chain assumes the node's data is an IETDatasource wrapping a
            // ServerIdentifier; any other data type raises ClassCastException.
            serverIdentifier = (ServerIdentifier) ((IETDatasource) node.getData()).getData();
        } else if (receiver instanceof IETTreeNode) {
            IETTreeNode node = (IETTreeNode) receiver;
            IETModelElement modelElement = node.getModelElement();
            if (modelElement == null || modelElement.getElementType() != ETElementTypeEnum.DATASOURCE) {
                return false;
            }
            // Same assumption as above: the model element's data must be an ETDatasource wrapping
            // a ServerIdentifier.
            serverIdentifier = (ServerIdentifier) ((ETDatasource) modelElement.getData()).getData();
        } else {
            return false;
        }

        // Check the server
        EnumServerType serverType = serverIdentifier.getServerType();
        // Only DB2, Oracle, SQL Server and Sybase pass; every other server type is rejected.
        if (!serverType.equals(EnumServerType.DB2) && !serverType.equals(EnumServerType.ORACLE) && !serverType.equals(EnumServerType.SQLSERVER)
                && !serverType.equals(EnumServerType.SYBASE)) {
            return false;
        }

        // Check if profiling is available
        ServerVersion serverVersion = serverIdentifier.getServerVersion();
        // A null or UNKNOWN version skips the provider lookup and passes, so only a known version
        // without a statistic provider is rejected. For example, ORACLE with a null version
        // continues to the next check.
        if (serverVersion != null && !serverVersion.equals(ServerVersion.UNKNOWN)
                && SQLFocusCorePlugin.getDefault().getStatisticProvider(serverType, serverVersion) == null) {
            return false;
        }

        // Check content provider
        IETContentProvider contentProvider = ETConfigurationManager.getContentProviderforDatasource(serverIdentifier.getUniqueIdentifier());
        // A datasource with no registered content provider, or one still connecting, cannot be
        // profiled yet.
        if (contentProvider == null || contentProvider.isConnecting()) {
            return false;
        }

        // property, args and expectedValue are ignored; once the node passes, the lock alone
        // decides the result.
        return ProfileSessionLock.canStartNewProfiling();
    }

    @Override
    public void earlyStartup() {
        // Activates the debug plug-in on startup.
        DebugPlugin.getDefault();
        // Arguments ds:<alias> duration:<minutes> tofile:<path> [overwrite] profile from the command line.
        if (Arrays.stream(Platform.getApplicationArgs()).anyMatch(arg -> arg.startsWith("ds:"))) {
            // Runs only when some application argument starts with "ds:". For example, "ds:prod
            // duration:5" triggers it, but "duration:5" alone does not.
            new ProfileManager().profileFromCommandLine();
        }
    }
}
