/*
 * Provides the launch-configuration tab for a profiling session: the user picks a supported
 * database datasource, an optional cluster mode for ORACLE, where results go (an embedded
 * repository with a session length, or a separate repository datasource) and live-data display
 * options. setDefaults builds label-to-id maps of eligible datasources and repository datasources,
 * picks a default datasource and then writes everything through performApply, which stores the
 * fields both in the launch configuration and in instance-scope preferences. initializeFrom reads
 * saved attributes, reapplies defaults, restores the saved values, fills the widgets and falls
 * back to preferences for unset intervals. Widget listeners funnel through updateConfiguration,
 * which copies widget state into the fields that performApply and isValid read.
 */
package com.lanronia.sqlfocus.ui.launch;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.dbconnection.ui.ProductHelper;
import com.lanronia.dboptimizer.core.license.LicenseUtil;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.configuration.ServerMode;
import com.lanronia.sqlfocus.ui.FocusUIUtils;
import com.lanronia.sqlfocus.ui.HelpContextIds;
import com.lanronia.sqlfocus.ui.ProfileRepositoryPreferencesPage;
import com.lanronia.sqlfocus.ui.ProfileSessionLock;
import com.lanronia.sqlfocus.ui.SQLFocusUIPlugin;
import com.lanronia.sqlfocus.ui.icons.ETIconManager;
import com.lanronia.sqlfocus.ui.icons.ETSharedImageEnum;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.ETDatasourceUtils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.internal.ui.SWTFactory;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The repository widgets (hsqlRepoButton, realRepoButton, dsRepoCombo, lengthLabel,
 * compositeSpinner and both time spinners) exist only when createControl builds the repository
 * group, so code that uses them checks for null first.
 */
public class ProfilingTab extends AbstractLaunchConfigurationTab {

	/**
	 * The maximum width of any combo box in this tab
	 */
	private static final int MAX_COMBO_WIDTH = 400;
	private Combo dsCombo;
	private Combo dsRepoCombo;
	private Label lengthLabel;
	private Composite compositeSpinner;
	private Spinner spinnerHours;
	private Spinner spinnerMinutes;
	private Button racButton;
	private Button showLiveDataButton;
	private Button showUnknownDataButton;
	private Spinner spinnerRefreshInterval;
	private Button hsqlRepoButton;
	private Button realRepoButton;
	/**
	 * Maps a display label (alias, type and version as built by ETDatasourceUtils) to the
	 * datasource unique identifier for profilable datasources; TreeMap ordering makes the combo
	 * list and the firstEntry fallbacks follow label order. Null until setDefaults finds at least
	 * one datasource.
	 */
	private TreeMap<String, String> dsNamestoIds;
	/**
	 * Same label-to-id shape, for the repository datasources that getDsComboContent loads from the
	 * preference store.
	 */
	private TreeMap<String, String> repoDsNamestoIds;
	/**
	 * Cleared by initializeFrom when no datasource can be selected at all; isValid then returns
	 * false.
	 */
	private boolean isValid;
	/**
	 * True when results go to a separate repository datasource instead of the embedded one;
	 * initializeFrom forces it false under a developer license.
	 */
	private boolean useRepo;
	/**
	 * Session length in milliseconds as a decimal string, e.g. "5400000" for 1 hour 30 minutes.
	 */
	private String timeInterval;
	/**
	 * Session length split by transformLength for the spinners; minutes starts at 30, so a freshly
	 * built tab shows 0 hours 30 minutes until initializeFrom runs.
	 */
	private int hours;
	private int minutes = 30;
	private String datasourceId;
	private String repoDatasourceId;
	private boolean showLiveData = true;
	private boolean showUnknownData = false;
	/**
	 * Copied from the refresh spinner, whose range is 1 to 60; zero means the value is not yet
	 * set.
	 */
	private int refreshInterval;
	/**
	 * CLUSTER when the RAC check box is ticked, NORMAL otherwise; stored in the configuration by
	 * name.
	 */
	private ServerMode serverMode = ServerMode.NORMAL;

