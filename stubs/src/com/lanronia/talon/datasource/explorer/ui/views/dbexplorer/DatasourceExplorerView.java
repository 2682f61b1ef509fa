/*
 * Stand-in for the tools platform's Datasource Explorer view. It shows the registered datasources
 * and the tree content and labels that plug-ins contribute through the extension point
 * com.lanronia.sqlfocus.stubs.explorerContributions (contentProvider and labelProvider elements).
 * Datasource nodes can be connected and disconnected from the context menu; a double-click on a
 * leaf populates it. The selection goes to the workbench and picks the current content provider.
 */
package com.lanronia.talon.datasource.explorer.ui.views.dbexplorer;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.IETContentProvider;
import com.lanronia.talon.core.support.IETModelChangeListener;
import com.lanronia.talon.datasource.explorer.core.contrib.ETDatasourceExplorerContentProvider;
import com.lanronia.talon.datasource.explorer.ui.controls.tree.ETDatasourceNode;
import com.lanronia.talon.datasource.explorer.ui.controls.tree.ETTreeLabelProvider;
import com.lanronia.talon.datasource.explorer.ui.controls.tree.ETTreeNode;
import com.lanronia.talon.ui.actions.ETDatasourceConnectProgress;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.part.ViewPart;

public class DatasourceExplorerView extends ViewPart implements IETDBExplorerControl {

	public static final String VIEW_ID = "com.lanronia.sqlfocus.stubs.explorer";
	private static final String CONTRIBUTIONS = "com.lanronia.sqlfocus.stubs.explorerContributions";
	private static final List<DatasourceExplorerView> views = new CopyOnWriteArrayList<DatasourceExplorerView>();

	private TreeViewer viewer;
	private final List<ITreeContentProvider> contentProviders = new ArrayList<ITreeContentProvider>();
	private final List<ETTreeLabelProvider> labelProviders = new ArrayList<ETTreeLabelProvider>();
	private final ETTreeNode.IPopulationListener populationListener = (node, kind) -> refreshLater(node);
	private final IETModelChangeListener modelListener = event -> refreshLater(null);

	/** Refreshes every open explorer. */
	public static void refreshAll() {
		for (DatasourceExplorerView view : views) {
			view.refreshLater(null);
		}
	}

