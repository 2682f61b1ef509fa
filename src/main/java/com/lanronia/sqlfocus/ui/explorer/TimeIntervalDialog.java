/*
 * Lets the user choose a window inside a recorded session. The dialog shows the session's start,
 * end and duration, then offers a start-time picker and a length of one to three hours. After
 * every change, the picker and spinner listeners pull the values back inside the session bounds,
 * each using the other's current value. The extra open button copies the chosen start and end into
 * fields and closes with OPEN_SELECTED_PERIOD_ID; callers read getStartTime and getEndTime after
 * that code, since OK and Cancel do not set them.
 */
package com.lanronia.sqlfocus.ui.explorer;

import com.lanronia.sqlfocus.core.session.ISessionMetadata;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

public class TimeIntervalDialog extends Dialog {

	/**
	 * Return code of the open button; it differs from the base dialog's OK and Cancel codes.
	 */
	public final static Integer OPEN_SELECTED_PERIOD_ID = 2;

	private ISessionMetadata metadata;

	private CDateTime startTimePicker;
	private Spinner endHoursSpinner;
	/**
	 * Set only by the open button, in epoch milliseconds; the end is the start plus the chosen
	 * hours.
	 */
	private long startTime;
	private long endTime;

	private final static String DATEFORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS"; //$NON-NLS.1$

	private static final long DAY = 24L * 60L * 60L * 1000L;
	private static final long MINUTE = 60L * 1000L;
	public static final long HOUR = 60L * 60L * 1000L;

	public TimeIntervalDialog(Shell parentShell, ISessionMetadata metadata) {
		super(parentShell);
		this.metadata = metadata;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
	    parent.getShell().setText(Messages.TimeIntervalDialog_0);
		Composite composite = (Composite) super.createDialogArea(parent);

		Label description = new Label(composite, SWT.WRAP);
		// The session's start and end are shown to the millisecond, matching the pattern the
		// picker uses for input.
		DateFormat df = new SimpleDateFormat(DATEFORMAT_PATTERN);
		description.setText(Messages.TimeIntervalDialog_1);
		GridData gd = new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL
				| GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER);
		gd.widthHint = convertHorizontalDLUsToPixels(300);
		description.setLayoutData(gd);
		description.setFont(parent.getFont());

		Composite sessionComposite = new Composite(composite, SWT.NONE);
		sessionComposite.setLayout(new GridLayout(2, false));
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		sessionComposite.setLayoutData(gd);
		
		Label startTimeSessionLabel = new Label(sessionComposite, SWT.WRAP);
		startTimeSessionLabel.setText(Messages.TimeIntervalDialog_4);
		Label startTimeSession = new Label(sessionComposite, SWT.WRAP);
		startTimeSession.setText(df.format(new Date(metadata.getStartTime())));

		Label endTimeSessionLabel = new Label(sessionComposite, SWT.WRAP);
		endTimeSessionLabel.setText(Messages.TimeIntervalDialog_5);
		Label endTimeSession = new Label(sessionComposite, SWT.WRAP);
		endTimeSession.setText(df.format(new Date(metadata.getEndTime())));

		Label durationSessionLabel = new Label(sessionComposite, SWT.WRAP);
		durationSessionLabel.setText(Messages.TimeIntervalDialog_7);
		Label durationSession = new Label(sessionComposite, SWT.WRAP);
		durationSession.setText(getDurationLabel());
        
		Composite inputComposite = new Composite(composite, SWT.NONE);
		inputComposite.setLayout(new GridLayout(2, false));
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		inputComposite.setLayoutData(gd);
		
		Label startTimeStampLabel = new Label(inputComposite, SWT.NONE);
		startTimeStampLabel.setText(Messages.TimeIntervalDialog_2);

