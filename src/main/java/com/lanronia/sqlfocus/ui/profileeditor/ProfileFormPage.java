/*
 * Builds the profile editor page for one session: a header showing the datasource alias,
 * attach-datasource menu actions and a stop button while the session runs, a toolbar of filter
 * combos with apply, report and help items, and a vertical sash with a zoomable bar chart above a
 * tab folder. createFormContent builds these in order: header, toolbar, zoom row, chart, then
 * tabs. The apply action turns the combo selections into isolations and passes them to the
 * selection manager. Session state decides which menu actions and zoom buttons are enabled, and it
 * is re-checked on datasource change events and chart zoom callbacks. A static map shared by every
 * page records sessions with a running report job, so a reopened page keeps its report button
 * disabled until that job is done.
 */
package com.lanronia.sqlfocus.ui.profileeditor;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.DatasourceRegistrationWizard;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.model.IDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.dbconnection.manager.ServerOption;
import com.lanronia.dboptimizer.core.ui.forms.widgets.ETControlContribution;
import com.lanronia.dboptimizer.core.ui.selectdialog.ETDatasourceSelectPopupDialog;
import com.lanronia.dboptimizer.core.ui.selectdialog.IDatasourceSelectFilter;
import com.lanronia.dboptimizer.core.ui.selectdialog.IDatasourceSelectLocationProvider;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.configuration.ServerMode;
import com.lanronia.sqlfocus.core.session.ISession;
import com.lanronia.sqlfocus.core.session.ISessionMetadata;
import com.lanronia.sqlfocus.core.sessionmanager.ISessionManager;
import com.lanronia.sqlfocus.core.statistic.IIsolation;
import com.lanronia.sqlfocus.core.statistic.IStatistic;
import com.lanronia.sqlfocus.core.statistic.IStatisticProvider;
import com.lanronia.sqlfocus.core.statistic.Isolation;
import com.lanronia.sqlfocus.core.statistic.IsolationType;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.core.statistic.waitclasses.IWaitClassesConfiguration;
import com.lanronia.sqlfocus.reporting.util.IReportGenerationCallback;
import com.lanronia.sqlfocus.ui.HelpContextIds;
import com.lanronia.sqlfocus.ui.actions.ProfileReportAction;
import com.lanronia.sqlfocus.ui.icons.ETIconManager;
import com.lanronia.sqlfocus.ui.icons.ETSharedImageEnum;
import com.lanronia.sqlfocus.ui.profileeditor.chart.ChartZoomInfo;
import com.lanronia.sqlfocus.ui.profileeditor.chart.IChartZoomListener;
import com.lanronia.sqlfocus.ui.profileeditor.chart.ScrollableBarChart;
import com.lanronia.sqlfocus.ui.profileeditor.chart.configuration.ChartConfigurationFactory;
import com.lanronia.sqlfocus.ui.profileeditor.filters.ComboCI;
import com.lanronia.sqlfocus.ui.profileeditor.filters.ComboInstanceId;
import com.lanronia.sqlfocus.ui.profileeditor.reporting.ReportChartDataRequest;
import com.lanronia.sqlfocus.ui.profileeditor.selection.ISelectionManager;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.ITabConfiguration;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.ETDatasourceChangedEvent;
import com.lanronia.talon.core.support.IETModelChangeEvent;
import com.lanronia.talon.core.support.IETModelChangeListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.IMessageManager;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.internal.forms.IMessageToolTipManager;
import org.eclipse.ui.internal.forms.widgets.FormHeading;
import org.jfree.data.Range;

/**
 * Form page of the profile editor showing the session chart, filters and tabs.
 */
public class ProfileFormPage extends FormPage implements IChartZoomListener, IETModelChangeListener {
	// PUBLIC CONSTANTS

	/** Identifier of the profile form page contributed to FormEditor */
	public static final String BASE_PAGE_ID = "com.lanronia.sqlfocus.ui.profileeditor.ProfileFormPage.";
	/** Length of the quantize interval */
	public static final int QUANTIZE_LENGTH = 5000;

	// PRIVATE FIELDS

	private Section pageSection;

	/**
	 * Tab configurations handed unchanged to the ProfileTabFolder built in createTabsRegion.
	 */
	private Collection<ITabConfiguration> tabs;

	/**
	 * Created in createChartRegion, which runs after the header menu, so refreshDataSourceActions
	 * must allow for it still being null; dispose and the zoom methods assume it exists.
	 */
	private ScrollableBarChart chart;

	/**
	 * Number of bars passed to the ScrollableBarChart constructor.
	 */
	private int barsNumber;

	private Range yAxisRange;

	/**
	 * Created together with the chart; its engine count is refreshed once at creation and again on
	 * each apply while the instance-id filter is shown.
	 */
	private EngineCountManager engineCountManager;

	/**
	 * Datasource alias last written to the form title by createPageHeaderText.
	 */
	private String headerText;

	private FormToolkit toolkit;

	/**
	 * The form's toolbar manager; dispose disposes every contribution item it holds.
	 */
	private IToolBarManager manager;

	private IMessageManager messageManager;

	/**
	 * Every image shown on this page (header, stop, zoom and report icons) is collected here so
	 * dispose can unregister them all in one ETIconManager call.
	 */
	private List<Image> images = new ArrayList<Image>();
	private ComboFilterCI comboFilterCI;
	private ComboCI comboValuesCI;
	private GenerateReportContributionItem reportCI;
	/**
	 * Message label of the form heading, taken as its second child; only set when the stop toolbar
	 * is created.
	 */
	private Control messagesCLabel;
	private ControlAdapter cLabelListener;
	private ToolBar stopToolBar;
	/**
	 * Created only for ORACLE sessions, so it stays null for other server types and every use is
	 * guarded by isBackgroundFilterVisible.
	 */
	private ComboFilterCI comboBkgFilterCI;