	/*
	 * Creates the Controls
	 * 
	 * @see
	 * org.eclipse.debug.ui.ILaunchConfigurationTab#createControl(org.eclipse
	 * .swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		// Create the Composite
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setFont(parent.getFont());

		// Data group
		Group dsGroup = new Group(composite, SWT.NONE);
		dsGroup.setText(Messages.ProfilingTab_13);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		dsGroup.setLayoutData(gd);
		// Two columns: a label on the left, the combo on the right.
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 1;
		dsGroup.setLayout(layout);

		Label dsLabel = new Label(dsGroup, SWT.NONE);
		dsLabel.setText(Messages.ProfilingTab_1);
		gd = new GridData();
		gd.horizontalAlignment = SWT.LEFT;
		dsLabel.setLayoutData(gd);

		// Both selection callbacks route to updateConfiguration, which maps the chosen label back
		// to an id through dsNamestoIds. Items are filled later by initializeFrom.
		dsCombo = new Combo(dsGroup, SWT.READ_ONLY);
		dsCombo.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				updateConfiguration();

			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				updateConfiguration();

			}
		});
		dsCombo.setVisibleItemCount(10);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		// Measured while the combo has no items yet, then capped by computeComboWidth.
		gd.widthHint = computeComboWidth(dsCombo);
		dsCombo.setLayoutData(gd);

		// RAC profiling button
		racButton = new Button(dsGroup, SWT.CHECK);
		// Shown only for ORACLE datasources; updateConfiguration hides it and excludes it from the
		// grid otherwise, and its state decides serverMode.
		racButton.setText(Messages.ProfilingTab_14);
		racButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateConfiguration();
			}
		});
		gd = new GridData(GridData.BEGINNING, GridData.CENTER, true, false);
		gd.horizontalSpan = 2;
		gd.horizontalIndent = 20;
		racButton.setLayoutData(gd);

		// hide repo for SQL Query Tuner
		Boolean isSQT = ProductHelper.isProductSQLQueryTuner();
		// When ProductHelper.isProductSQLQueryTuner is true no repository group is built, leaving
		// every repository widget null.
		if (!isSQT) {
			// Repository group
			Group repoGroup = new Group(composite, SWT.NONE);
			repoGroup.setText(Messages.ProfilingTab_9);
			layout = new GridLayout(2, false);
			layout.horizontalSpacing = 1;
			repoGroup.setLayout(layout);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			repoGroup.setLayoutData(gd);

			// embedded datasource radio button
			hsqlRepoButton = new Button(repoGroup, SWT.RADIO);
			hsqlRepoButton.setText(Messages.ProfilingTab_10);
			// The embedded repository is the initial choice; initializeFrom later sets both radio
			// buttons from useRepo.
			hsqlRepoButton.setSelection(true);
			hsqlRepoButton.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Disabling the combo before updateConfiguration makes that method clear
					// repoDatasourceId, since it reads the combo only while enabled; the session
					// length controls come back on.
					dsRepoCombo.setEnabled(false);
					enableTimeIntervalControls(true);
					updateConfiguration();
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});
			gd = new GridData(SWT.LEFT);
			gd.horizontalSpan = 2;
			hsqlRepoButton.setLayoutData(gd);

			// time interval spinners
			lengthLabel = new Label(repoGroup, SWT.NONE);
			lengthLabel.setText(Messages.ProfilingTab_2);
			gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			gd.horizontalIndent = 20;
			gd.horizontalAlignment = SWT.LEFT;
			lengthLabel.setLayoutData(gd);

			compositeSpinner = new Composite(repoGroup, SWT.NONE);
			GridLayout gridLayout = new GridLayout(4, false);
			gridLayout.marginWidth = 0;
			gridLayout.marginHeight = 0;
			compositeSpinner.setLayout(gridLayout);
			gd = new GridData(SWT.FILL,
					SWT.CENTER, false, false);
			compositeSpinner.setLayoutData(gd);

			// Hours range 0 to 999; updateConfiguration computes milliseconds in long arithmetic
			// because 999 hours is 3,596,400,000 ms, beyond the int range.
			spinnerHours = new Spinner(compositeSpinner, SWT.BORDER);
			spinnerHours.setMinimum(0);
			spinnerHours.setMaximum(999);
			spinnerHours.setSelection(hours);
			spinnerHours.setIncrement(1);
			spinnerHours.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					updateConfiguration();
				}
			});
			spinnerHours.pack();

			Label hoursLabel = new Label(compositeSpinner, SWT.NONE);
			hoursLabel.setText(Messages.ProfilingTab_5);

			// Minutes 0 to 59, so hours and minutes never overlap; every change recomputes
			// timeInterval through updateConfiguration.
			spinnerMinutes = new Spinner(compositeSpinner, SWT.BORDER);
			spinnerMinutes.setMinimum(0);
			spinnerMinutes.setMaximum(59);
			spinnerMinutes.setSelection(minutes);
			spinnerMinutes.setIncrement(1);
			spinnerMinutes.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					updateConfiguration();
				}
			});
			spinnerMinutes.pack();

			Label minutesLabel = new Label(compositeSpinner, SWT.NONE);
			minutesLabel.setText(Messages.ProfilingTab_0);

			// separate datasource radio button
			realRepoButton = new Button(repoGroup, SWT.RADIO);
			realRepoButton.setText(Messages.ProfilingTab_11);
			realRepoButton.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					// Choosing a separate repository enables its combo and disables the session
					// length controls. With nothing selected, it reselects the label of the last
					// repoDatasourceId, or the first item when there is no id but the map exists;
					// a label not in the list gives index -1, which Combo.select ignores.
					dsRepoCombo.setEnabled(true);
					enableTimeIntervalControls(false);
					if (dsRepoCombo.getSelectionIndex() == -1) {
						if (!StringUtils.isEmpty(repoDatasourceId)) {
							dsRepoCombo.select(dsRepoCombo
									.indexOf(ETDatasourceUtils
											.getDatasourceAliasTypeVersion(ETConfigurationManager
													.getDatasourcebyID(repoDatasourceId))));
						} else if (repoDsNamestoIds != null) {
							dsRepoCombo.select(0);
						}
					}
					updateConfiguration();
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {

				}
			});
			gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			realRepoButton.setLayoutData(gd);

			dsRepoCombo = new Combo(repoGroup, SWT.READ_ONLY);
			dsRepoCombo.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					updateConfiguration();
				}

				@Override
				public void widgetSelected(SelectionEvent e) {
					updateConfiguration();
				}
			});
			// Created right after the combo, the link takes the next grid cells and spans both
			// columns.
			createHyperlinkPreferenceLink(repoGroup);	

			dsRepoCombo.setVisibleItemCount(10);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.widthHint = computeComboWidth(dsRepoCombo);
			dsRepoCombo.setLayoutData(gd);

			// Under a developer license the separate repository cannot be chosen; the combo holds
			// only one message item, and initializeFrom leaves its items alone in that case.
			if (LicenseUtil.isDeveloper()) {
				realRepoButton.setEnabled(false);
				dsRepoCombo.add(Messages.ProfilingTab_12);
			}
		}

		// Live Data group
		Group liveDataGroup = new Group(composite, SWT.NONE);
		liveDataGroup.setText(Messages.ProfilingTab_7);
		liveDataGroup.setLayout(new GridLayout(3, false));
		gd = new GridData(GridData.FILL_HORIZONTAL);
		liveDataGroup.setLayoutData(gd);

		showLiveDataButton = new Button(liveDataGroup, SWT.CHECK);
		showLiveDataButton.setText(Messages.ProfilingTab_6);
		showLiveDataButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The refresh spinner is usable only while live data is shown; initializeFrom
				// applies the same rule when loading.
				spinnerRefreshInterval.setEnabled(showLiveDataButton
						.getSelection());
				updateConfiguration();
			}
		});
		showLiveDataButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
				true, false, 3, 1));

		// refresh interval
		Label liveDataRefreshLabel = new Label(liveDataGroup, SWT.NONE);
		liveDataRefreshLabel.setText(Messages.ProfilingTab_8);
		gd = new GridData(1);
		gd.horizontalIndent = 20;
		liveDataRefreshLabel.setLayoutData(gd);

		spinnerRefreshInterval = new Spinner(liveDataGroup, SWT.BORDER);
		// Range 1 to 60; setting the still-zero field at creation gets clamped to 1 by Spinner.
		spinnerRefreshInterval.setMinimum(1);
		spinnerRefreshInterval.setMaximum(60);
		spinnerRefreshInterval.setSelection(refreshInterval);
		spinnerRefreshInterval.setIncrement(1);
		spinnerRefreshInterval.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateConfiguration();
			}
		});
		spinnerRefreshInterval.pack();

		Label secondsRefreshLabel = new Label(liveDataGroup, SWT.NONE);
		secondsRefreshLabel.setText(Messages.ProfilingTab_4);

		// show purely unknown data
		showUnknownDataButton = new Button(liveDataGroup, SWT.CHECK);
		showUnknownDataButton.setText(Messages.ProfilingTab_18);
		showUnknownDataButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateConfiguration();
			}
		});
		showUnknownDataButton.setLayoutData(new GridData(SWT.BEGINNING,
				SWT.CENTER, true, false, 3, 1));

		// setControl must run before getControl is used for the help context below.
		setControl(composite);
		Dialog.applyDialogFont(parent);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(),
				HelpContextIds.PROFILER_LAUNCH_CONFIGURATION);
	}

	/**
	 * Greys out the session length label and every child of the spinner composite (both spinners
	 * and their unit labels); does nothing when the repository group was not built.
	 */
	private void enableTimeIntervalControls(boolean enabled) {
		if (compositeSpinner != null) {
			for (Control control : compositeSpinner.getChildren()) {
				control.setEnabled(enabled);
			}
			lengthLabel.setEnabled(enabled);
		}
	}

