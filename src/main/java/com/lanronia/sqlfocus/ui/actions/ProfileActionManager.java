package com.lanronia.sqlfocus.ui.actions;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;

/**
 * Manager of the profiling result tabs actions. A singleton that adds the registered actions applicable
 * to the current selection to a menu manager.
 */
public final class ProfileActionManager {

    /** Instance of the manager */
    private static ProfileActionManager instance;
    /** Action registered in the manager. */
    private static Collection<IContextualAction> actions;

    /**
     * Constructor
     */
    private ProfileActionManager() {
        // Do Nothing
    }

    /**
     * Return the manager instance (create if needed).
     * 
     * @return the manager instance
     */
    public static synchronized ProfileActionManager getInstance() {

        // Creation and population run under the class lock, so the shared action list is built
        // only once.
        if (instance == null) {
            instance = new ProfileActionManager();
            populateAllActions();
        }

        return instance;
    }

    /**
     * Add all the available actions to the collection.
     */
    private static void populateAllActions() {
        actions = new ArrayList<IContextualAction>();

        // The order of adding is the order in which the actions appear in the menu.
        actions.add(new ExplainPlanDataAction());
        actions.add(new TuneSQLDataAction());
        actions.add(new TuneProcedureDataAction());
        actions.add(new CompareSQLDataAction());
        actions.add(new TraceSessionAction());
        actions.add(new KillSessionAction());
        actions.add(new ViewOnlineDocumentationAction());

    }

    /**
     * Add all the actions to the menu manager.
     * 
     * @param menu
     *            the menu
     * @param data
     *            the current data
     */
    public void populateMenu(MenuManager menu, IProfilingDataSelectionProvider data) {
        // Remove all previous actions
        for (IContributionItem menuItem : menu.getItems()) {
            // Only contextual actions are removed, so other items in the menu stay in place.
            if ((menuItem instanceof ActionContributionItem) && (((ActionContributionItem) menuItem).getAction() instanceof IContextualAction)) {
                menu.remove(menuItem);
            }

        }
        ProfilingDataInfo dataInfo = data.getTabSelection();
        // Add all applicable actions
        for (IContextualAction action : actions) {
            if (action.isApplicable(dataInfo)) {
                // The data must be set before isEnabled, because enablement reads it. The same
                // action instances are reused, so each call overwrites their data.
                action.setProfilingDataInfo(dataInfo);
                action.setEnabled(action.isEnabled());
                menu.add(action);

            }

        }
        menu.updateAll(true);
    }

}