	/**
	 * Created only when the session is ORACLE and in CLUSTER server mode; it is nested inside the
	 * background-filter branch of createFormToolbar.
	 */
	private ComboInstanceId comboInstanceIdFilterCI;

	/**
	 * Arrow cursor set on the toolbar control; created in createFormToolbar and disposed in
	 * dispose unless already disposed.
	 */
	private Cursor arrowCursor;
	private Action applyFiltersAction;
	private Action attachExistingDataSourceAction;
	private Action attachNewDataSourceAction;

	private ToolItem zoomInToolItem, zoomOutToolItem;

	private ISelectionManager selectionManager;
	private Font labelFont;

	/**
	 * SESSION_TYPE value that is excluded with NOT_EQUALS when the second entry of the background
	 * combo is selected; FILTER_BACKGROUND is excluded the same way for the third entry.
	 */
	private final static String FILTER_FOREGROUND = "BACKGROUND";

	private final static String FILTER_BACKGROUND = "USER";

	/**
	 * Instance id chosen by the last apply; null when the first instance combo entry is selected.
	 * isCPUCountDisabled and getInstanceId read it.
	 */
	private Long instanceId;

	/**
	 * Static, so it is shared by every page instance, and keyed by session id. aboutToRun adds the
	 * running job, while done and dispose remove the entry; fill reads it to decide whether the
	 * report button starts disabled.
	 */
	private static Map<String, Job> sessionsWithRunningReportJobs = new HashMap<String, Job>();

	/**
	 * Initializes the profile editor page.
	 */
	public ProfileFormPage(FormEditor editor, ISelectionManager selectionManager, Collection<ITabConfiguration> tabs, int barsNumber) {
		// The page is registered under BASE_PAGE_ID with a null title.
		super(editor, BASE_PAGE_ID, null);
		this.selectionManager = selectionManager;
		this.tabs = tabs;
		this.barsNumber = barsNumber;
	}

	@Override
	public void onModelChanged(IETModelChangeEvent event) {
		// Only datasource change events of types 0 and 1 re-evaluate the attach actions; all other
		// events are ignored.
		if (event instanceof ETDatasourceChangedEvent) {
			switch (event.getEventType()) {
			case 0:
			case 1:
				refreshDataSourceActions();
				break;
			}
		}
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) {
		super.init(site, input);
		// Registered here and removed in dispose, so the page follows datasource changes for its
		// whole lifetime.
		ETConfigurationManager.addModelChangeListener(this);
	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		// Manage the top screen write area with message manager
		messageManager = managedForm.getMessageManager();
		// Clears any prefix provider and any leftover messages so the heading starts with no
		// messages.
		messageManager.setMessagePrefixProvider(null);
		messageManager.removeAllMessages();

		toolkit = managedForm.getToolkit();
		final ScrolledForm form = managedForm.getForm();
		toolkit.decorateFormHeading(form.getForm());

		// The header comes first: it creates the attach actions that refreshDataSourceActions
		// enables or disables, and it may create the stop toolbar in the heading.
		createPageHeader(form);
		createFormToolbar(form);

		Composite formBody = form.getBody();
		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 0;
		formBody.setLayout(layout);

		// A single untitled section fills the body and holds the zoom row and the sash.
		pageSection = toolkit.createSection(formBody, Section.NO_TITLE);
		pageSection.setLayout(new GridLayout());
		pageSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite sectClient = toolkit.createComposite(pageSection);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		sectClient.setLayout(layout);
		sectClient.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		pageSection.setClient(sectClient);

		// The zoom tool items must exist before the chart is built, because chartZoomDetermined
		// dereferences them without a null check once the chart starts reporting zoom state.
		createZoomRegion(sectClient);

		// The chart goes in the upper pane and the tabs in the lower one; the width and height
		// hints give the sash a starting size before it is laid out.
		SashForm sashForm = new SashForm(sectClient, SWT.VERTICAL);
		sashForm.setLayout(new GridLayout());
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 100;
		gd.heightHint = 250;
		sashForm.setLayoutData(gd);

		toolkit.adapt(sashForm);

		createChartRegion(sashForm);

		createTabsRegion(sashForm);

		// Splits the two panes equally between chart and tabs.
		sashForm.setWeights(new int[] { 50, 50 });

		pageSection.setExpanded(true);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(managedForm.getForm().getContent(),
				HelpContextIds.PROFILER_EDITOR_GENERAL);

	}

	@Override
	public void dispose() {
		// The zoom listener is removed before the chart is disposed, so this page gets no more
		// zoom callbacks during teardown.
		chart.removeChartZoomListener(this);
		chart.dispose();

		engineCountManager.dispose();

		// Disposes each toolbar contribution, including the filter combos and the report item.
		for (IContributionItem item : manager.getItems()) {
			item.dispose();
		}

		ETIconManager.unregisterImages(images);

		if (arrowCursor != null && !arrowCursor.isDisposed())
			arrowCursor.dispose();

		ETConfigurationManager.removeModelChangeListener(this);

		labelFont.dispose();

		// Drops this session's entry from the shared job map even if the page is closed while a
		// report job is still running.
		sessionsWithRunningReportJobs.remove(getSession().getId());

		super.dispose();
	}

	private void createPageHeader(final ScrolledForm form) {
		// create ToolTipManager for the header message
		createFormHeaderMessageToolTipManager(form);

		createHeaderMenu(form);

		createPageHeaderText(form);
		setPageHeaderImage(form);

		// The button to stop the session appears only while the session is running
		if (getSession().isRunning())
			createStopToolBar(form);
	}

