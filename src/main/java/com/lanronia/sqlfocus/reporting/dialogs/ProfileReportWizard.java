/*
 * Gathers a profile report's data and writes it as HTML. The report covers the requests passed in,
 * followed by three table requests the constructor appends, all narrowed by the same isolations.
 * The single wizard page only picks an output file, and performFinish hands that file to a job.
 * The job starts every request and waits on a shared map until each one has answered, then writes
 * the charts and tables. They are written in the order the answers arrived.
 */
package com.lanronia.sqlfocus.reporting.dialogs;

import com.lanronia.dboptimizer.reporting.dialogs.AbstractReportWizard;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.datamodeling.DataRequestEnum;
import com.lanronia.sqlfocus.core.datamodeling.IDataModel;
import com.lanronia.sqlfocus.core.datamodeling.IDataResult;
import com.lanronia.sqlfocus.core.session.ISession;
import com.lanronia.sqlfocus.core.sessionmanager.ISessionManager;
import com.lanronia.sqlfocus.core.statistic.IIsolation;
import com.lanronia.sqlfocus.core.statistic.IStatistic;
import com.lanronia.sqlfocus.core.statistic.IStatisticProvider;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.core.statistic.StatisticValuesUtil;
import com.lanronia.sqlfocus.reporting.datarequest.IProfileReportDataRequest;
import com.lanronia.sqlfocus.reporting.datarequest.ReportAbstractRequest;
import com.lanronia.sqlfocus.reporting.datarequest.ReportTableRequest;
import com.lanronia.sqlfocus.reporting.report.IProfileSessionBean;
import com.lanronia.sqlfocus.reporting.util.IReportGenerationCallback;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Writes a profile report: one HTML file with the session's details and time span, the chart
 * images as PNG files beside it, and a table for the top statements, wait events and sessions.
 * The wizard asks for the file; a job gathers every request's result and writes the report.
 */
public class ProfileReportWizard extends AbstractReportWizard {
	/** How long the job waits for the results, in ms. */
	private static final long TIMEOUT = 120000;

	/**
	 * Its id selects both the session manager for the table queries and the statistic provider
	 * that names the table columns.
	 */
	private final ISession session;
	private final IProfileSessionBean bean;
	private final List<IProfileReportDataRequest> requests;
	private final List<IIsolation> isolations;
	private final IReportGenerationCallback callback;
	private Text fileText;

	public ProfileReportWizard(ISession session, IProfileSessionBean bean, List<IProfileReportDataRequest> requests, List<IIsolation> isolations,
			IReportGenerationCallback callback) {
		this.session = session;
		this.bean = bean;
		// Copied so the three tables can be appended without changing the caller's list. The
		// passed requests stay first and the tables follow them.
		this.requests = new ArrayList<IProfileReportDataRequest>(requests);
		this.isolations = isolations;
		this.callback = callback;
		// Reads the isolations field, so that field must be assigned first, as it is just above.
		// Otherwise every table would get null isolations.
		ISessionManager manager = SQLFocusCorePlugin.getDefault().getSessionManager(session.getId());
		// Each varargs list is both what the request asks for and the table's columns, in this
		// order.
		table(manager, "Top SQL", DataRequestEnum.SQL, StatisticEnum.SQL_TEXT, StatisticEnum.TOTAL_TIME, StatisticEnum.DB_TIME);
		table(manager, "Wait Events", DataRequestEnum.WAIT_CLASSES, StatisticEnum.WAIT_CLASS, StatisticEnum.TOTAL_TIME, StatisticEnum.DB_TIME);
		table(manager, "Sessions", DataRequestEnum.SESSIONS, StatisticEnum.SESSION_ID, StatisticEnum.USER_NAME, StatisticEnum.APPLICATION,
				StatisticEnum.TOTAL_TIME);
	}

