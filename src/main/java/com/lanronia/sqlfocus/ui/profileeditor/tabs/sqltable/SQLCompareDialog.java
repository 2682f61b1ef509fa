/*
 * Dialog showing two SQL texts side by side in an Eclipse compare merge viewer, with SQL syntax
 * support set to the given parser version. The caller supplies the compare input and
 * configuration; createDialogArea builds the pane and hands the input to the viewer, and the
 * button bar offers only OK.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable;

import com.lanronia.ui.text.sql.SQLSourceViewerConfiguration;
import com.idera.sql.model.infrastructure.EnumParserVersion;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareViewerPane;
import org.eclipse.compare.contentmergeviewer.TextMergeViewer;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class SQLCompareDialog extends TrayDialog {

    private CompareConfiguration compareConfiguration;
    /**
     * Handed unchanged to the merge viewer as its input.
     */
    private Object differences;
    private EnumParserVersion parserVersion;
    
    public SQLCompareDialog(Shell parentShell, Object differences, CompareConfiguration config, EnumParserVersion parserVersion){
        super(parentShell);
        // Adds resizing and the standard title bar trim to the default dialog style.
        setShellStyle(getShellStyle() | SWT.RESIZE | SWT.SHELL_TRIM);
        this.differences = differences;
        this.compareConfiguration = config;
        this.parserVersion = parserVersion;
    }
    
    protected Control createDialogArea(Composite parent){
        CompareViewerPane main = new CompareViewerPane(parent, SWT.BORDER | SWT.FLAT);
        main.setLayoutData(new GridData(GridData.FILL_BOTH));
        TextMergeViewer textMergeViewer = new TextMergeViewer(main, SWT.BORDER, compareConfiguration){
            @Override
            protected void configureTextViewer(TextViewer textViewer) {
                // Only source viewers can take a source viewer configuration; plain text viewers
                // keep their default setup.
                if (textViewer instanceof SourceViewer) {
                    SQLSourceViewerConfiguration configuration = new SQLSourceViewerConfiguration(); 
                    configuration.setParserVersion(SQLCompareDialog.this.parserVersion);
                    ((SourceViewer) textViewer).configure(configuration);  
                    // Puts the editor text font into the JFace font registry under the anonymous
                    // viewer class's name, so a lookup by that name yields it.
                    JFaceResources.getFontRegistry().put(this.getClass().getName(),
                            JFaceResources.getTextFont().getFontData());
                }
            }
        };
        textMergeViewer.setInput(differences);
        // The pane displays the viewer's control, and the pane is what the dialog gets back as its
        // area.
        main.setContent(textMergeViewer.getControl());
        return main;
     
    }
    
    protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
        // Every id except OK yields null and no button, so the default button bar gets only OK.
        if (id == IDialogConstants.OK_ID) {
            return super.createButton(parent, id, label, defaultButton);
        } else {
            return null;
        }
    }
    
    /**
     * Return the initial size of the dialog.
     */
    protected Point getInitialSize() {
        // Fixed at 600 by 400 pixels whatever the content needs; the shell can still be resized.
        return new Point(600, 400);
    }
    
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.SQLCompareDialog_1);
    }
}