	/**
	 * Reads metadata on each call, so calling it again after an attach shows the new alias; the
	 * warning message is only set, never cleared, here.
	 */
	private void createPageHeaderText(ScrolledForm form) {
		// Create the page header text (title is the datasource alias; a warning message is shown when the session has
		// no datasource)
		ISessionMetadata metadata = getSession().getMetadata();
		if (metadata.getDatasource() == null) {
			form.getForm().setMessage(Messages.ProfileFormPage_0, IMessageProvider.WARNING);
		}

		headerText = metadata.getDatasourceAlias();
		form.setText(headerText);
	}

	private void setPageHeaderImage(ScrolledForm form) {
		// Images are tracked and set only when the shared cache returns one; otherwise the heading
		// keeps no image.
		Image image = ETIconManager.getSharedCachedImage(ETSharedImageEnum.DATASOURCE_NOT_CONNECTED);
		if (image != null) {
			images.add(image);
			form.setImage(image);
		}
	}

	private void createFormHeaderMessageToolTipManager(final ScrolledForm form) {
		// create ToolTipManager for the header message
		final FormHeading formHead = (FormHeading) form.getForm().getHead();
		// Tooltips are added only to controls created while the form shows a message; update
		// clears those tooltips once the heading's message type becomes NONE.
		formHead.setMessageToolTipManager(new IMessageToolTipManager() {
			private List<Control> controls = new ArrayList<Control>();

			@Override
			public void createToolTip(Control control, boolean imageControl) {
				// A control created while there is no message gets no tooltip and is not tracked.
				if (form.getForm().getMessage() != null) {
					control.setToolTipText(Messages.ProfileFormPage_1);
					controls.add(control);
				}
			}

			@Override
			public void update() {
				// The controls list is never pruned, so disposed entries are skipped by the
				// isDisposed check instead.
				for (Control control : controls) {
					if (formHead.getMessageType() == IMessageProvider.NONE) {
						// Reset the abovementioned ToolTip
						if (control != null && !control.isDisposed())
							control.setToolTipText("");
					}
				}
			}
		});
	}

	private void createHeaderMenu(final ScrolledForm form) {
		// Opens a popup listing registered datasources that fit this session and attaches the one
		// picked when the popup closes.
		attachExistingDataSourceAction = new Action(Messages.ProfileFormPage_2) {
			@Override
			public void run() {
				final ISessionMetadata metadata = getSession().getMetadata();

				ETDatasourceSelectPopupDialog dialog = new ETDatasourceSelectPopupDialog(getEditorSite().getShell());
				dialog.setLocationProvider(new IDatasourceSelectLocationProvider() {
					@Override
					public Point getLocation(Point initialSize) {
						// Always opens at the top-left corner of the page section in display
						// coordinates and ignores the proposed size.
						return pageSection.toDisplay(0, 0);
					}
				});
				// Captures the session's server type and version once, when the filter is built,
				// in the instance initializer.
				dialog.setDatasourceFilter(new IDatasourceSelectFilter() {
					private EnumServerType serverType;
					private ServerVersion serverVersion;
					{
						serverType = metadata.getServerType();
						serverVersion = metadata.getServerVersion();
					}
					@Override
					public boolean select(IETDatasource datasource) {
						// A datasource passes when its server type matches and its version is null
						// or UNKNOWN, or when a statistic provider exists for its version and that
						// provider's minimum version is at least the session provider's minimum.
						// For example, equal minimums give compareTo 0 and it passes; a different
						// server type always fails.
						if (datasource.getServerType() == serverType)
							if (datasource.getServerVersionNumber() == null || datasource.getServerVersionNumber().equals(ServerVersion.UNKNOWN))
								return true;
							else
								if (SQLFocusCorePlugin.getDefault().getStatisticProvider(serverType,
										datasource.getServerVersionNumber()) != null) {
									// try to retrieve registered statistic provider and compare minimum versions
									ServerVersion oldMinimumServerVersion = SQLFocusCorePlugin.getDefault()
											.getStatisticProvider(serverType, serverVersion).getMinimumVersion();
									// Provider lookup by the candidate's version, repeated after
									// the non-null check above.
									ServerVersion newMinimumServerVersion = SQLFocusCorePlugin.getDefault()
											.getStatisticProvider(serverType, datasource.getServerVersionNumber()).getMinimumVersion();
									if (newMinimumServerVersion.compareTo(oldMinimumServerVersion) >= 0)
										return true;
								}
						return false;
					}
				});

				// The attach runs from the dispose listener, so it happens whenever the popup
				// closes, with whatever getSelection returns then; handleDataSourceAttach ignores
				// a null selection.
				dialog.create();
				dialog.addDisposeListener(new DisposeListener() {
					@Override
					public void widgetDisposed(DisposeEvent e) {
						handleDataSourceAttach(form, dialog.getSelection());
					}
				});
				dialog.open();
				dialog.setFocus();
			}
		};

		// Opens the registration wizard for the session's server type, prefilled from the
		// session's server options, and attaches the result if it was registered.
		attachNewDataSourceAction = new Action(Messages.ProfileFormPage_3) {
			@Override
			public void run() {
				ISessionMetadata metadata = getSession().getMetadata();
				EnumServerType serverType = metadata.getServerType();
				DatasourceRegistrationWizard wizard = new DatasourceRegistrationWizard(serverType);
				IDatasource datasource = wizard.getDatasource();
				// Only options with a non-null value are copied to the new datasource, so empty
				// options leave the wizard's defaults in place.
				for (Iterator<?> i = metadata.getServerOptions().iterator(); i.hasNext();) {
					ServerOption serverOption = (ServerOption) i.next();
					Object serverOptionValue = serverOption.getValue();
					if (serverOptionValue != null)
						datasource.setProperty(serverOption.getName(), serverOptionValue);
				}
				// The dialog is modal, so the lookup below runs only after the wizard closes.
				new WizardDialog(getEditorSite().getShell(), wizard).open();

				String datasourceId = (String) wizard.getDatasource().getProperty("UniqueIdentifier");
				// Attaches only if the configuration manager knows the datasource's identifier;
				// when the lookup returns null, nothing happens.
				if (ETConfigurationManager.getDatasourcebyID(datasourceId) != null) {
					handleDataSourceAttach(form, datasourceId);
				}
			}
		};

		// Both actions go into the form heading's menu; refreshDataSourceActions then sets their
		// first enabled state.
		form.getForm().getMenuManager().add(attachExistingDataSourceAction);
		form.getForm().getMenuManager().add(attachNewDataSourceAction);
		refreshDataSourceActions();
	}

