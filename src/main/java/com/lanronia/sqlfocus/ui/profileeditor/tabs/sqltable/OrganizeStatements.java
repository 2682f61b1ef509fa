/*
 * Rearranges a statement tree in place, either grouping statements under one child per statement
 * type group or flattening groups back into the root. Both paths copy the root's children, detach
 * them, then move each node under its new parent, and both return the same root object, or null
 * when given null.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable;

import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable.model.ISQLExecutionData;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable.model.SQLExecutionTypeGroupData;

import java.util.ArrayList;
import java.util.Collection;

public final class OrganizeStatements {

    public static enum OrganizationType {
        NONE, SQL_TYPE
    }

    private OrganizeStatements() {
    }

    /**
     * Any type other than the two enum values, which here means null, throws a RuntimeException.
     */
    public static ISQLExecutionData organizeBy(OrganizationType type, ISQLExecutionData rootData) {
        if (type == OrganizationType.NONE) {
            return organizeByNone(rootData);
        } else if (type == OrganizationType.SQL_TYPE) {
            return organizeByType(rootData);
        } else {
            throw new RuntimeException();
        }
    }

    private static ISQLExecutionData organizeByType(ISQLExecutionData rootData) {
        if (rootData != null) {
            // Copied before removeAllChildren so the loop still has every statement to move.
            Collection<ISQLExecutionData> statements = new ArrayList<ISQLExecutionData>(rootData.getChildren());
            rootData.removeAllChildren();
            createTypeGroups(rootData);
            for (ISQLExecutionData data : statements) {
                // The group name comes from the statement's SQL_TYPE value and must match a group
                // made by createTypeGroups.
                String displayName = EnumStatementTypeGroup.getGroupName(data.getValue(StatisticEnum.SQL_TYPE));
                data.move(rootData.getChild(displayName));
            }
            // Groups that received no statement are dropped again.
            removeEmptyGroups(rootData);
            return rootData;
        } else {
            return rootData;
        }
    }

    /**
     * Flattens one level: each former child's own children move to the root, and the former
     * children themselves are not kept.
     */
    private static ISQLExecutionData organizeByNone(ISQLExecutionData rootData) {
        if (rootData != null) {
            Collection<ISQLExecutionData> statements = new ArrayList<ISQLExecutionData>(rootData.getChildren());
            rootData.removeAllChildren();
            for (ISQLExecutionData data : statements) {
                for (ISQLExecutionData statement : data.getChildren()) {
                    statement.move(rootData);
                }
            }
            return rootData;
        } else {
            return rootData;
        }
    }

    public static void createTypeGroups(ISQLExecutionData rootData) {
        for (EnumStatementTypeGroup typeGroup : EnumStatementTypeGroup.values()) {
            // The new group is not held here; callers find it again through getChild and the type
            // group's display name.
            new SQLExecutionTypeGroupData(rootData, typeGroup);
        }
    }

    public static void removeEmptyGroups(ISQLExecutionData rootData) {
        for (EnumStatementTypeGroup typeGroup : EnumStatementTypeGroup.values()) {
            ISQLExecutionData data = rootData.getChild(typeGroup.getDisplayName());
            // A missing group is skipped, so this can run on a root that lacks some groups.
            if ((data != null) && (data.getChildren().isEmpty())) {
                rootData.removeChild(typeGroup.getDisplayName());
            }
        }
    }

}
