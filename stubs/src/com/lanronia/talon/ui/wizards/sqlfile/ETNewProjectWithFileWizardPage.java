/*
 * Stand-in for the tools platform's new-project page: the name proposed for a new project.
 */
package com.lanronia.talon.ui.wizards.sqlfile;

import org.eclipse.core.resources.ResourcesPlugin;

public class ETNewProjectWithFileWizardPage {

	/** "SQL Project", numbered when a project of that name exists. */
	public static String getInitialProjectName() {
		String name = "SQL Project";
		for (int i = 2; ResourcesPlugin.getWorkspace().getRoot().getProject(name).exists(); i++) {
			name = "SQL Project " + i;
		}
		return name;
	}
}