	private void handleDataSourceAttach(final ScrolledForm form, final String datasourceId) {
		// Skips a null id and the datasource already attached, so choosing the current one changes
		// nothing.
		if (datasourceId != null && !datasourceId.equals(getSession().getMetadata().getDatasourceId())) {

			ISessionManager sessionManager = SQLFocusCorePlugin.getDefault().getSessionManager(getSession().getId());
			sessionManager.attachDataSource(datasourceId);

			// Clear the header message and rebuild the header for the attached datasource
			form.getForm().setMessage(null);

			// Rebuilds the title from the newly attached datasource's alias and forces the heading
			// to repaint.
			createPageHeaderText(form);
			((FormHeading) form.getForm().getHead()).update();

			// Notify editor about the dirty state change
			if (getSession().getMetadata().getRepository().getServerType().equals(EnumServerType.JDBC)) {
				// Only a repository whose server type is JDBC marks the editor dirty after an
				// attach.
				getEditor().editorDirtyStateChanged();
			}
		}
	}

	/**
	 * Refreshes the data source actions and removes the stop toolbar.
	 */
	public void refreshActions() {
		refreshDataSourceActions();
		removeStopToolBar();
	}

	private void refreshDataSourceActions() {
		ISession session = getSession();
		// Both actions stay disabled while the session is neither completed nor failed, or when
		// there are no server options to copy.
		if ((!session.isCompleted() && !session.isFailed()) || session.getMetadata().getServerOptions() == null) {
			attachExistingDataSourceAction.setEnabled(false);
			attachNewDataSourceAction.setEnabled(false);
		} else {
			// If there is a compatible and registered data source, the 'Attach Existing Data Source...' menu entry
			// should be enabled and disabled otherwise.
			// The 'Attach New Data Source...' menu entry should be enabled for any server.
			ISessionMetadata metadata = session.getMetadata();
			// Existing attach is enabled when any datasource of the same server type is
			// registered; the version check from the popup filter is not applied here.
			boolean compatibleDataSourcesAvailable = ETConfigurationManager.getDatasources(metadata.getServerType()).length > 0;
			attachExistingDataSourceAction.setEnabled(compatibleDataSourcesAvailable);
			attachNewDataSourceAction.setEnabled(true);
		}

		// The chart is null during the first call from createHeaderMenu; later calls resend the
		// zoom state because the session state that controls zoom may have changed.
		if (chart != null)
			chartZoomDetermined(chart.getZoomInfo());
	}

