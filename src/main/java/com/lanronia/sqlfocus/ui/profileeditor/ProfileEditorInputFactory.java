/*
 * Saves a persistable ProfileEditorInput as one path string in a memento and rebuilds an editor
 * input from that string. saveState writes the workspace full path when the location maps to an
 * existing workspace file, and the raw location otherwise. createElement turns the string into a
 * FileEditorInput for an existing workspace file, or else into a FileStoreEditorInput over the
 * file system, so the restored input is not a ProfileEditorInput.
 */
package com.lanronia.sqlfocus.ui.profileeditor;

import com.lanronia.talon.core.utils.ETTalonCore;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Factory to retrieve a profile editor input.
 */
public class ProfileEditorInputFactory implements IElementFactory {

	private static final String FACTORY_ID = "com.lanronia.sqlfocus.ui.profileEditorFactory"; //$NON-NLS-1$
	private static final String TAG_PATH = "path"; //$NON-NLS-1$
	
	@Override
	public IAdaptable createElement(IMemento memento) {

		IEditorInput input = null;
		
		String pathValue = memento.getString(TAG_PATH);
		
		if (pathValue != null) {
			
			IPath path = new Path(pathValue);
		
			try {
				
				// getFile throws IllegalArgumentException for a path it rejects as a workspace
				// file path; the catch below then opens it as an external file.
				IFile file = ETTalonCore.getWorkspace().getRoot().getFile(path);
	
				if (file != null) {
					
					try {
						
						// A workspace path with no existing file is opened through the file store
						// for that same path, read as a local file-system path.
						input = (! file.exists()) ?
								new FileStoreEditorInput(
										EFS.getStore(URIUtil.toURI(path))) : new FileEditorInput(file);
						
					} catch (CoreException e) {
						e.printStackTrace();
					}
				}
			} catch (IllegalArgumentException e) {
				try {
					input = new FileStoreEditorInput(EFS.getStore(URIUtil.toURI(path)));
				} catch (CoreException e1) {
					e1.printStackTrace();
				}
			}
		}
		
		// Null when the memento holds no path or the file store could not be created.
		return input;
	}

	/**
	 * 
	 * @return id for the factory
	 */
	public static String getFactoryId() {
		return ProfileEditorInputFactory.FACTORY_ID;
	}
	
	/**
	 * Saves state
	 * 
	 * @param memento memento
	 * @param editorInput editor input
	 */
	public static void saveState(IMemento memento, ProfileEditorInput editorInput) {
		
		IPath sessionPath = editorInput.getPath();
		
		if (sessionPath != null) {
			
			IWorkspaceRoot root = ETTalonCore.getWorkspace().getRoot();
	        IFile file = root.getFileForLocation(sessionPath);
			// A location outside the workspace, or one whose workspace file does not exist, is
			// stored as given.
			boolean external = file == null || ! file.exists();
			String value = null;				
			if (external) {
				// External
				value = sessionPath.toString();
			} else {
				value = file.getFullPath().toString();
			}
			memento.putString(TAG_PATH, value);
		}
	}
}
