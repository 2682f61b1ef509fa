/*
 * Shows a bold caption and a tab folder of profile tabs for the current row selection.
 * createPartControl only builds an empty white root composite. Content appears when showTabFolder
 * runs: on the UI thread it disposes the previous caption and scrolled composite, then rebuilds
 * them from a table configuration and isolation list. While the table type stays the same, the
 * selected tab index is kept across rebuilds. disposeContent clears that content, and dispose also
 * releases the registered tab images and the shared bold font.
 */
package com.lanronia.sqlfocus.ui.detailview;

import com.lanronia.sqlfocus.core.statistic.IIsolation;
import com.lanronia.sqlfocus.ui.icons.ETIconManager;
import com.lanronia.sqlfocus.ui.icons.ETSharedImageEnum;
import com.lanronia.sqlfocus.ui.profileeditor.ProfileFormEditorSelectionManager;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.DataTableType;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.ProfileTab;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IDataTableConfiguration;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.ITabConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;

public class DetailView extends ViewPart {

  /**
   * Id that DetailViewManager uses to find and open this view.
   */
  public static final String VIEW_ID = "com.lanronia.sqlfocus.ui.detailview.DetailView";
  private CTabFolder tabFolder;
  private Label label;
  /**
   * Created once from the first caption's font and reused by every later caption; it is disposed
   * only in dispose.
   */
  private Font labelFont;
  /**
   * Images registered for the current tabs; they are unregistered before each rebuild and again on
   * dispose.
   */
  private List<Image> images = new ArrayList<Image>();
  private ScrolledComposite scrolledComposite;
  private Composite composite;
  /**
   * Type of the table shown in the last built folder; a rebuild compares it to decide whether the
   * previous tab selection carries over.
   */
  private DataTableType tableType;

  public DetailView() {
  }
  @Override
  public void createPartControl(Composite parent) {
    composite = new Composite(parent, SWT.NONE);
    composite.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
    GridLayout gridLayout = new GridLayout();
    // Zero margins let the caption and scrolled area fill the whole view.
    gridLayout.marginHeight = 0;
    gridLayout.marginWidth = 0;
    composite.setLayout(gridLayout);
    GridData gd = new GridData(GridData.FILL_BOTH);
    gd.grabExcessHorizontalSpace = true;
    gd.grabExcessVerticalSpace = true;
    composite.setLayoutData(gd);

  }

  @Override
  public void setFocus() {
  }

  @Override
  public synchronized void dispose() {
    ETIconManager.unregisterImages(images);
    if (labelFont != null)
      labelFont.dispose();
    disposeContent();
    super.dispose();
  }

  public void disposeContent() {
    // Once the root is disposed, its children are already gone, so there is nothing left to tear
    // down.
    if (composite.isDisposed()) {
      return;
    }

    // syncExec runs the teardown on the UI thread and blocks the caller until it finishes. The
    // fields are nulled so later null checks skip them.
    composite.getDisplay().syncExec(new Runnable() {

      @Override
      public void run() {
        if (scrolledComposite != null && !scrolledComposite.isDisposed()) {
          scrolledComposite.dispose();
          scrolledComposite = null;
        }
        if (label != null && !label.isDisposed()) {
          label.dispose();
          label = null;
        }
      }
    });
  }

