/*
 * A modal JFace dialog that lets the user choose between the default engine count and a count they
 * enter themselves. The constructor stores both counts, and createDialogArea builds the controls:
 * a title chosen by server type, a wrapped description, two radio buttons and a spinner. The
 * spinner is enabled only while the user-defined radio is selected. okPressed stores the choice as
 * -1 for the default or as the spinner value, which getNewUserEngineCount returns.
 */
package com.lanronia.sqlfocus.ui.profileeditor.chart;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqlfocus.core.statistic.IStatisticProvider;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

public class EngineCountDialog extends Dialog
{
   private IStatisticProvider statisticProvider;

   private Spinner userValue;
   private Button userButton;
   private Button defaultButton;

   private int defaultEngineCount;
   private int userEngineCount;
   private int newUserEngineCount;

   /**
    * Constructor.
    * 
    * @param parentShell Shell.
    * @param defaultEngineCount Default engine count value.
    * @param userEngineCount User-defined engine count value.
    * @param statisticProvider Statistic provider.
    */
   public EngineCountDialog(Shell parentShell, int defaultEngineCount, int userEngineCount, IStatisticProvider statisticProvider)
   {
      super(parentShell);

      this.defaultEngineCount = defaultEngineCount;
      this.userEngineCount = userEngineCount;
      // Starts equal to the incoming user count, so a cancelled dialog still returns the original
      // value.
      this.newUserEngineCount = userEngineCount;

      this.statisticProvider = statisticProvider;
   }

   @Override
   protected Control createDialogArea(Composite parent)
   {
      // Dialog title.
      String text = !(statisticProvider.getServerType().equals(EnumServerType.ORACLE) || statisticProvider.getServerType().equals(
            EnumServerType.DB2)) ? Messages.EngineCountDialog_0 : Messages.EngineCountDialog_4;
      // Oracle and DB2 get EngineCountDialog_4 and every other server type gets
      // EngineCountDialog_0; the same text is lowercased into the description below.
      parent.getShell().setText(text);

      Composite composite = (Composite) super.createDialogArea(parent);

      // Dialog description.
      Label label = new Label(composite, SWT.WRAP);
      label.setText(Messages.bind(Messages.EngineCountDialog_1, text.toLowerCase()));

      GridData gd = new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL
            | GridData.VERTICAL_ALIGN_CENTER);
      // A width hint of 300 dialog units caps the label so SWT.WRAP breaks long text instead of
      // widening the dialog.
      gd.widthHint = convertHorizontalDLUsToPixels(300);
      label.setLayoutData(gd);
      label.setFont(parent.getFont());

      Composite engineCountComposite = new Composite(composite, SWT.NONE);
      engineCountComposite.setLayout(new GridLayout(2, false));
      gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalSpan = 2;
      engineCountComposite.setLayoutData(gd);

      // Default engine count.
      gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalSpan = 2;

      defaultButton = new Button(engineCountComposite, SWT.RADIO);
      defaultButton.setText(Messages.bind(Messages.EngineCountDialog_2, defaultEngineCount));
      defaultButton.addSelectionListener(new SelectionListener()
      {
         public void widgetSelected(SelectionEvent e)
         {
            // Choosing the default makes the spinner value irrelevant, so it is greyed out.
            userValue.setEnabled(false);
         }

         public void widgetDefaultSelected(SelectionEvent e)
         {}
      });
      defaultButton.setLayoutData(gd);

      // User-defined engine count.
      userButton = new Button(engineCountComposite, SWT.RADIO);
      userButton.setText(Messages.EngineCountDialog_3);
      userButton.addSelectionListener(new SelectionListener()
      {
         public void widgetSelected(SelectionEvent e)
         {
            userValue.setEnabled(true);
         }

         public void widgetDefaultSelected(SelectionEvent e)
         {}
      });

      userValue = new Spinner(engineCountComposite, SWT.BORDER);
      userValue.setMinimum(1);
      userValue.setMaximum(1000);
      // The spinner allows only 1 to 1000, so a stored 0 is shown as 1 instead of falling below
      // the minimum.
      userValue.setSelection(userEngineCount != 0 ? userEngineCount : 1);
      userValue.setIncrement(1);

      // A positive count preselects the user radio; zero or a negative count such as the -1
      // written for the default selects the default radio and disables the spinner.
      if (userEngineCount > 0)
      {
         userButton.setSelection(true);
      }
      else
      {
         defaultButton.setSelection(true);
         userValue.setEnabled(false);
      }

      applyDialogFont(composite);

      return composite;
   }

   @Override
   protected void okPressed()
   {
      // Widgets are read before super.okPressed closes the dialog; for example, a spinner at 8
      // with the user radio selected stores 8.
      newUserEngineCount = defaultButton.getSelection() ? -1 : userValue.getSelection();
      super.okPressed();
   }

   /**
    * Returns user-defined value
    * 
    * @return User-defined value.
    */
   public int getNewUserEngineCount()
   {
      // Holds -1 when the default was chosen.
      return newUserEngineCount;
   }
}