	/**
	 * Builds one table request, restricts it by the wizard's isolations and appends it to the list
	 * the job will start.
	 */
	private void table(ISessionManager manager, String title, DataRequestEnum type, StatisticEnum... statistics) {
		ReportTableRequest request = new ReportTableRequest(manager, title, type, Arrays.asList(statistics));
		request.addIsolations(isolations);
		requests.add(request);
	}

	@Override
	public void addPages() {
		// fileText is assigned only here, when the page's control is created, and performFinish
		// reads it.
		addPage(new WizardPage("file", "Profile Report", null) {
			public void createControl(Composite parent) {
				Composite composite = new Composite(parent, SWT.NONE);
				composite.setLayout(new GridLayout(3, false));
				new Label(composite, SWT.NONE).setText("Report file:");
				fileText = new Text(composite, SWT.BORDER);
				fileText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				// Starts with profile-report.html in the user's home folder, so Finish works
				// without typing.
				fileText.setText(new File(System.getProperty("user.home"), "profile-report.html").getPath());
				// Completion follows the trimmed text, so a blank or all-space path disables
				// Finish.
				fileText.addModifyListener(e -> setPageComplete(!fileText.getText().trim().isEmpty()));
				Button browse = new Button(composite, SWT.PUSH);
				browse.setText("Browse...");
				browse.addListener(SWT.Selection, e -> {
					FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
					dialog.setFilterExtensions(new String[] { "*.html" });
					// open returns null when the dialog is cancelled, which leaves the text as it
					// was.
					String chosen = dialog.open();
					if (chosen != null) {
						fileText.setText(chosen);
					}
				});
				setDescription("Choose where to write the report of " + bean.getDatasourceAlias() + ".");
				setControl(composite);
			}
		});
	}

	@Override
	public boolean performFinish() {
		// The trimmed text is the path. The wizard closes at once while the job runs on its own,
		// so failures surface through the job's status, not in this dialog.
		Job job = createJob(new File(fileText.getText().trim()));
		job.schedule();
		return true;
	}

