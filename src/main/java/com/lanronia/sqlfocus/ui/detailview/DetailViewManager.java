/*
 * Keeps the detail view in step with row selections in profile editors and with which editor is on
 * top. As a row-selection listener it stores a caption, table configuration and isolations per
 * session id, plus a flag for whether the view was closed for that session. On creation it
 * registers itself as a part listener with the active workbench window. rowSelect records a
 * selection and fills the view; partBroughtToTop hides or refills the view when the user switches
 * editors; partClosed records a user close. sessionId holds the session last selected or brought
 * to top.
 */
package com.lanronia.sqlfocus.ui.detailview;

import com.lanronia.sqlfocus.core.session.ISession;
import com.lanronia.sqlfocus.core.statistic.IIsolation;
import com.lanronia.sqlfocus.core.statistic.StatisticUtils;
import com.lanronia.sqlfocus.ui.profileeditor.ProfileFormEditor;
import com.lanronia.sqlfocus.ui.profileeditor.ProfileFormEditorSelectionManager;
import com.lanronia.sqlfocus.ui.profileeditor.selection.IRowSelectionListener;
import com.lanronia.sqlfocus.ui.profileeditor.selection.ISelector;
import com.lanronia.sqlfocus.ui.profileeditor.selection.RowSelectionEvent;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.IDataTable;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IDataTableConfiguration;
import com.lanronia.talon.ui.ETWorkbenchUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

public final class DetailViewManager implements IRowSelectionListener, IPartListener2 {

  /**
   * Built when the class loads, so an active workbench window must exist at that point.
   */
  public static final DetailViewManager INSTANCE = new DetailViewManager();
  private Map<String, String> selectedValues = new HashMap<String, String>();
  private Map<String, IDataTableConfiguration> selectedTables = new HashMap<String, IDataTableConfiguration>();
  private Map<String, List<IIsolation>> selectedIsolations = new HashMap<String, List<IIsolation>>();
  /**
   * Per session: true once the view was closed, or hidden by this manager, while that session's
   * editor was on top; false after the view shows that session's data.
   */
  private Map<String, Boolean> closedByUser = new HashMap<String, Boolean>();
  private String sessionId;
  /**
   * Last view found or opened; closing the view does not clear it.
   */
  private IViewPart detailView;

  private DetailViewManager() {
    IWorkbenchWindow workbenchWindow = ETWorkbenchUtil.getActiveWorkbenchWindow();
    workbenchWindow.getPartService().addPartListener(this);
  }

  @Override
  public void rowDeselect(ISelector source, String sessId) {
    if (detailView != null && detailView instanceof DetailView) {
      ((DetailView) detailView).disposeContent();
    }
    // The closed-by-user flag is kept, so the user's choice to close the view survives a deselect.
    sessionId = sessId;
    selectedValues.remove(sessId);
    selectedIsolations.remove(sessId);
    selectedTables.remove(sessId);
  }

  @Override
  public void rowSelect(final RowSelectionEvent event) {

    // Same selection as before: only the label is refreshed
    if (Objects.equals(sessionId, event.getSessionId())
        && (event.getIsolations() == null || StatisticUtils.areIsolationsEqual(selectedIsolations.get(event
          .getSessionId()), event.getIsolations().getGenericIsolations()))) {
      // On a repeat selection the label is stored only when the event also carries isolations.
      if (event.getSessionId() != null && event.getIsolations() != null && event.getLabel() != null) {
        selectedValues.put(event.getSessionId(), event.getLabel());
      }
    } else {
      // The view is filled only when the event's session matches the previous one. The first
      // selection after switching session just records state, and partBroughtToTop handles showing
      // it.
      boolean openDetailView = event.getSessionId().equals(sessionId);
      sessionId = event.getSessionId();

      if (event.getIsolations() != null) {
        selectedIsolations.put(sessionId, event.getIsolations().getGenericIsolations());
      }
      if (event.getLabel() != null) {
        selectedValues.put(sessionId, event.getLabel());
      }
      if (event.getSelector() != null) {
        // The selector is read as an IDataTable. A null selector stores a null table, and then
        // nothing is shown.
        IDataTableConfiguration tableConfig = ((IDataTable) event.getSelector()).getConfiguration();
        selectedTables.put(event.getSessionId(), tableConfig);
      } else {
        selectedTables.put(event.getSessionId(), null);
      }
      if (selectedTables.get(event.getSessionId()) != null) {
        if (openDetailView) {
          try {
            detailView = ETWorkbenchUtil.findView(DetailView.VIEW_ID);
            // The view is opened only for key value 1 or the up and down arrow keys, only when it
            // is not already open, and only when an active page exists. Otherwise an existing view
            // is just refilled.
            boolean openView = ((event.getKey() == 1 || event.getKey() == SWT.ARROW_DOWN || event.getKey() == SWT.ARROW_UP)
                && detailView == null
                && ETWorkbenchUtil.getActiveWorkbenchWindow() != null
                && ETWorkbenchUtil.getActiveWorkbenchWindow().getActivePage() != null);
            if (openView) {
              detailView = ETWorkbenchUtil.getActiveWorkbenchWindow().getActivePage().showView(DetailView.VIEW_ID);
            }
            if (detailView != null) {
              ((DetailView) detailView).showTabFolder(selectedValues.get(event.getSessionId()), selectedTables.get(event
                .getSessionId()), selectedIsolations.get(event.getSessionId()), event.getSessionId());
              // Showing data clears the closed flag, so later editor switches re-show the view for
              // this session.
              closedByUser.put(event.getSessionId(), false);
            }
          } catch (PartInitException pie) {
            // A failure to open the view is only printed, and the selection state stays recorded.
            pie.printStackTrace();
          }
        }
      }
    }
  }

