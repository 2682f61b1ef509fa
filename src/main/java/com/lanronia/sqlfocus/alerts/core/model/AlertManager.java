package com.lanronia.sqlfocus.alerts.core.model;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

/**
 * The alerts defined for each datasource, in the settings file alerts.properties of the alerts'
 * state location. A line per alert: "&lt;datasource alias&gt;.&lt;name&gt;=&lt;statistic&gt;
 * &lt;threshold&gt; &lt;message&gt;", for example "ORA.locks=WC_APPLICATION 20 Too much waiting
 * for locks".
 */
public class AlertManager {
	public static final AlertManager INSTANCE = new AlertManager(null);

	private final File file;

	/** The alerts of the file, or of the state location's file for null. */
	public AlertManager(File file) {
		this.file = file;
	}

	private File file() {
		return file != null ? file : new File(SQLFocusCorePlugin.getDefault().getLogLocation(), "alerts.properties");
	}

	/** The alerts of the datasource, in name order; none for null or a datasource without any. */
	public Collection<Alert> getAlerts(IETDatasource datasource) {
		List<Alert> alerts = new ArrayList<Alert>();
		File settings = file();
		if (datasource == null || !settings.isFile()) {
			return alerts;
		}
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(settings)) {
			properties.load(in);
		} catch (IOException e) {
			return alerts;
		}
		for (String key : new TreeSet<String>(properties.stringPropertyNames())) {
			if (key.startsWith(datasource.getAlias() + ".")) {
				String[] definition = properties.getProperty(key).trim().split("\\s+", 3);
				alerts.add(new Alert(StatisticEnum.valueOf(definition[0]), Double.parseDouble(definition[1]),
						definition.length > 2 ? definition[2] : key));
			}
		}
		return alerts;
	}
}
