/*
 * Stands in as an editor input for a session file that couldn't be read. It never exists, has no
 * image and persists nothing. Its identity rests only on the file path.
 */
package com.lanronia.sqlfocus.ui.profileeditor;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * The input of an editor on a session file that can't be read.
 */
public class CorruptedSessionEditorInput implements IEditorInput {
	private final String name;
	private final IPath path;

	public CorruptedSessionEditorInput(String name, IPath path) {
		this.name = name;
		this.path = path;
	}

	/** The session file, or null. */
	public IPath getPath() {
		return path;
	}

	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return name;
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		// Falls back to the name when there is no path.
		return path == null ? name : path.toOSString();
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		// Adapting to IPath returns the stored path, which may be null. Other types go to the
		// platform adapter manager.
		if (IPath.class.equals(adapter)) {
			return adapter.cast(path);
		}
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	@Override
	public boolean equals(Object obj) {
		// Equality rests on the path alone, ignoring the name. An input with no path equals no
		// input.
		return obj instanceof CorruptedSessionEditorInput && path != null && path.equals(((CorruptedSessionEditorInput) obj).path);
	}

	@Override
	public int hashCode() {
		// Agrees with equals: the same path gives the same hash.
		return path == null ? 0 : path.hashCode();
	}
}