	/** The job that writes the report to the file; it tells the callback of itself. */
	public Job createJob(final File output) {
		Job job = new Job("Profile report of " + bean.getDatasourceAlias()) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// IOException and InterruptedException become an ERROR status naming the
					// output file, and cancelling returns CANCEL_STATUS from write.
					return write(output, monitor);
				} catch (IOException | InterruptedException e) {
					return new Status(IStatus.ERROR, "com.lanronia.sqlfocus.ui", "Cannot write the report " + output, e);
				}
			}
		};
		// A user job, so the platform shows its progress to the user.
		job.setUser(true);
		// The callback is given the job before it is scheduled, then hears its changes as a
		// listener. With no callback the job runs unobserved.
		if (callback != null) {
			callback.setJob(job);
			job.addJobChangeListener(callback);
		}
		return job;
	}

	private IStatus write(File output, IProgressMonitor monitor) throws IOException, InterruptedException {
		// One unit per request, marked all at once after the wait, plus one for writing the file.
		monitor.beginTask("Gathering the report data", requests.size() + 1);
		// Filled by the requests' observers, possibly on other threads, so every access locks on
		// the map itself. Insertion order here is answer order, which becomes page order.
		final Map<IProfileReportDataRequest, Object> results = new LinkedHashMap<IProfileReportDataRequest, Object>();
		for (final IProfileReportDataRequest request : requests) {
			request.setImageWidth(600);
			// Registered before createDataRequest, so a result delivered at once is still caught.
			// A second answer from the same request replaces the first without raising the count.
			request.addObserver((observable, result) -> {
				synchronized (results) {
					results.put(request, result);
					results.notifyAll();
				}
			});
			request.createDataRequest();
		}
		// With TIMEOUT at 120000 ms the job gives up after two minutes.
		long deadline = System.currentTimeMillis() + TIMEOUT;
		synchronized (results) {
			while (results.size() < requests.size()) {
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				if (System.currentTimeMillis() > deadline) {
					throw new IOException("The report data did not come");
				}
				// Waiting releases the lock so observers can put results. notifyAll wakes it
				// early, and the 100 ms cap lets cancel and deadline be checked often.
				results.wait(100);
			}
		}
		// All request units are marked at once, since the results were awaited together.
		monitor.worked(requests.size());
		monitor.setTaskName("Writing " + output);
		IStatisticProvider provider = SQLFocusCorePlugin.getDefault().getStatisticProvider(session.getId());
		// Chart files share the report's base name: report.html or report.htm gives
		// report-chart-1.png, report-chart-2.png and so on beside it.
		String name = output.getName().replaceFirst("\\.html?$", "");
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Writes UTF-8 to match the meta charset. try-with-resources closes the file even when an
		// image write throws.
		try (PrintWriter html = new PrintWriter(output, StandardCharsets.UTF_8.name())) {
			html.println("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>Profile of " + escape(bean.getDatasourceAlias())
					+ "</title></head><body>");
			html.println("<h1>Profile of " + escape(bean.getDatasourceAlias()) + "</h1>");
			// The span is whole seconds by integer division: 90500 ms between start and end prints
			// 90 s.
			html.println("<p>Server: " + escape(bean.getPlatform()) + "<br>From " + time.format(new Date(bean.getStartTime())) + " to "
					+ time.format(new Date(bean.getEndTime())) + " (" + (bean.getEndTime() - bean.getStartTime()) / 1000 + " s)</p>");
			// Counts images across all chart results, so file names don't repeat within one
			// report.
			int images = 0;
			for (Map.Entry<IProfileReportDataRequest, Object> result : results.entrySet()) {
				// A List result is taken as chart images, and each element is cast to
				// BufferedImage.
				if (result.getValue() instanceof List) {
					for (Object image : (List<?>) result.getValue()) {
						// For a bare file name getParentFile is null, and File then resolves the
						// PNG against the working directory, just like the report itself.
						File png = new File(output.getParentFile(), name + "-chart-" + ++images + ".png");
						ImageIO.write((BufferedImage) image, "png", png);
						html.println("<p><img src=\"" + escape(png.getName()) + "\" alt=\"Activity chart\"></p>");
					}
				} else if (result.getValue() instanceof IDataModel && result.getKey() instanceof ReportAbstractRequest) {
					ReportAbstractRequest request = (ReportAbstractRequest) result.getKey();
					// Only a ReportTableRequest has a title, so other requests get an empty
					// heading.
					html.println("<h2>" + escape(request instanceof ReportTableRequest ? ((ReportTableRequest) request).getTitle() : "")
							+ "</h2><table border=\"1\"><tr>");
					for (StatisticEnum statistic : request.getStatistics()) {
						// The heading is the provider's name for the statistic, or the enum
						// constant's name when the provider has none.
						html.print("<th>" + escape(provider.getStatistic(statistic) == null ? statistic.name() : provider.getStatistic(statistic).getName())
								+ "</th>");
					}
					html.println("</tr>");
					// One row per result, with cells in the same statistic order as the header.
					for (IDataResult row : ((IDataModel) result.getValue()).getResults()) {
						html.print("<tr>");
						for (StatisticEnum statistic : request.getStatistics()) {
							IStatistic definition = provider.getStatistic(statistic);
							// Each cell is the formatted value, escaped. A null formatted value
							// becomes an empty cell.
							html.print("<td>" + escape(StatisticValuesUtil.getValue(definition, row.getValue(statistic), true)) + "</td>");
						}
						html.println("</tr>");
					}
					html.println("</table>");
				}
			}
			html.println("</body></html>");
		}
		monitor.done();
		return Status.OK_STATUS;
	}

	private static String escape(String text) {
		// The & is replaced first so the entities added after it are not escaped twice. Null
		// becomes empty text.
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