  public void showTabFolder(final String selectedValue, final IDataTableConfiguration selectedTable,
      final List<IIsolation> selectedIsolation, final String sessionId) {
    composite.getDisplay().syncExec(new Runnable() {

      @Override
      public void run() {
        // The tab index starts at 0 and is kept only if the old folder is alive, has a selection
        // and showed the same table type. For example, if tab 2 of a same-type table was open, the
        // rebuild reopens tab 2.
        int selectedTab = 0;
        if (tabFolder != null && !tabFolder.isDisposed() && tabFolder.getSelectionIndex() > -1
            && tableType == selectedTable.getType()) {
          selectedTab = tabFolder.getSelectionIndex();
        }
        // The folder is a child of the scrolled composite, so disposing it also disposes every tab
        // item, and each item's listener then disposes its ProfileTab.
        if (scrolledComposite != null && !scrolledComposite.isDisposed()) {
          scrolledComposite.dispose();
        }

        if (label != null && !label.isDisposed()) {
          label.dispose();
        }

        // A caption is added only for a non-empty isolation list; otherwise the view has no
        // caption at all, because the old one was disposed above.
        if (selectedIsolation != null && selectedIsolation.size() > 0) {

          label = new Label(composite, SWT.CENTER);
          label.setBackground(composite.getBackground());
          if (labelFont == null) {
            // Only the first FontData of the label's font is made bold.
            FontData fontData = label.getFont().getFontData()[0];
            fontData.setStyle(SWT.BOLD);
            labelFont = new Font(Display.getDefault(), fontData);
          }
          label.setFont(labelFont);
          GridData gd = null;
          label.setText(selectedValue);
          gd = new GridData(SWT.FILL, SWT.FILL, true, false);
          gd.verticalIndent = 7;
          gd.widthHint = 200;
          label.setLayoutData(gd);
        }
        scrolledComposite = new ScrolledComposite(composite, SWT.H_SCROLL | SWT.V_SCROLL);
        // The minimum scroll size is the root composite's preferred size at this moment, before
        // the new folder exists.
        scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.verticalIndent = 5;
        scrolledComposite.setLayoutData(gd);
        tabFolder = new CTabFolder(scrolledComposite, SWT.BORDER | SWT.TOP);
        tabFolder.setBackground(scrolledComposite.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        // Selected tabs get a vertical gradient from white to the folder background, spanning 100
        // percent.
        tabFolder.setSelectionBackground(new Color[] {
            composite.getDisplay().getSystemColor(SWT.COLOR_WHITE), tabFolder.getBackground() }, new int[] { 100 }, true);
        tableType = selectedTable.getType();

        // End of create GUI

        ETIconManager.unregisterImages(images);

        ArrayList<IIsolation> isoList = new ArrayList<IIsolation>(1);
        isoList.addAll(selectedIsolation);
        List<ITabConfiguration> tabs = selectedTable.getTabs(isoList);
        CTabItem item = null;
        for (final ITabConfiguration tabConfig : tabs) {
          item = new CTabItem(tabFolder, SWT.NONE);
          item.setText(tabConfig.getName());
          // A tab's image name is looked up as an ETSharedImageEnum constant, and the cached image
          // is recorded so it is unregistered on the next rebuild.
          if (!StringUtils.isEmpty(tabConfig.getImageName())) {
            Image image = ETIconManager.getSharedCachedImage((ETSharedImageEnum) ETSharedImageEnum.getEnum(
                ETSharedImageEnum.class, tabConfig.getImageName()));
            images.add(image);
            item.setImage(image);
          }

          // Each tab shares the editor selection manager and is bound to the session id; the item
          // keeps the tab as its data.
          final ProfileTab tab = new ProfileTab(tabFolder, tabConfig, ProfileFormEditorSelectionManager.INSTANCE, sessionId, true);
          item.setData(tab);
          item.setControl(tab.getComposite());
          item.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
              tab.dispose();
            }
          });
        }
        // Indexes past the new folder's end fall back to 0. For example, a previous index of 3
        // with 2 new tabs gives 3 > 1, so the index becomes 0.
        selectedTab = (selectedTab > tabFolder.getItemCount() - 1) ? 0 : selectedTab;

        // With no tabs the folder is never set as scroll content and the layout is not refreshed.
        if (tabFolder.getItemCount() > 0) {
          tabFolder.setSelection(selectedTab);
          scrolledComposite.setContent(tabFolder);
          composite.layout();
        }
      }
    });
  }
}