	private void createFormToolbar(final ScrolledForm form) {
		manager = form.getToolBarManager();
		// The cursor is kept in a field so dispose can release it.
		arrowCursor = new Cursor(Display.getDefault(), SWT.CURSOR_ARROW);
		((ToolBarManager) manager).getControl().setCursor(arrowCursor);

		// Filtering
		IContributionItem labelFilterCI = new ControlContribution(getContentDescription()) {
			@Override
			protected Control createControl(Composite parent) {
				Composite c = new Composite(parent, SWT.NONE);
				GridLayout gl = new GridLayout();
				gl.marginWidth = 0;
				gl.marginHeight = 0;
				c.setLayout(gl);
				Label labelFilter = new Label(c, SWT.NONE);
				labelFilter.setAlignment(SWT.LEFT);
				labelFilter.setText(Messages.ProfileFormPage_Filter);
				labelFilter.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true));
				return c;
			}
		};

		// Toolbar order for ORACLE sessions: in cluster mode the instance label, instance combo
		// and a separator, then the background label, combo and a separator; every session then
		// gets the filter label, statistic combo, values combo, apply, report and help, with
		// separators between.
		if (isBackgroundFilterVisible()) {
			if (isInstanceIdFilterVisible()) {
				IContributionItem labelInstanceIdCI = new ControlContribution(getContentDescription()) {
					@Override
					protected Control createControl(Composite parent) {
						Composite c = new Composite(parent, SWT.NONE);
						GridLayout gl = new GridLayout();
						gl.marginWidth = 0;
						gl.marginHeight = 0;
						c.setLayout(gl);
						Label labelFilter = new Label(c, SWT.NONE);
						labelFilter.setAlignment(SWT.LEFT);
						labelFilter.setText(Messages.ProfileFormPage_InstanceId_Filter);
						labelFilter.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true));
						return c;
					}
				};

				// The instance combo is given the parent of the toolbar control, which it can
				// relayout itself.
				comboInstanceIdFilterCI = new ComboInstanceId(getContentDescription(), getSession().getId(),
						((ToolBarManager) form.getToolBarManager()).getControl().getParent());

				manager.add(labelInstanceIdCI);
				manager.add(comboInstanceIdFilterCI);
				manager.add(new Separator());
			}

			IContributionItem labelFilterBkgCI = new ControlContribution(getContentDescription()) {
				@Override
				protected Control createControl(Composite parent) {
					Composite c = new Composite(parent, SWT.NONE);
					GridLayout gl = new GridLayout();
					gl.marginWidth = 0;
					gl.marginHeight = 0;
					c.setLayout(gl);
					Label labelFilter = new Label(c, SWT.NONE);
					labelFilter.setAlignment(SWT.LEFT);
					labelFilter.setText(Messages.ProfileFormPage_Bkg_Filter);
					labelFilter.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true));
					return c;
				}
			};

			comboBkgFilterCI = new ComboFilterCI(getContentDescription());

			manager.add(labelFilterBkgCI);
			manager.add(comboBkgFilterCI);
			manager.add(new Separator());
		}

		comboFilterCI = new ComboFilterCI(getContentDescription());
		comboValuesCI = new ComboCI(getContentDescription(), getSession().getId());
		// Builds a new isolation list on each run, so a filter reset to its first entry drops out
		// of the next selection; with every combo on its first entry an empty list is sent.
		applyFiltersAction = new Action(Messages.ProfileFormPage_Apply_Filter) {
			@Override
			public void run() {
				Collection<IIsolation> isolations = new ArrayList<IIsolation>();

				if (isInstanceIdFilterVisible()) {
					// Entry 0 is the "All" item added by populateInstanceIdCombo; other entries
					// carry their id as data keyed by their visible text.
					if (comboInstanceIdFilterCI.getControl().getSelectionIndex() != 0) {
						instanceId = (Long) comboInstanceIdFilterCI.getControl().getData(comboInstanceIdFilterCI.getControl().getText());
						isolations.add(new Isolation(StatisticEnum.INSTANCE_ID, IsolationType.EQUALS, instanceId));
					} else instanceId = null;
					// Runs on every apply, so the engine count follows the instance selection,
					// including a reset to null.
					engineCountManager.updateEngineCount();
				}

				if (isBackgroundFilterVisible()) {
					// Foreground
					if (comboBkgFilterCI.getControl().getSelectionIndex() == 1)
						isolations.add(new Isolation(StatisticEnum.SESSION_TYPE, IsolationType.NOT_EQUALS, FILTER_FOREGROUND));
					// Background
					if (comboBkgFilterCI.getControl().getSelectionIndex() == 2)
						isolations.add(new Isolation(StatisticEnum.SESSION_TYPE, IsolationType.NOT_EQUALS, FILTER_BACKGROUND));
				}

				// The first combo box item is for 'None'
				if (comboFilterCI.getControl().getSelectionIndex() != 0) {
					// The NULL_VALUE text becomes an IsolationType.NULL test; any other value
					// needs a selected item (index above -1), and with no selected item this
					// filter adds nothing.
					if (comboValuesCI.getControl().getText().equals(ComboCI.NULL_VALUE))
						isolations.add(new Isolation(comboFilterCI.getSelection().getEnum(), IsolationType.NULL, null));
					else if (comboValuesCI.getControl().getSelectionIndex() > -1)
						isolations.add(new Isolation(comboFilterCI.getSelection().getEnum(), IsolationType.EQUALS, comboValuesCI.getControl()
								.getData(comboValuesCI.getControl().getText())));
				}

				// The isolations apply only to this session's id.
				selectionManager.filterSelect(getSession().getId(), isolations);
			}
		};
		applyFiltersAction.setToolTipText(Messages.ProfileFormPage_Apply_Filter);
		applyFiltersAction.setImageDescriptor(ETIconManager.getPluginImageDescriptor(ETSharedImageEnum.APPLY_FILTERS));

		Action helpAction = new Action(Messages.ProfileFormPage_Help) {
			@Override
			public void run() {
				// Shows a busy cursor on the form's display while the help system opens the
				// general profiler topic.
				BusyIndicator.showWhile(form.getForm().getDisplay(), new Runnable() {
					@Override
					public void run() {
						PlatformUI.getWorkbench().getHelpSystem().displayHelp(HelpContextIds.PROFILER_EDITOR_GENERAL);

					}
				});
			}
		};

		manager.add(labelFilterCI);
		manager.add(comboFilterCI);
		manager.add(comboValuesCI);
		manager.add(applyFiltersAction);
		manager.add(new Separator());
		reportCI = new GenerateReportContributionItem();
		manager.add(reportCI);
		manager.add(new Separator());
		helpAction.setToolTipText(Messages.ProfileFormPage_Help);
		helpAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_LCL_LINKTO_HELP));
		manager.add(helpAction);
		// Contribution controls are created when the toolbar is updated, so the combo controls
		// used below are null until this call.
		form.updateToolBar();

		// Whenever the values combo has items, it is resized and the toolbar's parent is laid out
		// again so the wider combo fits.
		comboValuesCI.getControl().addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (comboValuesCI.getControl().getItemCount() > 0) {
					comboValuesCI.updateWidth();
					((ToolBarManager) form.getToolBarManager()).getControl().getParent().layout();
				}
			}
		});

		// Population follows updateToolBar because getControl returns the Combo created during
		// fill.
		if (isBackgroundFilterVisible())
			populateFilterBkgCombo();

		if (isInstanceIdFilterVisible())
			populateInstanceIdCombo();

		populateFilterCombo();
	}

	/*
	 * Creates the stop toolbar in the form header:<br>
	 * 1) Clear the message in the header<br>
	 * 2) Create toolItems<br>
	 * 3) Set a blank message as wide as the toolItems, in order to prevent the overlap of the message and the
	 * toolItems<br>
	 */
	private void createStopToolBar(final ScrolledForm form) {
		// Clear the message in the header
		final Composite formHeading = form.getForm().getHead();
		// Clears the heading message before reading the heading's children, so no old message text
		// is shown.
		form.getForm().setMessage("", IMessageProvider.NONE);

		// The second child of the form heading is the message label
		messagesCLabel = formHeading.getChildren()[1];

		// create tool items
		stopToolBar = new ToolBar(formHeading, SWT.FLAT);
		// A leading separator item adds space between the title and the stop button.
		new ToolItem(stopToolBar, SWT.SEPARATOR);
		ToolItem stopToolItem = new ToolItem(stopToolBar, SWT.PUSH);
		Image image = ETIconManager.getSharedCachedImage(ETSharedImageEnum.STOP);
		images.add(image);
		stopToolItem.setImage(image);
		stopToolItem.setToolTipText(Messages.ProfileFormPage_Stop_Session);

		// The toolbar's preferred size is used both to size it and to size the blank message
		// below.
		final Point stopToolBarSize = stopToolBar.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		stopToolBar.setSize(stopToolBarSize);

		// Fill the message with spaces as wide as the toolItems, in order to prevent messages from
		// overlapping toolItems
		GC gc = new GC(messagesCLabel);
		// For example, a toolbar 47 pixels wide with 4-pixel spaces gives (47 + 1) / 4 = 12
		// spaces, about 48 pixels; the integer division rounds down.
		int spaceCount = (stopToolBarSize.x + 1) / gc.stringExtent(" ").x;
		gc.dispose();
		char[] spaces = new char[spaceCount];
		Arrays.fill(spaces, ' ');
		form.getForm().setMessage(new String(spaces), IMessageProvider.NONE);

		// The first heading child is the title region, and the stop toolbar is placed just to its
		// right.
		final Control titleRegion = formHeading.getChildren()[0];
		Point titleRegionSize = titleRegion.getSize();
		Point formHeadingSize = formHeading.getSize();
		// place the stop toolbar next to the title region
		stopToolBar.setLocation(titleRegionSize.x, formHeadingSize.y - stopToolBarSize.y - 4);
		// Raised above the message label so the blank message does not paint over the button.
		stopToolBar.moveAbove(messagesCLabel);

		// Keep the stop toolbar in place when the message label moves
		cLabelListener = new ControlAdapter() {
			@Override
			public void controlMoved(ControlEvent e) {
				Point titleRegionSize = titleRegion.getSize();
				Point formHeadingSize = formHeading.getSize();
				// place the stop toolbar next to the title region
				stopToolBar.setLocation(titleRegionSize.x, formHeadingSize.y - stopToolBarSize.y - 4);
			}
		};
		// Removed again in removeStopToolBar before the toolbar is disposed.
		messagesCLabel.addControlListener(cLabelListener);

		stopToolItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The button is only hidden here; the toolbar itself is disposed later by
				// removeStopToolBar.
				stopToolBar.setVisible(false);
				ISessionManager sessionManager = SQLFocusCorePlugin.getDefault().getSessionManager(getSession().getId());
				sessionManager.stopSession();
			}
		});
	}

	/**
	 * The move listener is removed first so it cannot reposition a disposed toolbar; the heading
	 * message is then reset to empty.
	 */
	private void removeStopToolBar() {
		messagesCLabel.removeControlListener(cLabelListener);
		stopToolBar.dispose();

		getManagedForm().getForm().setMessage("", IMessageProvider.NONE);
	}

	private boolean isBackgroundFilterVisible() {
		// The background filter appears only for ORACLE sessions.
		return getSession().getMetadata().getServerType().equals(EnumServerType.ORACLE);
	}

	private boolean isInstanceIdFilterVisible() {
		// The instance-id checks depend only on CLUSTER server mode.
		return getSession().getMetadata().getServerMode().equals(ServerMode.CLUSTER);
	}

	/**
	 * Entry 0 is "None"; each filterable statistic follows, with the statistic stored as data
	 * under its name. Two statistics with the same name would share one key, so the later one
	 * wins.
	 */
	private void populateFilterCombo() {
		comboFilterCI.getControl().add(Messages.ProfileFormPage_Filter_Combo_None);
		for (IStatistic filterStat : getStatisticProvider().getFilterableStatistics()) {
			comboFilterCI.getControl().add(filterStat.getName());
			comboFilterCI.getControl().setData(filterStat.getName(), filterStat);
		}
		comboFilterCI.getControl().select(0);

		// Both plain and default selection repopulate the values combo for the newly chosen
		// statistic.
		comboFilterCI.getControl().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				populateValuesCombo();
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				populateValuesCombo();
			}
		});

		comboFilterCI.updateWidth();
	}

	private void populateValuesCombo() {
		// The first combo box item is for 'None'
		if (comboFilterCI.getControl().getSelectionIndex() == 0) {
			comboValuesCI.getControl().removeAll();
			comboValuesCI.getControl().setEnabled(false);
		} else {
			comboValuesCI.getControl().setEnabled(true);
			// Values are loaded through a data request for the selected statistic rather than
			// here.
			comboValuesCI.createDataRequest(comboFilterCI.getSelection());
		}
	}

	/**
	 * Entry order matters: indexes 0, 1 and 2 map to the isolations built in the apply action.
	 */
	private void populateFilterBkgCombo() {
		comboBkgFilterCI.getControl().add(Messages.ProfileFormPage_Filter_Combo_Bkg_All);
		comboBkgFilterCI.getControl().add(Messages.ProfileFormPage_Filter_Combo_Bkg_Foreground);
		comboBkgFilterCI.getControl().add(Messages.ProfileFormPage_Filter_Combo_Bkg_Background);
		comboBkgFilterCI.getControl().select(0);
		comboBkgFilterCI.updateWidth();
	}

	/**
	 * The "All" entry is added and selected first; instance values come later from the data
	 * request on the INSTANCE_ID statistic.
	 */
	private void populateInstanceIdCombo() {
		comboInstanceIdFilterCI.getControl().add(Messages.ProfileFormPage_Filter_Combo_Bkg_All);
		comboInstanceIdFilterCI.getControl().select(0);
		comboInstanceIdFilterCI.createDataRequest(getStatisticProvider().getStatistic(StatisticEnum.INSTANCE_ID));
		comboInstanceIdFilterCI.updateWidth();
	}

	private void createZoomRegion(Composite sectClient) {
		Composite composite = toolkit.createComposite(sectClient);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		composite.setLayout(layout);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = 100;
		composite.setLayoutData(data);

		Label l = new Label(composite, SWT.NONE);
		l.setBackground(composite.getBackground());
		Display display = composite.getDisplay();
		l.setForeground(display.getSystemColor(SWT.COLOR_DARK_BLUE));
		l.setLayoutData(data);
		// Derives a bold font from the label's first FontData; labelFont is created here and
		// disposed in dispose.
		FontData fontData = l.getFont().getFontData()[0];
		fontData.setStyle(SWT.BOLD);
		labelFont = new Font(display, fontData);
		l.setFont(labelFont);
		l.setText(Messages.ProfileFormEditor_0);

		ToolBar compZoom = new ToolBar(composite, SWT.FLAT);
		toolkit.adapt(compZoom);
		zoomInToolItem = new ToolItem(compZoom, SWT.PUSH);
		Image image1 = ETIconManager.getSharedCachedImage(ETSharedImageEnum.ZOOM_IN);
		images.add(image1);
		zoomInToolItem.setImage(image1);

		zoomInToolItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				zoomIn();
			}
		});

		// Both zoom buttons start disabled until chartZoomDetermined enables them for a finished
		// session.
		zoomInToolItem.setEnabled(false);

		zoomOutToolItem = new ToolItem(compZoom, SWT.PUSH);
		Image image2 = ETIconManager.getSharedCachedImage(ETSharedImageEnum.ZOOM_OUT);
		images.add(image2);
		zoomOutToolItem.setImage(image2);
		zoomOutToolItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				zoomOut();
			}
		});
		zoomOutToolItem.setEnabled(false);

	}

	private void createTabsRegion(SashForm parent) {
		// The folder is registered with the shared TabFolderSelectionTrigger.
		ProfileTabFolder profileTab = new ProfileTabFolder(parent, toolkit, tabs, getSession().getId(), selectionManager, false);
		TabFolderSelectionTrigger.INSTANCE.registerProfileTabFolder(profileTab);
	}

	/**
	 * @return true if the instance id filter is available but no instance is selected, so the CPU count can't be
	 *         calculated; false otherwise.
	 */
	public boolean isCPUCountDisabled() {
		// Returns true only in cluster mode with no instance chosen; in any other server mode it
		// returns false.
		boolean disabled = false;
		if (isInstanceIdFilterVisible()) {
			if (instanceId == null) disabled = true;
		}
		return disabled;
	}

	public Long getInstanceId() {
		return instanceId;
	}

	private void createChartRegion(Composite parent) {

		ISession session = getSession();
		ISessionMetadata metadata = session.getMetadata();

		// The chart's wait-class configuration is chosen by the session's server type and version.
		IWaitClassesConfiguration chartConfig = ChartConfigurationFactory.singleton().getConfiguration(metadata.getServerType(),
				metadata.getServerVersion());

		chart = new ScrollableBarChart(parent, selectionManager, chartConfig, barsNumber, yAxisRange, session.getId());
		chart.setLayout(new GridLayout());
		PlatformUI.getWorkbench().getHelpSystem().setHelp(chart, HelpContextIds.PROFILER_BAR_CHART);

		toolkit.adapt(chart);

		// Zoom changes reported by the chart come back through chartZoomDetermined; the listener
		// is removed in dispose.
		chart.addChartZoomListener(this);

		// The engine count manager receives this page, the chart and the session id, and is
		// refreshed once right away.
		engineCountManager = new EngineCountManager(this, chart, session.getId());
		engineCountManager.updateEngineCount();
	}

	private void zoomIn() {
		// Zooming in always makes zoom-out possible, so that button is turned on; zoom-in stays
		// enabled only if the chart reports that it can zoom in further.
		boolean canZoomInMore = chart.zoomIn();

		if (zoomOutToolItem != null && !zoomOutToolItem.isEnabled()) zoomOutToolItem.setEnabled(true);
		if (zoomInToolItem != null) zoomInToolItem.setEnabled(canZoomInMore);

	}

	private void zoomOut() {
		// The mirror of zoomIn: zoom-in is turned on, and zoom-out follows the chart's result.
		boolean canZoomOutMore = chart.zoomOut();

		if (zoomInToolItem != null && !zoomInToolItem.isEnabled()) zoomInToolItem.setEnabled(true);
		if (zoomOutToolItem != null) zoomOutToolItem.setEnabled(canZoomOutMore);
	}

	/**
	 * @return session associated with current ProfileFormPage's session editor input
	 */
	private ISession getSession() {
		// Requires the editor input to be a ProfileEditorInput; any other input fails the cast.
		return ((ProfileEditorInput) getEditorInput()).getSession();
	}

	/**
	 * @return statistic provider of the current session
	 */
	private IStatisticProvider getStatisticProvider() {
		return SQLFocusCorePlugin.getDefault().getStatisticProvider(getSession().getId());
	}

	/**
	 * Cancels the report job last passed to updateReport, if any.
	 */
	public void stopReportingGeneration() {
		reportCI.stopReportGenerationJob();
	}

	/**
	 * Enables or disables the report toolbar item and sets the report generation job.
	 * 
	 * @param enabled
	 *            indicates if the report toolbar item should be enabled/disabled
	 * @param job
	 *            report generation job; ignored if <code>null</code>
	 */
	public void updateReport(boolean enabled, Job job) {
		// Because setJob ignores null, passing a null job keeps the previously set job.
		reportCI.enableAction(enabled);
		reportCI.setJob(job);
	}

	/**
	 * Toolbar combo contribution; getControl returns null until the toolbar creates the control.
	 */
	private class ComboFilterCI extends ETControlContribution {
		private Combo combo;

		protected ComboFilterCI(String id) {
			super(id);
		}

		@Override
		protected Control createControl(Composite parent) {
			combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
			return combo;
		}

		public Combo getControl() {
			return combo;
		}

		/**
		 * Always reads the page's statistic combo, whichever instance it is called on, and returns
		 * the IStatistic stored under the selected text.
		 */
		public IStatistic getSelection() {
			return (IStatistic) comboFilterCI.getControl().getData(comboFilterCI.getControl().getText());
		}
	}

	/**
	 * Report button on the toolbar; it also acts as the job callback that enables or disables the
	 * button and updates the shared job map.
	 */
	private class GenerateReportContributionItem extends ContributionItem implements IReportGenerationCallback {

		private ToolItem toolItem;
		private Job reportJob;

		@Override
		public void fill(ToolBar parent, int index) {

			// A new report action is created on each fill, with this item as its callback.
			final ProfileReportAction reportAction = new ProfileReportAction(getSession(), this);
			toolItem = new ToolItem(parent, SWT.PUSH);
			// Kept with the page's images, which are released when the page is disposed.
			Image reportImage = ETIconManager.getImage(reportAction.getImageDescriptor());
			images.add(reportImage);
			toolItem.setImage(reportImage);
			toolItem.setToolTipText(reportAction.getToolTipText());

			// Starts disabled if the shared map already holds a job for this session, and tells
			// the editor about that job.
			boolean reportJobInProgress = sessionsWithRunningReportJobs.containsKey(getSession().getId());
			toolItem.setEnabled(!reportJobInProgress);
			((ProfileFormEditor) getEditor()).setReportInProgress(reportJobInProgress,
					sessionsWithRunningReportJobs.get(getSession().getId()));

			toolItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Each click clears the previous data requests, then adds a chart request and
					// the current selection isolations before running.
					reportAction.resetDataRequests();

					@SuppressWarnings("deprecation")
					List<IIsolation> isolations = ProfileFormEditorSelectionManager.INSTANCE.getSelectionIsolations(getSession().getId());
					ISessionManager sessionManager = SQLFocusCorePlugin.getDefault().getSessionManager(getSession().getId());
					ReportChartDataRequest chartRequest = new ReportChartDataRequest(sessionManager, chart, isolations);
					reportAction.addDataRequest(chartRequest);
					reportAction.addIsolations(isolations);

					reportAction.run();
				}
			});
		}

		@Override
		public void aboutToRun(final IJobChangeEvent event) {
			// The UI changes are posted to the display thread; the button is disabled and the
			// session is marked as having a running job.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					toolItem.setEnabled(false);
					sessionsWithRunningReportJobs.put(getSession().getId(), event.getJob());
					((ProfileFormEditor) getEditor()).updateReportJobStatusInSessionEditors(true, reportJob);
				}
			});
		}

		@Override
		public void awake(IJobChangeEvent event) {}

		@Override
		public void done(final IJobChangeEvent event) {
			// The button is enabled again only if the page still exists, but the map entry is
			// removed either way.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (!toolItem.isDisposed()) {
						toolItem.setEnabled(true);
					}
					sessionsWithRunningReportJobs.remove(getSession().getId());
					((ProfileFormEditor) getEditor()).updateReportJobStatusInSessionEditors(false, reportJob);
				}
			});
		}

		@Override
		public void running(IJobChangeEvent event) {}

		@Override
		public void scheduled(IJobChangeEvent event) {}

		@Override
		public void sleeping(IJobChangeEvent event) {}

		/**
		 * A null job is ignored, so an earlier job stays cancellable.
		 */
		public void setJob(Job job) {
			if (job != null) reportJob = job;
		}

		/**
		 * Does nothing when no job has been set.
		 */
		private void stopReportGenerationJob() {
			if (reportJob != null) reportJob.cancel();
		}

		/**
		 * Enables or disables the report button through the page's reportCI field.
		 */
		private void enableAction(boolean enabled) {
			reportCI.toolItem.setEnabled(enabled);
		}

	}

	@Override
	public void chartZoomDetermined(final ChartZoomInfo zoomInfo) {
		// Runs later on the display thread and skips the update if either zoom item has been
		// disposed by then. While the session is neither completed nor failed, only the tooltips
		// change and the buttons keep their state; otherwise each button follows the chart's
		// canZoomIn and canZoomOut values.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (!zoomInToolItem.isDisposed() && !zoomOutToolItem.isDisposed()) {
					if (!getSession().isCompleted() && !getSession().isFailed()) {
						zoomInToolItem.setToolTipText(Messages.ProfileFormPage_ZoomDisabled);
						zoomOutToolItem.setToolTipText(Messages.ProfileFormPage_ZoomDisabled);
					} else {
						zoomInToolItem.setEnabled(zoomInfo.canZoomIn());
						zoomInToolItem.setToolTipText(Messages.ProfileFormPage_ZoomIn);
						zoomOutToolItem.setEnabled(zoomInfo.canZoomOut());
						zoomOutToolItem.setToolTipText(Messages.ProfileFormPage_ZoomOut);
					}
				}
			}
		});

	}

}
