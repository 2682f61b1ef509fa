/*
 * Opens a wait-event documentation page for the current profiling data in the workbench's external
 * browser. When profiling data info is set, the action gets the session's statistic provider,
 * takes its server type, and caches the URL returned by the wait-events description factory in
 * docURL. Both run and isEnabled depend on that cached value, so setProfilingDataInfo must be
 * called before the action is shown or run. isApplicable separately limits the action to Oracle
 * data whose first valued row carries a wait event.
 */
package com.lanronia.sqlfocus.ui.actions;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.statistic.IStatisticProvider;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.core.statistic.waitclasses.WaitEventsDescriptionFactory;

import java.net.URL;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

public class ViewOnlineDocumentationAction extends AbstractProfilingDataAction {

  /**
   * Set by each non-null setProfilingDataInfo call and null before the first one; while it is null
   * the action stays disabled and run does nothing.
   */
  private URL docURL;

  public ViewOnlineDocumentationAction() {

    super(Messages.ViewOnlineDoc_0, null);
  }

  @Override
  public void setProfilingDataInfo(ProfilingDataInfo profilingDataInfo) {
    super.setProfilingDataInfo(profilingDataInfo);

    // A null info leaves the previously resolved URL in place rather than clearing it.
    if (profilingDataInfo != null) {
      IStatisticProvider statisticProvider = SQLFocusCorePlugin.getDefault()
        .getStatisticProvider(profilingDataInfo.getSessionId());
      EnumServerType serverType = statisticProvider.getServerType();

      docURL = WaitEventsDescriptionFactory.singleton()
        .getWaitEventsDexcriptionURL(serverType);
    }
  }

  @Override
  public void run() {
    if (docURL != null) {
      IWorkbenchBrowserSupport browserSupport;
      try {
        browserSupport = PlatformUI.getWorkbench().getBrowserSupport();
        IWebBrowser browser = browserSupport.getExternalBrowser();
        // When there is no external browser, an error dialog is shown with the URL bound into its
        // message.
        if (browser != null) {
          browser.openURL(docURL);
        } else {
          MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.ViewOnlineDoc_1, NLS.bind(
              Messages.ViewOnlineDoc_2, docURL));
        }
      } catch (PartInitException pie) {
        // A failure to create the browser is shown with the exception's own message.
        MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.ViewOnlineDoc_1, pie.getMessage());
      }
    }
  }

  @Override
  public boolean isEnabled() {
    // Both conditions must hold: the base class enables the action and a URL was resolved.
    if (super.isEnabled() && docURL != null)
      return true;
    return false;
  }

  @Override
  public boolean isApplicable(ProfilingDataInfo data) {
    // Only the first valued row is checked, and the length test runs first, so Oracle data with
    // zero rows returns false without indexing.
    if (this.getServerType(data) == EnumServerType.ORACLE && data.getValuedData().length > 0
        && data.getValuedData()[0].getValue(StatisticEnum.WAIT_EVENT) != null)
      return true;
    return false;
  }
}
