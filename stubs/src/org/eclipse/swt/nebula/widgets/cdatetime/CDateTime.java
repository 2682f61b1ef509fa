/*
 * Stand-in for the Nebula CDateTime field: a date and time in a text field with a pattern, a
 * spinner (up and down keys change the part under the caret, on a 24-hour clock) and a drop-down
 * calendar. User changes fire Selection; setSelection does not.
 */
package org.eclipse.swt.nebula.widgets.cdatetime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TypedListener;

public class CDateTime extends Composite {
	/** The pattern letters a spinner step changes, and the Calendar field of each. */
	private static final String LETTERS = "yMdHmsS";
	private static final int[] FIELDS = { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE,
			Calendar.SECOND, Calendar.MILLISECOND };

	private final Text text;
	/**
	 * A fixed default pattern, whereas Nebula's CDateTime derives it from its style bits and the
	 * locale.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private Date selection;

	public CDateTime(Composite parent, int style) {
		// The style argument is ignored, so the field always has a border, a drop-down button and
		// arrow-key stepping; Nebula's CDateTime chooses these from its CDT style bits.
		super(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = layout.marginHeight = 0;
		layout.horizontalSpacing = 1;
		setLayout(layout);
		text = new Text(this, SWT.BORDER | SWT.SINGLE);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		text.addListener(SWT.KeyDown, e -> {
			if (e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_DOWN) {
				e.doit = false;
				step(text.getCaretPosition(), e.keyCode == SWT.ARROW_UP ? 1 : -1);
			}
		});
		text.addListener(SWT.DefaultSelection, e -> commitText(SWT.DefaultSelection));
		text.addListener(SWT.FocusOut, e -> commitText(SWT.Selection));
		Button drop = new Button(this, SWT.ARROW | SWT.DOWN);
		drop.addListener(SWT.Selection, e -> openCalendar());
	}

	public void setPattern(String pattern) {
		format = new SimpleDateFormat(pattern);
		show();
	}

	public Date getSelection() {
		return selection == null ? null : new Date(selection.getTime());
	}

	public void setSelection(Date date) {
		selection = date == null ? null : new Date(date.getTime());
		show();
	}

	/** The text shown. */
	public String getText() {
		return text.getText();
	}

	public void addSelectionListener(SelectionListener listener) {
		TypedListener typed = new TypedListener(listener);
		addListener(SWT.Selection, typed);
		addListener(SWT.DefaultSelection, typed);
	}

	public void removeSelectionListener(SelectionListener listener) {
		removeListener(SWT.Selection, listener);
		removeListener(SWT.DefaultSelection, listener);
	}

	private void show() {
		text.setText(selection == null ? "" : format.format(selection));
	}

	/** Changes the part of the date under the text position by the amount, as a spinner does. */
	public void step(int position, int amount) {
		String pattern = format.toPattern();
		int index = Math.max(0, Math.min(position, pattern.length() - 1));
		while (index > 0 && LETTERS.indexOf(pattern.charAt(index)) < 0) {
			index--;
		}
		int letter = LETTERS.indexOf(pattern.charAt(index));
		if (letter < 0 || selection == null) {
			return;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(selection);
		calendar.add(FIELDS[letter], amount);
		change(calendar.getTime(), SWT.Selection);
		text.setSelection(position);
	}

	private void commitText(int type) {
		try {
			Date parsed = format.parse(text.getText());
			if (selection == null || !parsed.equals(selection)) {
				change(parsed, type);
			} else if (type == SWT.DefaultSelection) {
				notifyListeners(type, new Event());
			}
		} catch (ParseException e) {
			show();
		}
	}

	private void change(Date date, int type) {
		selection = date;
		show();
		notifyListeners(type, new Event());
	}

	private void openCalendar() {
		Shell popup = new Shell(getShell(), SWT.ON_TOP | SWT.TOOL | SWT.BORDER);
		popup.setLayout(new GridLayout(1, false));
		DateTime date = new DateTime(popup, SWT.CALENDAR);
		DateTime time = new DateTime(popup, SWT.TIME | SWT.LONG);
		Calendar calendar = Calendar.getInstance();
		if (selection != null) {
			calendar.setTime(selection);
		}
		date.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		time.setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
		Button ok = new Button(popup, SWT.PUSH);
		ok.setText("OK");
		ok.addListener(SWT.Selection, e -> {
			calendar.set(date.getYear(), date.getMonth(), date.getDay(), time.getHours(), time.getMinutes(), time.getSeconds());
			popup.close();
			change(calendar.getTime(), SWT.Selection);
		});
		popup.pack();
		popup.setLocation(toDisplay(0, getSize().y));
		popup.open();
	}
}
