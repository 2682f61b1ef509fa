/*
 * Makes a grid column's cells open a hyperlink instead of an editor, so the user acts on the row
 * rather than changing it. getValue hands the row itself to the editor, whose doSetValue keeps it
 * as the link's data and asks the label provider for text and tooltip. Clicks reach the listener
 * given to the constructor. setValue is empty, so nothing is ever written back.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.nebula.jface.gridviewer.GridColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class HyperlinkEditingSupport extends EditingSupport {
	private HyperlinkCellEditor editor;
	private GridColumnLabelProvider labelProvider;
	private IHyperlinkListener hyperlinkListener;
	
	public HyperlinkEditingSupport(ColumnViewer viewer, GridColumnLabelProvider labelProvider, IHyperlinkListener hyperlinkListener) {
		super(viewer);
		this.labelProvider = labelProvider;
		this.hyperlinkListener = hyperlinkListener;
	}

	@Override
	protected boolean canEdit(Object element) {
		return true;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		// Built once on first use with the viewer's control as parent, which must be a Composite,
		// then shared by every cell.
		if(editor == null) {
			editor = new HyperlinkCellEditor(null);
			editor.create((Composite) getViewer().getControl());
		}

		editor.getControl().setLocation(0, 0);
		
		return editor;
	}

	@Override
	protected Object getValue(Object element) {
		return element;
	}

	@Override
	protected void setValue(Object element, Object value) {}

	private class HyperlinkCellEditor extends CellEditor {
		
		private Hyperlink hyperlink;

		/**
		 * The argument is not kept; createControl registers the enclosing class's listener
		 * instead.
		 */
		public HyperlinkCellEditor(IHyperlinkListener hyperlinkListener) {
		}

		@Override
		protected Control createControl(Composite parent) {
			hyperlink = new Hyperlink(parent, SWT.NONE);
			hyperlink.setText("");
			
			// System list-selection colors make the link look like a selected row.
			hyperlink.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION));
			hyperlink.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
			
			hyperlink.setUnderlined(true);
			
			hyperlink.addHyperlinkListener(hyperlinkListener);
			
			return hyperlink;
		}

		@Override
		protected void doSetFocus() {}

		/**
		 * The editor yields no value, which matches the empty setValue of the enclosing class.
		 */
		@Override
		protected Object doGetValue() 
		{
			return null;
		}

		@Override
		protected void doSetValue(Object value) 
		{
			hyperlink.setData(value);
			hyperlink.setText(labelProvider.getText(value));
			hyperlink.setToolTipText(labelProvider.getToolTipText(value));
		}
	}
}