	/*
	 * Tab name to be displayed
	 * 
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#getName()
	 */
	public String getName() {
		return Messages.ProfilingTab_3;
	}

	/*
	 * Image to be used for the tab
	 * 
	 * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#getImage()
	 */
	public Image getImage() {
		return ETIconManager
				.getSharedCachedImage(ETSharedImageEnum.PROFILE_EDITOR);
	}

	/*
	 * Initializes widgets from configuration
	 * 
	 * @see
	 * org.eclipse.debug.ui.ILaunchConfigurationTab#initializeFrom(org.eclipse
	 * .debug.core.ILaunchConfiguration)
	 */
	public void initializeFrom(ILaunchConfiguration configuration) {
		// Reset on each load; cleared below only if no datasource can be selected.
		isValid = true;

		if (configuration instanceof ILaunchConfigurationWorkingCopy) {
			// Saved values are read before setDefaults, because setDefaults overwrites the working
			// copy through performApply.
			try {
				// get saved attributes
				String dsId = configuration.getAttribute(
						ProfilingLaunchConfigurationDelegate.ATTR_DATASOURCE_ID, ""); //$NON-NLS-1$
				String serverMode = configuration.getAttribute(
						ProfilingLaunchConfigurationDelegate.ATTR_DATASOURCE_MODE,
						ProfilingLaunchConfigurationDelegate.DEFAULT_ATTR_DATASOURCE_MODE);
				String repoDsId = configuration.getAttribute(
						ProfilingLaunchConfigurationDelegate.ATTR_REPO_DATASOURCE_ID, ProfilingLaunchConfigurationDelegate.DEFAULT_ATTR_REPO_DATASOURCE_ID);
				boolean useRepo = configuration.getAttribute(
						ProfilingLaunchConfigurationDelegate.ATTR_REPO_DATASOURCE, ProfilingLaunchConfigurationDelegate.DEFAULT_ATTR_REPO_DATASOURCE);
				String timeInt = configuration.getAttribute(
						ProfilingLaunchConfigurationDelegate.ATTR_PROFILE_TIME_INTERVAL, ProfilingLaunchConfigurationDelegate.DEFAULT_ATTR_PROFILE_TIME_INTERVAL);
				boolean showLive = configuration.getAttribute(
						ProfilingLaunchConfigurationDelegate.ATTR_PROFILE_LIVE_DATA, ProfilingLaunchConfigurationDelegate.DEFAULT_ATTR_PROFILE_LIVE_DATA);
				int refreshInt = configuration.getAttribute(
						ProfilingLaunchConfigurationDelegate.ATTR_PROFILE_REFRESH_INTERVAL, ProfilingLaunchConfigurationDelegate.DEFAULT_ATTR_PROFILE_REFRESH_INTERVAL);
				boolean showUnknown = configuration.getAttribute(
						ProfilingLaunchConfigurationDelegate.ATTR_PROFILE_UNKNOWN_DATA, ProfilingLaunchConfigurationDelegate.DEFAULT_ATTR_PROFILE_UNKNOWN_DATA);

				// The local useRepo shadows the field; a developer license turns it off before it
				// is written back.
				useRepo = useRepo && !LicenseUtil.isDeveloper();
				// Rebuilds both datasource maps, chooses a default datasource and writes all
				// current field values into the configuration and preferences.
				setDefaults((ILaunchConfigurationWorkingCopy) configuration);

				// The saved values are written back only when a datasource id and a time interval
				// were saved and the refresh interval is positive; otherwise the defaults just
				// applied stay. A new configuration with no datasource id, for example, keeps the
				// default datasource.
				if (!dsId.equals("") && !timeInt.equals("") && refreshInt > 0) { //$NON-NLS-1$ //$NON-NLS-2$
					((ILaunchConfigurationWorkingCopy) configuration)
							.setAttribute(ProfilingLaunchConfigurationDelegate.ATTR_DATASOURCE_ID, dsId);
					((ILaunchConfigurationWorkingCopy) configuration)
							.setAttribute(ProfilingLaunchConfigurationDelegate.ATTR_DATASOURCE_MODE, serverMode);
					((ILaunchConfigurationWorkingCopy) configuration)
							.setAttribute(ProfilingLaunchConfigurationDelegate.ATTR_REPO_DATASOURCE_ID, repoDsId);
					((ILaunchConfigurationWorkingCopy) configuration)
							.setAttribute(ProfilingLaunchConfigurationDelegate.ATTR_REPO_DATASOURCE, useRepo);
					((ILaunchConfigurationWorkingCopy) configuration)
							.setAttribute(ProfilingLaunchConfigurationDelegate.ATTR_PROFILE_TIME_INTERVAL, timeInt);
					((ILaunchConfigurationWorkingCopy) configuration)
							.setAttribute(ProfilingLaunchConfigurationDelegate.ATTR_PROFILE_LIVE_DATA, showLive);
					((ILaunchConfigurationWorkingCopy) configuration)
							.setAttribute(
									ProfilingLaunchConfigurationDelegate.ATTR_PROFILE_REFRESH_INTERVAL,
									refreshInt);
					((ILaunchConfigurationWorkingCopy) configuration)
							.setAttribute(ProfilingLaunchConfigurationDelegate.ATTR_PROFILE_UNKNOWN_DATA, showUnknown);
				}
			} catch (CoreException ce) {
				;
			}
		}

		// Combo items are the sorted map keys, while the fields hold ids, so every selection below
		// goes through a label lookup.
		if (dsNamestoIds != null)
			dsCombo.setItems(dsNamestoIds.keySet().toArray(new String[0]));

		if (dsRepoCombo != null && repoDsNamestoIds != null && !LicenseUtil.isDeveloper()) {
			dsRepoCombo.setItems(repoDsNamestoIds.keySet().toArray(
					new String[0]));
		}

		try {
			// Datasource
			String newDatasourceId = configuration.getAttribute(
					ProfilingLaunchConfigurationDelegate.ATTR_DATASOURCE_ID, ""); //$NON-NLS-1$
			// An empty id gives -1; otherwise the saved id is turned into its display label and
			// looked up, so an id whose datasource is no longer in the list also yields -1.
			int index = newDatasourceId
					.equals("") ? -1 : dsCombo.indexOf(ETDatasourceUtils.getDatasourceAliasTypeVersion(ETConfigurationManager.getDatasourcebyID(newDatasourceId))); //$NON-NLS-1$
			if (index > -1) {
				dsCombo.select(index);
				datasourceId = newDatasourceId;
			} else {
				// Falls back to the id held in the field (such as the default chosen by
				// setDefaults), then to the first item, and marks the tab invalid when there is no
				// datasource map.
				if (datasourceId != null) {
					dsCombo.select(dsCombo
							.indexOf(ETDatasourceUtils
									.getDatasourceAliasTypeVersion(ETConfigurationManager
											.getDatasourcebyID(datasourceId))));
				} else if (dsNamestoIds != null) {
					dsCombo.select(0);
				} else {
					isValid = false;
				}
			}

			// server mode
			String serverModeStr = configuration.getAttribute(
					ProfilingLaunchConfigurationDelegate.ATTR_DATASOURCE_MODE,
					ProfilingLaunchConfigurationDelegate.DEFAULT_ATTR_DATASOURCE_MODE);
			serverMode = ServerMode.valueOf(serverModeStr);
			// The RAC check box reflects CLUSTER mode.
			racButton.setSelection(serverMode == ServerMode.CLUSTER);

			// Use repository
			useRepo = configuration.getAttribute(ProfilingLaunchConfigurationDelegate.ATTR_REPO_DATASOURCE, ProfilingLaunchConfigurationDelegate.DEFAULT_ATTR_REPO_DATASOURCE);
			// Read again from the configuration, which the working-copy branch may have rewritten,
			// and turned off under a developer license.
			useRepo = useRepo && !LicenseUtil.isDeveloper();

			// Repository Datasource
			String newRepoDatasourceId = configuration.getAttribute(
					ProfilingLaunchConfigurationDelegate.ATTR_REPO_DATASOURCE_ID, ProfilingLaunchConfigurationDelegate.DEFAULT_ATTR_REPO_DATASOURCE_ID);
			// Only when the repository group exists.
			if (dsRepoCombo != null) {
				int indexOfPreviousDataSource = dsRepoCombo
						.indexOf(ETDatasourceUtils
								.getDatasourceAliasTypeVersion(ETConfigurationManager
										.getDatasourcebyID(newRepoDatasourceId)));
				if (indexOfPreviousDataSource == -1) {
					dsRepoCombo.clearSelection();
				} else {
					dsRepoCombo.select(indexOfPreviousDataSource);
					// repoDatasourceId changes only when the saved id's label is in the list;
					// otherwise it keeps its earlier value.
					repoDatasourceId = newRepoDatasourceId;
				}
				// The combo's enabled state and both radio buttons mirror useRepo.
				dsRepoCombo.setEnabled(useRepo);
				realRepoButton.setSelection(useRepo);
				hsqlRepoButton.setSelection(!useRepo);
			}
			// Session length applies only to the embedded repository.
			enableTimeIntervalControls(!useRepo);

			// Instance-scope preferences under the UI plugin id hold the last applied values;
			// performApply writes them.
			IEclipsePreferences preferences = new InstanceScope()
					.getNode(SQLFocusUIPlugin.PLUGIN_ID);
			String storedTimeInterval = configuration.getAttribute(
					ProfilingLaunchConfigurationDelegate.ATTR_PROFILE_TIME_INTERVAL, ""); //$NON-NLS-1$
			// The time interval falls back from the configuration to the stored preference if
			// positive, and then to the default of one hour.
			if (StringUtils.isBlank(storedTimeInterval)) {
				long savedTimeInterval = preferences.getLong(
						ProfilingLaunchConfigurationDelegate.ATTR_PROFILE_TIME_INTERVAL, Long.valueOf(ProfilingLaunchConfigurationDelegate.DEFAULT_ATTR_PROFILE_TIME_INTERVAL));
				storedTimeInterval = savedTimeInterval > 0 ? String
						.valueOf(savedTimeInterval) : ProfilingLaunchConfigurationDelegate.DEFAULT_ATTR_PROFILE_TIME_INTERVAL;
			}

			// RefreshInterval
			refreshInterval = configuration.getAttribute(
					ProfilingLaunchConfigurationDelegate.ATTR_PROFILE_REFRESH_INTERVAL,
					0);
			// Zero means unset, so fall back to the stored preference and then to the default. The spinner
			// accepts 1 to 60.
			if (refreshInterval == 0) {
				refreshInterval = preferences.getInt(
						ProfilingLaunchConfigurationDelegate.ATTR_PROFILE_REFRESH_INTERVAL, ProfilingLaunchConfigurationDelegate.DEFAULT_ATTR_PROFILE_REFRESH_INTERVAL);
			}
			// A stored preference of 0 also falls back to the delegate default.
			if (refreshInterval == 0)
				refreshInterval = ProfilingLaunchConfigurationDelegate.DEFAULT_ATTR_PROFILE_REFRESH_INTERVAL;

			// TimeInterval
			timeInterval = configuration.getAttribute(
					ProfilingLaunchConfigurationDelegate.ATTR_PROFILE_TIME_INTERVAL, storedTimeInterval);
			// With an empty attribute the read above returns storedTimeInterval, the result of the
			// fallback chain; text that is not a number leaves time at 0, shown as 0 hours 0
			// minutes.
			long time = 0;
			try {
				time = Long.valueOf(timeInterval);
			} catch (NumberFormatException e) {
				// do nothing
			}
			transformLength(time);
			spinnerRefreshInterval.setSelection(refreshInterval);

			// Only when the repository group exists.
			if (spinnerHours != null) {
				spinnerHours.setSelection(hours);
				spinnerMinutes.setSelection(minutes);
			}

			// Show data
			showLiveData = configuration.getAttribute(
					ProfilingLaunchConfigurationDelegate.ATTR_PROFILE_LIVE_DATA, ProfilingLaunchConfigurationDelegate.DEFAULT_ATTR_PROFILE_LIVE_DATA);
			showLiveDataButton.setSelection(showLiveData);
			spinnerRefreshInterval.setEnabled(showLiveDataButton.getSelection());
			
			showUnknownData = configuration.getAttribute(
					ProfilingLaunchConfigurationDelegate.ATTR_PROFILE_UNKNOWN_DATA, ProfilingLaunchConfigurationDelegate.DEFAULT_ATTR_PROFILE_UNKNOWN_DATA);
			showUnknownDataButton.setSelection(showUnknownData);

			// Copies the widgets back into the fields, so the fields hold what the spinners really
			// show (clamped values, recomputed milliseconds), and refreshes the dialog buttons.
			updateConfiguration();

		} catch (CoreException e) {
			// Failed to initialize
		} finally {
			// In finally, so the dialog is refreshed even when reading the configuration fails.
			updateLaunchConfigurationDialog();
		}
	}