  @Override
  public void sessionClosed(String sessId) {

    if (sessionId != null && sessionId.equals(sessId)) {
      sessionId = null;
    }

    // The closed-by-user flag for the session is not removed here.
    selectedValues.remove(sessId);
    selectedIsolations.remove(sessId);
    selectedTables.remove(sessId);
  }

  @Override
  public void partActivated(IWorkbenchPartReference partRef) {
  }

  @Override
  public void partBroughtToTop(IWorkbenchPartReference partRef) {

    if (detailView != null) {

      // Bringing any non-profile editor to the top hides a visible view. The flag for the current
      // session is set false so that returning to its editor shows the view again.
      if (partRef.getPart(false) instanceof EditorPart && !(partRef.getPart(false) instanceof ProfileFormEditor)) {
        if (ETWorkbenchUtil.getActiveWorkbenchWindow().getActivePage().isPartVisible(detailView)) {
          Display.getDefault().asyncExec(new Runnable() {

            @Override
            public void run() {
              ETWorkbenchUtil.getActiveWorkbenchWindow().getActivePage().hideView(detailView);
              closedByUser.put(sessionId, false);
            }
          });
        }
      } else if (partRef.getPart(false) instanceof ProfileFormEditor) {
        ISession session = ((ProfileFormEditor) partRef.getPart(false)).getSession();

        if (session != null) {
          sessionId = session.getId();
          // If the profile editor's session has no table selected, or the user closed the view for
          // it, a visible view is hidden and the session is marked as closed.
          if (detailView != null
              && ETWorkbenchUtil.getActiveWorkbenchWindow().getActivePage().isPartVisible(detailView)
              && (selectedTables.get(sessionId) == null || (closedByUser.get(sessionId) != null && closedByUser.get(
                sessionId).booleanValue()))) {
            Display.getDefault().asyncExec(new Runnable() {

              @Override
              public void run() {
                ETWorkbenchUtil.getActiveWorkbenchWindow().getActivePage().hideView(detailView);
                closedByUser.put(sessionId, true);
              }
            });
          }
          else if (closedByUser.get(sessionId) != null && !closedByUser.get(sessionId).booleanValue()
              && selectedTables.get(sessionId) != null) {
            Display.getDefault().asyncExec(new Runnable() {
              @Override
              public void run() {
                try {
                  detailView = ETWorkbenchUtil.findView(DetailView.VIEW_ID);
                  if (detailView == null && ETWorkbenchUtil.getActiveWorkbenchWindow() != null
                      && ETWorkbenchUtil.getActiveWorkbenchWindow().getActivePage() != null) {
                    detailView = ETWorkbenchUtil.getActiveWorkbenchWindow().getActivePage().showView(DetailView.VIEW_ID);
                  }
                  ((DetailView) detailView).showTabFolder(selectedValues.get(sessionId), selectedTables.get(sessionId),
                      selectedIsolations.get(sessionId), sessionId);
                  ProfileFormEditorSelectionManager.INSTANCE.refresh(sessionId, true);
                } catch (PartInitException pie) {
                  pie.printStackTrace();
                }
              }
            });
          }
        }
      }
    }

  }

  @Override
  public void partClosed(IWorkbenchPartReference partRef) {
    // A DetailView closing while a profile editor is active records a user close for that editor's
    // session, which stops partBroughtToTop from reopening it.
    if (partRef.getPart(false) instanceof DetailView && ETWorkbenchUtil.getActiveWorkbenchWindow().getActivePage() != null) {
      IEditorPart activeEditor = ETWorkbenchUtil.getActiveWorkbenchWindow().getActivePage().getActiveEditor();
      if (activeEditor instanceof ProfileFormEditor) {
        ISession session = ((ProfileFormEditor) activeEditor).getSession();
        if (session != null) {
          closedByUser.put(session.getId(), true);
        }
      }
    }
  }

  @Override
  public void partDeactivated(IWorkbenchPartReference partRef) {
  }

  @Override
  public void partHidden(IWorkbenchPartReference partRef) {
  }

  @Override
  public void partInputChanged(IWorkbenchPartReference partRef) {
  }

  @Override
  public void partOpened(IWorkbenchPartReference partRef) {
  }

  @Override
  public void partVisible(IWorkbenchPartReference partRef) {
  }
}
