/*
 * Stand-in for the tools platform's ETTalonCore: workspace, projects and the SQL log.
 */
package com.lanronia.talon.core.utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class ETTalonCore {
	private static final SQLLogManager SQL_LOG = new SQLLogManager();

	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	public static IProject[] getOpenedProjects(IWorkspaceRoot root) {
		List<IProject> open = new ArrayList<IProject>();
		for (IProject project : root.getProjects()) {
			if (project.isOpen()) {
				open.add(project);
			}
		}
		return open.toArray(new IProject[0]);
	}

	public static boolean isCaseSensitiveFileSystem() {
		return !new java.io.File("a").equals(new java.io.File("A"));
	}

	public static boolean projectExistsUnderDifferentCase(String projectName) throws CoreException {
		for (IProject project : getWorkspace().getRoot().getProjects()) {
			if (project.getName().equalsIgnoreCase(projectName) && !project.getName().equals(projectName)) {
				return true;
			}
		}
		return false;
	}

	/** Creates and opens a project at the location (the default location when null). */
	public static void createNewProject(String name, String osLocation, String natureId) throws CoreException {
		IProject project = getWorkspace().getRoot().getProject(name);
		IProjectDescription description = getWorkspace().newProjectDescription(name);
		IPath root = getWorkspace().getRoot().getLocation();
		// the workspace root, or the project's folder in it, is the default location
		if (osLocation != null && !new Path(osLocation).equals(root) && !new Path(osLocation).equals(root.append(name))) {
			description.setLocation(new Path(osLocation));
		}
		if (!project.exists()) {
			project.create(description, null);
		}
		project.open(null);
	}

	/** The nature id of a server type's projects; no such nature is installed, so none is set. */
	public static String createNature(String platformClassName) {
		return "com.lanronia.talon." + platformClassName.toLowerCase() + "nature";
	}

	public static SQLLogManager getSQLLogManager() {
		return SQL_LOG;
	}
}