	@Override
	public void createPartControl(Composite parent) {
		contentProviders.add(new ETDatasourceExplorerContentProvider());
		labelProviders.add(new ETTreeLabelProvider());
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(CONTRIBUTIONS)) {
			try {
				Object contribution = element.createExecutableExtension("class");
				if (contribution instanceof ITreeContentProvider) {
					contentProviders.add((ITreeContentProvider) contribution);
				} else if (contribution instanceof ETTreeLabelProvider) {
					((ETTreeLabelProvider) contribution).initialize();
					labelProviders.add(0, (ETTreeLabelProvider) contribution);
				}
			} catch (CoreException e) {
				Platform.getLog(getClass()).log(e.getStatus());
			}
		}
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new Contents());
		viewer.setLabelProvider(new DelegatingStyledCellLabelProvider(new Labels()));
		viewer.setInput(ResourcesPlugin.getWorkspace().getRoot());
		viewer.addDoubleClickListener(event -> {
			Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
			if (element instanceof ETTreeNode && ((ETTreeNode) element).isLast()) {
				((ETTreeNode) element).populate(0, false);
			} else if (element != null) {
				viewer.setExpandedState(element, !viewer.getExpandedState(element));
			}
		});
		viewer.addSelectionChangedListener(event -> {
			Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
			if (element instanceof ETTreeNode) {
				IETContentProvider provider = ((ETTreeNode) element).getContentProvider();
				if (provider != null) {
					ETConfigurationManager.setCurrentContentProvider(provider);
				}
			}
		});
		MenuManager menu = new MenuManager();
		menu.setRemoveAllWhenShown(true);
		menu.addMenuListener(this::fillMenu);
		viewer.getControl().setMenu(menu.createContextMenu(viewer.getControl()));
		getSite().registerContextMenu(menu, viewer);
		getSite().setSelectionProvider(viewer);
		ETTreeNode.addPopulationListener(populationListener);
		ETConfigurationManager.addModelChangeListener(modelListener);
		for (IETDatasource datasource : ETConfigurationManager.getDatasources()) {
			IETContentProvider provider = ETConfigurationManager.getContentProviderforDatasource(datasource.getUniqueIdentifier());
			if (provider != null) {
				provider.addModelChangeListener(modelListener);
			}
		}
		views.add(this);
	}

	private void fillMenu(IMenuManager menu) {
		Object element = viewer.getStructuredSelection().getFirstElement();
		if (element instanceof ETDatasourceNode) {
			final IETDBContentProvider provider = (IETDBContentProvider) ((ETDatasourceNode) element).getContentProvider();
			final ETDatasourceNode node = (ETDatasourceNode) element;
			if (provider != null && !provider.isConnected()) {
				menu.add(new Action("Connect") {
					public void run() {
						ETDatasourceConnectProgress connect = new ETDatasourceConnectProgress();
						Properties properties = new Properties();
						properties.setProperty(ETDatasourceConnectProgress.BLOCK_ON_CONNECT, "true");
						properties.setProperty(ETDatasourceConnectProgress.PROMPT_USER_ON_CONNECT, "false");
						connect.setDatasourceID(node.getDatasourceID());
						connect.setProperties(properties);
						connect.execute();
						if (!provider.isConnected()) {
							ETDatasourceConnectProgress.showFailure(provider);
						}
						node.setFullyPopulated(false);
						viewer.refresh(node);
					}
				});
			} else if (provider != null) {
				menu.add(new Action("Disconnect") {
					public void run() {
						provider.disconnect();
						node.clearChildren();
						node.setFullyPopulated(false);
						viewer.refresh(node);
					}
				});
			}
		}
		menu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
	}

	private void refreshLater(Object node) {
		Display display = Display.getDefault();
		display.asyncExec(() -> {
			if (viewer == null || viewer.getControl().isDisposed()) {
				return;
			}
			if (node == null) {
				viewer.refresh();
			} else {
				viewer.refresh(node);
			}
		});
	}

	public void refreshNode(Object node, boolean deep) {
		if (node instanceof ETTreeNode && deep) {
			((ETTreeNode) node).setFullyPopulated(false);
		}
		refreshLater(node);
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter == IETDBExplorerControl.class) {
			return adapter.cast(this);
		}
		if (adapter == TreeViewer.class) {
			return adapter.cast(viewer);
		}
		return super.getAdapter(adapter);
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		views.remove(this);
		ETTreeNode.removePopulationListener(populationListener);
		ETConfigurationManager.removeModelChangeListener(modelListener);
		super.dispose();
	}

	/** The union of every provider's elements and children. */
	private class Contents implements ITreeContentProvider {
		public Object[] getElements(Object input) {
			Set<Object> elements = new LinkedHashSet<Object>();
			for (ITreeContentProvider provider : contentProviders) {
				addAll(elements, provider.getElements(input));
			}
			return elements.toArray();
		}

		public Object[] getChildren(Object element) {
			Set<Object> children = new LinkedHashSet<Object>();
			for (ITreeContentProvider provider : contentProviders) {
				addAll(children, provider.getChildren(element));
			}
			return children.toArray();
		}

		private void addAll(Set<Object> set, Object[] objects) {
			if (objects != null) {
				for (Object object : objects) {
					if (object != null && !(object instanceof ETTreeNode && !((ETTreeNode) object).isVisible())) {
						set.add(object);
					}
				}
			}
		}

		public Object getParent(Object element) {
			return contentProviders.get(0).getParent(element);
		}

		public boolean hasChildren(Object element) {
			return contentProviders.get(0).hasChildren(element);
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	/** The first contributed label provider's text, and the first image any of them has. */
	private class Labels extends LabelProvider implements IStyledLabelProvider {
		public StyledString getStyledText(Object element) {
			return labelProviders.get(0).getStyledText(element);
		}

		@Override
		public Image getImage(Object element) {
			for (ETTreeLabelProvider provider : labelProviders) {
				Image image = provider.getImage(element);
				if (image != null) {
					return image;
				}
			}
			return null;
		}
	}
}