		startTimePicker = new CDateTime(inputComposite, 603979778);
		startTimePicker.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		startTimePicker.setPattern(DATEFORMAT_PATTERN);
		// The picker starts at the session start and the spinner at one hour, so the initial
		// window is the session's first hour.
		startTimePicker.setSelection(new Date(metadata.getStartTime()));
		startTimePicker.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				validateTimePicker();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				validateTimePicker();
			}
		});

		Label hours = new Label(inputComposite, SWT.NONE);
		hours.setText(Messages.TimeIntervalDialog_3);

		Composite timeIntervalComposite = new Composite(inputComposite,
				SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		timeIntervalComposite.setLayout(layout);

		// The spinner allows 1 to 3 hours; validateTimeSpinner can only lower its value, never
		// raise it.
		endHoursSpinner = new Spinner(timeIntervalComposite, SWT.BORDER);
		endHoursSpinner.setMinimum(1);
		endHoursSpinner.setMaximum(3);
		endHoursSpinner.setSelection(1);
		endHoursSpinner.setIncrement(1);
		endHoursSpinner.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				validateTimeSpinner();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				validateTimeSpinner();
			}
		});

		Label hoursTitle = new Label(timeIntervalComposite, SWT.NONE);
		hoursTitle.setText(Messages.TimeIntervalDialog_6);

		applyDialogFont(composite);

		return composite;
	}
	
	/**
	 * Only one bound is applied per change: a start before the session is moved to the session
	 * start, otherwise a window running past the session end is pulled back. For a session from
	 * 10:00 to 12:00 with one hour chosen, picking 11:30 gives an end of 12:30, past the session
	 * end, so the start becomes 11:00.
	 */
	private void validateTimePicker() {
		// minimum boundary
		if (startTimePicker.getSelection().getTime() < metadata.getStartTime()) {
			startTimePicker.setSelection(new Date(metadata.getStartTime()));
			// maximum boundary
		} else if ((startTimePicker.getSelection().getTime() + endHoursSpinner.getSelection()
				* HOUR) > metadata.getEndTime()) {
			startTimePicker.setSelection(new Date(metadata.getEndTime()
					- (endHoursSpinner.getSelection() * HOUR)));
		}
	}

	/**
	 * Shrinks the hours to the whole hours left between the chosen start and the session end,
	 * rounding down: a start of 10:30 with an end of 12:00 and two hours chosen leaves 90 minutes,
	 * so the spinner becomes one.
	 */
	private void validateTimeSpinner() {
		// maximum boundary
		if ((startTimePicker.getSelection().getTime() + endHoursSpinner
				.getSelection() * HOUR) > metadata.getEndTime()) {
			int hours = (int) ((metadata.getEndTime() - startTimePicker
					.getSelection().getTime()) / HOUR);
			endHoursSpinner.setSelection(hours);
		}
	}
	
	/**
	 * Creates the buttons for the button bar on the bottom of dialog
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		
		// increase number of columns
		// the dialog needs container for OK button, Cancel button and also
		// this button
		GridLayout dialogButtonLayout = (GridLayout) parent.getLayout();
		dialogButtonLayout.numColumns++;

        Button openProfileButton = new Button(parent, SWT.PUSH);
        openProfileButton.setText(Messages.TimeIntervalDialog_8);
        openProfileButton.setFont(JFaceResources.getDialogFont());
        openProfileButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent event) {
				// Both values are read before close(), because closing disposes the picker and
				// spinner; with a start of 10:15 and two hours, the end is 12:15.
				startTime = startTimePicker.getSelection().getTime();
				endTime = startTimePicker.getSelection().getTime() + (endHoursSpinner.getSelection() * HOUR);
				setReturnCode(OPEN_SELECTED_PERIOD_ID);
				close();
			}
			
		});
        setButtonLayoutData(openProfileButton);
        // As the default button, the open button is the one Enter triggers, instead of OK.
        parent.getShell().setDefaultButton(openProfileButton);
        // OK and Cancel go through the base Dialog, which sets the return code without storing a
        // start or end time.
        createButton(parent, OK, Messages.TimeIntervalDialog_9, false);
        createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
	}
	
	/**
     * @return the startTime
     */
    public long getStartTime() {
		return startTime;
	}

	/**
     * @return the endTime
     */
    public long getEndTime() {
		return endTime;
	}    

	/**
	 * Builds the same rounded-down duration text as the session node's label, but without
	 * parentheses. Units count only when the remainder exceeds them, so exactly one hour gives
	 * 60m, 26 hours 5 minutes gives 1d 2h 5m, and anything under a minute gives 1m.
	 */
	private String getDurationLabel() {
        long startTime = metadata.getStartTime();
        long endTime = metadata.getEndTime();

        long days = (endTime - startTime) > DAY ? (endTime - startTime)
                / DAY : 0;
        long hours = (endTime - startTime - (days * DAY)) > HOUR ? (endTime
                - startTime - (days * DAY)) / HOUR : 0;
        long minutes = (endTime - startTime - (days * DAY) - (hours * HOUR)) > MINUTE ? (endTime
                - startTime - (days * DAY) - (hours * HOUR))
                / MINUTE
                : 0;

        String label = days > 0 ? days + "d" : ""; //$NON-NLS-1$ //$NON-NLS-2$
        label = (label + (hours > 0 ? (" " + hours + "h") : "")).trim(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        label = (label + (minutes > 0 ? (" " + minutes + "m") : label.isEmpty() ? "1m" : "")).trim(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        return label;
    }

}
