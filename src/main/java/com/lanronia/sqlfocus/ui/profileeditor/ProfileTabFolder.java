/*
 * Builds an SWT tab folder for one session, with one tab per configuration in the collection's
 * iteration order and the ProfileTab kept as each item's data. Tab images are gathered so they can
 * be released together when the folder is disposed, and each tab is disposed with its item.
 * setSelection later reads that item data to switch tabs by table type.
 */
package com.lanronia.sqlfocus.ui.profileeditor;

import com.lanronia.sqlfocus.ui.icons.ETIconManager;
import com.lanronia.sqlfocus.ui.icons.ETSharedImageEnum;
import com.lanronia.sqlfocus.ui.profileeditor.selection.ISelectionManager;
import com.lanronia.sqlfocus.ui.profileeditor.selection.ISelector;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.DataTableType;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.IDataTable;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.ProfileTab;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.ITabConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ProfileTabFolder {


	private CTabFolder tabFolder;
	private List<Image> images;
	private String sessionId;
	
	public ProfileTabFolder(Composite parent, FormToolkit toolkit, Collection<ITabConfiguration> tabs, String sessionId, ISelectionManager selectionManager, boolean detailTabs) {
		this.sessionId = sessionId;
		images = new ArrayList<Image>(tabs.size());
		tabFolder = new CTabFolder(parent, SWT.TOP | SWT.NONE | SWT.BORDER);
		if (toolkit != null) {
			// The selected tab gets a vertical gradient from the form's TB_BG color to the toolkit
			// background over its full height.
			tabFolder.setSelectionBackground(new Color[] {
					toolkit.getColors().getColor(IFormColors.TB_BG),
					toolkit.getColors().getBackground() }, new int[] { 100 },
					true);
			toolkit.adapt(tabFolder, true, true);
		}
		for (ITabConfiguration tabConfig : tabs) {
			CTabItem item = new CTabItem(tabFolder, SWT.NONE);
			item.setText(tabConfig.getName());
			// Tabs without an image name get no image and add nothing to the list released on
			// dispose.
			if (!StringUtils.isEmpty(tabConfig.getImageName())) {
				Image image = ETIconManager.getSharedCachedImage(
						(ETSharedImageEnum) ETSharedImageEnum.getEnum(ETSharedImageEnum.class, tabConfig.getImageName()));
				images.add(image);
				item.setImage(image);
			}
			final ProfileTab tab = new ProfileTab(tabFolder, tabConfig, selectionManager, sessionId, detailTabs);
			item.setData(tab);
			item.setControl(tab.getComposite());
			item.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					tab.dispose();					
				}
			});
		}
		// The first tab is selected, so the folder opens on the first configuration; an empty
		// collection leaves nothing selected.
		if (tabFolder.getItemCount() > 0) {
			tabFolder.setSelection(tabFolder.getItem(0));
		}
		tabFolder.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				ETIconManager.unregisterImages(images);				
			}
		});
	}
	
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * Only tabs with exactly one selector table are candidates; the first whose table type matches
	 * is shown and receives selectionData, and if none matches nothing changes.
	 */
	public void setSelection(DataTableType type, Object selectionData) {
		for (CTabItem item : tabFolder.getItems()) {
			List<ISelector> tables = ((ProfileTab)item.getData()).getSelectorDataTables();
			if (tables.size() == 1) {
				IDataTable table = (IDataTable)tables.get(0);
				if (table.getConfiguration().getType() == type) {
					tabFolder.setSelection(item);
					tables.get(0).setSelection(selectionData);
					return;
				}
			}
		}	
	}
	
}
