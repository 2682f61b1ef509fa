/*
 * Stand-in for the tools platform's connect command. It connects the datasource's content
 * provider in a progress dialog. With block.on.connect true, execute returns after the attempt;
 * with promt.user.on.connect true, the user is first asked for the password. A successful
 * connect calls the callback; a failed one is reported when the user was prompted.
 */
package com.lanronia.talon.ui.actions;

import com.lanronia.dbconnection.ConnectionDef;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.talon.core.commands.IConnectCallback;
import com.lanronia.talon.core.contentproviders.ETContentProvider;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.support.ETConfigurationManager;

import java.util.Properties;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public class ETDatasourceConnectProgress {
	public static final String BLOCK_ON_CONNECT = "block.on.connect";
	public static final String PROMPT_USER_ON_CONNECT = "promt.user.on.connect";

	private String datasourceId;
	private Properties properties = new Properties();
	private IConnectCallback callback;

	public void setDatasourceID(String datasourceId) {
		this.datasourceId = datasourceId;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	public void setCallback(IConnectCallback callback) {
		this.callback = callback;
	}

	public void execute() {
		final IETDBContentProvider provider = (IETDBContentProvider) ETConfigurationManager.getContentProviderforDatasource(datasourceId);
		if (provider == null) {
			return;
		}
		if (provider.isConnected()) {
			connected(provider);
			return;
		}
		boolean prompt = Boolean.parseBoolean(properties.getProperty(PROMPT_USER_ON_CONNECT, "true"));
		if (prompt && Display.getCurrent() != null && !askPassword(provider)) {
			return;
		}
		if (Boolean.parseBoolean(properties.getProperty(BLOCK_ON_CONNECT, "false"))) {
			if (Display.getCurrent() != null) {
				try {
					new ProgressMonitorDialog(Display.getCurrent().getActiveShell()).run(true, false, monitor -> {
						monitor.beginTask("Connecting " + provider.getDatasource().getAlias(), -1);
						provider.connect();
						monitor.done();
					});
				} catch (Exception e) {
					provider.connect();
				}
			} else {
				provider.connect();
			}
			finish(provider, prompt);
		} else {
			Job job = Job.create("Connecting " + provider.getDatasource().getAlias(), monitor -> {
				provider.connect();
				Display.getDefault().asyncExec(() -> finish(provider, prompt));
				return Status.OK_STATUS;
			});
			job.schedule();
		}
	}

	private boolean askPassword(IETDBContentProvider provider) {
		ServerIdentifier server = (ServerIdentifier) provider.getDatasource().getData();
		ConnectionDef def = server.getConnectionDef();
		InputDialog dialog = new InputDialog(Display.getCurrent().getActiveShell(), "Connect",
				"Password of " + def.getUser() + " on " + server.getAlias() + ":", def.getPassword(), null) {
			@Override
			protected int getInputTextStyle() {
				return SWT.SINGLE | SWT.BORDER | SWT.PASSWORD;
			}

			@Override
			protected void okPressed() {
				Text text = getText();
				server.setConnectionDef(new ConnectionDef(def.getUrl(), def.getUser(), text.getText()));
				super.okPressed();
			}
		};
		return dialog.open() == Window.OK;
	}

	private void finish(IETDBContentProvider provider, boolean prompt) {
		if (provider.isConnected()) {
			connected(provider);
		} else if (prompt && Display.getCurrent() != null) {
			showFailure(provider);
		}
	}

	/** Shows why the provider did not connect. On the display thread. */
	public static void showFailure(IETDBContentProvider provider) {
		if (provider instanceof ETContentProvider) {
			MessageDialog.openError(Display.getCurrent().getActiveShell(), "Connect",
					"Cannot connect " + provider.getDatasource().getAlias() + ": " + ((ETContentProvider) provider).getLastError().getMessage());
		}
	}

	private void connected(IETDBContentProvider provider) {
		if (callback != null) {
			callback.onConnect();
		}
	}
}
