/*
 * Stand-in for the tools platform's explorer tree node: a label, flags, children, a parent and a
 * datasource. Its children are filled by populate, which tells the population listeners (the
 * explorer view) when it begins, ends or is cancelled.
 */
package com.lanronia.talon.datasource.explorer.ui.controls.tree;

import com.lanronia.talon.core.model.IETPresentationElement;
import com.lanronia.talon.core.model.tree.IETTreeNode;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.IETContentProvider;
import com.lanronia.talon.core.support.IETModelElement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ETTreeNode implements IETTreeNode {

	/** Told when a node's population begins, ends or is cancelled. */
	public interface IPopulationListener {
		void populationChanged(ETTreeNode node, int kind);
	}

	public static final int BEGIN = 0;
	public static final int END = 1;
	public static final int CANCEL = 2;

	private static final List<IPopulationListener> populationListeners = new CopyOnWriteArrayList<IPopulationListener>();

	private final String label;
	private final List<IETPresentationElement> children = new ArrayList<IETPresentationElement>();
	private ETTreeNode parent;
	private String datasourceID;
	private boolean busy, internal, last, visible = true, dirty, fullyPopulated;

	public ETTreeNode(String label) {
		this.label = label;
	}

	public ETTreeNode(String label, Object image, Object modelElement, Object datasourceNode) {
		this(label);
	}

	public static void addPopulationListener(IPopulationListener listener) {
		populationListeners.add(listener);
	}

	public static void removePopulationListener(IPopulationListener listener) {
		populationListeners.remove(listener);
	}

	public String getLabel() {
		return label;
	}

	@Override
	public String toString() {
		return getLabel();
	}

	public IETModelElement getModelElement() {
		return null;
	}

	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public boolean isInternal() {
		return internal;
	}

	public void setInternal(boolean internal) {
		this.internal = internal;
	}

	/** Every node of this explorer hangs under a datasource or the repository root. */
	public void setRoot(boolean root) {
	}

	public boolean isLast() {
		return last;
	}

	public void setLast(boolean last) {
		this.last = last;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean isFullyPopulated() {
		return fullyPopulated;
	}

	public void setFullyPopulated(boolean fullyPopulated) {
		this.fullyPopulated = fullyPopulated;
	}

	public synchronized boolean hasChildren() {
		return !children.isEmpty();
	}

	public synchronized int getChildCount() {
		return children.size();
	}

	public synchronized void addChild(IETPresentationElement child) {
		children.add(child);
		if (child instanceof ETTreeNode) {
			((ETTreeNode) child).parent = this;
		}
	}

	public synchronized void removeChild(IETPresentationElement child) {
		children.remove(child);
	}

	public synchronized void clearChildren() {
		children.clear();
	}

	public synchronized IETPresentationElement[] getChildren() {
		return children.toArray(new IETPresentationElement[0]);
	}

	public ETTreeNode getParent() {
		return parent;
	}

	/** The node's datasource, or else its parent's: a child belongs to its parent's datasource. */
	public String getDatasourceID() {
		return datasourceID == null && parent != null ? parent.getDatasourceID() : datasourceID;
	}

	public void setDatasourceID(String datasourceID) {
		this.datasourceID = datasourceID;
	}

	public IETContentProvider getContentProvider() {
		return ETConfigurationManager.getContentProviderforDatasource(getDatasourceID());
	}

	/** Fills the children; a plain node has none to read. */
	public void populate(int actionType, boolean refresh) {
		fireOnPopulationBegin(new ETTreeNodeEvent(this, actionType));
		setFullyPopulated(true);
		fireOnPopulationEnd(new ETTreeNodeEvent(this, actionType));
	}

	private void fire(int kind) {
		for (IPopulationListener listener : populationListeners) {
			listener.populationChanged(this, kind);
		}
	}

	public void fireOnPopulationBegin(ETTreeNodeEvent event) {
		fire(BEGIN);
	}

	public void fireOnPopulationEnd(ETTreeNodeEvent event) {
		fire(END);
	}

	public void fireOnPopulationCancel(ETTreeNodeEvent event) {
		fire(CANCEL);
	}

	public void cancelTask() {
		busy = false;
	}

	public void dispose() {
		clearChildren();
	}
}