	/*
	 * Apply changes to configuration
	 * 
	 * @see
	 * org.eclipse.debug.ui.ILaunchConfigurationTab#performApply
	 * (org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
	 */
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// The same preferences node that initializeFrom reads its fallbacks from.
		IEclipsePreferences preferences = new InstanceScope()
				.getNode(SQLFocusUIPlugin.PLUGIN_ID);

		// Datasource, server mode and useRepo are written on every call; the guarded values below
		// keep their previously stored value when unset.
		configuration.setAttribute(ProfilingLaunchConfigurationDelegate.ATTR_DATASOURCE_ID, datasourceId);
		configuration.setAttribute(ProfilingLaunchConfigurationDelegate.ATTR_DATASOURCE_MODE, serverMode.name());
		configuration.setAttribute(ProfilingLaunchConfigurationDelegate.ATTR_REPO_DATASOURCE, useRepo);
		preferences.putBoolean(ProfilingLaunchConfigurationDelegate.ATTR_REPO_DATASOURCE, useRepo);
		// The repository id is stored only when a separate repository is in use and an id is
		// known.
		if (useRepo && !StringUtils.isEmpty(repoDatasourceId)) {
			configuration.setAttribute(ProfilingLaunchConfigurationDelegate.ATTR_REPO_DATASOURCE_ID, repoDatasourceId);
			preferences.put(ProfilingLaunchConfigurationDelegate.ATTR_REPO_DATASOURCE_ID, repoDatasourceId);
		}
		if (!StringUtils.isBlank(timeInterval)) {
			configuration.setAttribute(ProfilingLaunchConfigurationDelegate.ATTR_PROFILE_TIME_INTERVAL,
					timeInterval);
			// Expects timeInterval to hold digits, as updateConfiguration produces.
			preferences.putLong(ProfilingLaunchConfigurationDelegate.ATTR_PROFILE_TIME_INTERVAL,
					Long.valueOf(timeInterval));
		}
		configuration.setAttribute(ProfilingLaunchConfigurationDelegate.ATTR_PROFILE_LIVE_DATA, showLiveData);
		preferences.putBoolean(ProfilingLaunchConfigurationDelegate.ATTR_PROFILE_LIVE_DATA, showLiveData);
		if (refreshInterval > 0) {
			configuration.setAttribute(ProfilingLaunchConfigurationDelegate.ATTR_PROFILE_REFRESH_INTERVAL,
					refreshInterval);
			preferences.putLong(ProfilingLaunchConfigurationDelegate.ATTR_PROFILE_REFRESH_INTERVAL,
					refreshInterval);
		}
		configuration.setAttribute(ProfilingLaunchConfigurationDelegate.ATTR_PROFILE_UNKNOWN_DATA, showUnknownData);
		preferences.putBoolean(ProfilingLaunchConfigurationDelegate.ATTR_PROFILE_UNKNOWN_DATA, showUnknownData);
		try {
			// Flush persists the node; a failure is ignored, and the configuration attributes stay
			// set.
			preferences.flush();
		} catch (BackingStoreException e) {
			// do nothing
		}
	}

	/*
	 * Set initialization defaults
	 * 
	 * @see
	 * org.eclipse.debug.ui.ILaunchConfigurationTab#setDefaults
	 * (org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		final IETDatasource[] datasources = ETConfigurationManager
				.getDatasources();
		// Sorted by alias. The fallbacks below and the combo order come from the TreeMap keys.
		Arrays.sort(datasources, new Comparator<IETDatasource>() {
			@Override
			public int compare(IETDatasource o1, IETDatasource o2) {
				return o1.getAlias().compareTo(o2.getAlias());
			}
		});

		// collect the supported datasources
		if (datasources != null && datasources.length > 0) {
			// Both maps are rebuilt on every call, so datasources removed since the last call
			// disappear.
			dsNamestoIds = new TreeMap<String, String>();
			repoDsNamestoIds = new TreeMap<String, String>();
			for (IETDatasource datasource : datasources) {
				EnumServerType serverType = datasource.getServerType();
				ServerVersion serverVersion = ((ServerIdentifier) datasource
						.getData()).getServerVersion();

				// Eligible means a DB2, ORACLE, SQLSERVER or SYBASE server type, and either no
				// known version or a statistic provider for that type and version. A duplicate
				// label keeps the last datasource put.
				if ((serverType.equals(EnumServerType.DB2)
						|| serverType.equals(EnumServerType.ORACLE)
						|| serverType.equals(EnumServerType.SQLSERVER) || serverType
							.equals(EnumServerType.SYBASE))
						&& (serverVersion == null
								|| serverVersion.equals(ServerVersion.UNKNOWN) || SQLFocusCorePlugin
									.getDefault().getStatisticProvider(
											serverType, serverVersion) != null)) {
					this.dsNamestoIds
							.put(ETDatasourceUtils
									.getDatasourceAliasTypeVersion(datasource),
									datasource.getUniqueIdentifier());
				}
			}

			// Replaces the repository map created just above with the preference-store contents.
			getDsComboContent();

			// prefer the datasource of the current content provider, otherwise
			// fall back to the first datasource
			try {
				if (ETConfigurationManager.getCurrentContentProvider() != null
						&& ETConfigurationManager.getCurrentContentProvider()
								.getDatasource() != null) {
					EnumServerType serverType = ETConfigurationManager
							.getCurrentContentProvider().getDatasource()
							.getServerType();
					// When the current datasource has some other server type, datasourceId is left
					// as it was, which can be null.
					if (serverType.equals(EnumServerType.DB2)
							|| serverType.equals(EnumServerType.ORACLE)
							|| serverType.equals(EnumServerType.SQLSERVER)
							|| serverType.equals(EnumServerType.SYBASE)) {
						for (String dsName : dsNamestoIds.keySet()) {
							if (dsNamestoIds
									.get(dsName)
									.equals(ETConfigurationManager
											.getCurrentContentProvider()
											.getDatasource()
											.getUniqueIdentifier())) {
								datasourceId = dsNamestoIds.get(dsName);
								break;
							}
						}
						// The fallback takes the first supported datasource, the first entry of the
						// filtered map.
						if (datasourceId == null && !dsNamestoIds.isEmpty()) {
							datasourceId = dsNamestoIds.firstEntry().getValue();
						}
					}
				} else if (!dsNamestoIds.isEmpty()) {
					// No current datasource: take the first label in sort order.
					datasourceId = dsNamestoIds.firstEntry().getValue();
				}
			} catch (Exception e) {
				// Any failure while asking the content provider also falls back to the first
				// entry.
				if (!dsNamestoIds.isEmpty()) {
					datasourceId = dsNamestoIds.firstEntry().getValue();
				}
			}
		}
		// Writes the chosen default and every other current field into the configuration and
		// preferences.
		performApply(configuration);
	}

	/**
	 * Reloads the repository datasources from the preference store.
	 */
	private void getDsComboContent() {
		// A fresh map each time, so repositories removed in the preferences drop out; the label is
		// the key, the id the value.
		repoDsNamestoIds = new TreeMap<String, String>();
		for (IETDatasource datasource : FocusUIUtils
				.getRepositoriesFromPreferenceStore()) {
			repoDsNamestoIds.put(
					ETDatasourceUtils
							.getDatasourceAliasTypeVersion(datasource),
					datasource.getUniqueIdentifier());
		}
	}

	/*
	 * Validation
	 * 
	 * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#isValid(org.
	 * eclipse.debug.core.ILaunchConfiguration)
	 */
	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {

		// Checked first: a blocked profiling session stops any launch regardless of the other
		// settings.
		if (!ProfileSessionLock.canStartNewProfiling()) {
			setErrorMessage(Messages.ProfilingLaunchConfigurationDelegate_8);
			return false;
		}
		// The embedded repository needs a nonzero session length, so 0 hours 0 minutes is
		// rejected.
		if (!useRepo && Long.valueOf(timeInterval) == 0) {
			setErrorMessage(Messages.ProfilingLaunchConfigurationDelegate_12);
			return false;
		}
		// An enabled repository combo, meaning a separate repository was chosen, must have items
		// and a selection.
		if (dsRepoCombo != null
				&& dsRepoCombo.isEnabled()
				&& (dsRepoCombo.getItemCount() == 0 || dsRepoCombo
						.getSelectionIndex() == -1)) {
			setErrorMessage(Messages.ProfilingTab_17);
			return false;
		}

		// The message is cleared before the final check, so a cleared isValid flag or a failing
		// inherited check returns false with no error text from this tab.
		setErrorMessage(null);
		if (isValid && super.isValid(launchConfig)) {
			return true;
		}
		return false;
	}

	/**
	 * Computes the width hint to be used for a combo in this tab: the combo's
	 * preferred width, capped at {@link #MAX_COMBO_WIDTH}.
	 * 
	 * @param combo
	 *            combo box to compute width for
	 * @return pixel width
	 */
	private int computeComboWidth(Control combo) {
		// Passing changed as true recomputes the preferred size instead of reusing a cached one.
		int width = combo.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x;
		return width > MAX_COMBO_WIDTH ? MAX_COMBO_WIDTH : width;
	}

	/*
	 * Notify containing launch configuration dialog of a change to this tab
	 */
	private void updateConfiguration() {
		// No datasource label means nothing to apply: the fields keep their values and the dialog
		// is not refreshed.
		if (StringUtils.isEmpty(dsCombo.getText())) {
			return;
		}
		// Set datasource id
		if (dsNamestoIds != null) {
			// Label back to id; the combo text is one of the map keys.
			datasourceId = dsNamestoIds.get(dsCombo.getText());
			// hide RAC button if datasource is not Oracle
			IETDatasource dataSource = ETConfigurationManager
					.getDatasourcebyID(datasourceId);
			// For any other server type, hide the RAC box, untick it so serverMode becomes NORMAL
			// below, and exclude it from the grid so it leaves no gap.
			if (dataSource.getServerType() != EnumServerType.ORACLE) {
				racButton.setVisible(false);
				racButton.setSelection(false);
				((GridData)racButton.getLayoutData()).exclude = true;
			} else {
				racButton.setVisible(true);
				((GridData)racButton.getLayoutData()).exclude = false;
			}
		}
		// Read after the RAC box may have been unticked above.
		serverMode = racButton.getSelection() ? ServerMode.CLUSTER
				: ServerMode.NORMAL;
		// Without a repository group, useRepo keeps its current value.
		if (realRepoButton != null) {
			useRepo = realRepoButton.getSelection();
		}

		// Set repository datasource id
		if (dsRepoCombo != null && dsRepoCombo.isEnabled()
				&& repoDsNamestoIds != null) {
			// The id is kept only while the combo is enabled, that is while a separate repository
			// is chosen; otherwise it is cleared so performApply skips it.
			repoDatasourceId = repoDsNamestoIds.get(dsRepoCombo.getText());
		} else {
			repoDatasourceId = null;
		}

		if (spinnerHours != null) {
			// For example 1 hour and 30 minutes gives 3600000 + 1800000 = 5400000.
			timeInterval = String.valueOf(spinnerHours.getSelection()
					* 3600000l + spinnerMinutes.getSelection() * 60000l);
		}
		showLiveData = showLiveDataButton.getSelection();
		refreshInterval = spinnerRefreshInterval.getSelection();
		showUnknownData = showUnknownDataButton.getSelection();

		// Notify the launch configuration dialog the something has changed
		getLaunchConfigurationDialog().updateButtons();
	}

	private void transformLength(long time) {
		// Splits milliseconds into whole hours and minutes: 5400000 gives 1 hour, leaving 1800000,
		// which gives 30 minutes. Any remainder below a minute is dropped.
		hours = (int) (time / 3600000);
		time -= hours * 3600000l;
		minutes = (int) (time / 60000);
		time -= minutes * 60000l;
	}

	/**
	 * Creates the link for the Repository preference page.
	 * 
	 * @param composite
	 *            Composite that hosts the link
	 */
	private void createHyperlinkPreferenceLink(Composite composite) {
		Link link = new Link(composite, SWT.NONE);
		link.setFont(composite.getFont());
		link.setText(Messages.ProfilingTab_15);

		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Opens the repository preference page; after the call returns, the repository map
				// is reloaded from the preference store.
				SWTFactory
						.showPreferencePage(ProfileRepositoryPreferencesPage.ID);
				getDsComboContent();

				// A developer license keeps the combo's single message item untouched.
				if (repoDsNamestoIds != null && !LicenseUtil.isDeveloper()) {
					// The selected label is remembered before setItems, which replaces the list
					// and drops the selection.
					Integer selectionIndex = dsRepoCombo.getSelectionIndex();
					String previousSelection = null;

					if (selectionIndex > -1) {
						previousSelection = dsRepoCombo.getItems()[selectionIndex];
					}
					dsRepoCombo.setItems(repoDsNamestoIds.keySet().toArray(
							new String[0]));

					List<String> itemList = Arrays.asList(dsRepoCombo
							.getItems());

					if (previousSelection != null) {
						// Reselects the old label if that repository still exists; otherwise the
						// combo is left with no selection and the dialog buttons are refreshed, so
						// isValid can report the missing repository.
						if (itemList.contains(previousSelection)) {
							dsRepoCombo.select(itemList
									.indexOf(previousSelection));
						} else {
							getLaunchConfigurationDialog().updateButtons();
						}
					}
				}
			}
		});
		link.setToolTipText(Messages.ProfilingTab_16);
		GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		gridData.widthHint = 150;
		gridData.horizontalSpan = 2;
		link.setLayoutData(gridData);
	}

}
