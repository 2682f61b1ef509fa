package com.lanronia.sqlfocus.ui;

/***
 *	UI Help context ID values
 */
public abstract class HelpContextIds {
	/**
	 * IDs are PREFIX plus a suffix, e.g. "com.lanronia.sqlfocus.help.profiler_SQL_tab". Suffix
	 * case must match the help contexts exactly. NON-NLS marks these strings as not translatable.
	 */
	public static final String PREFIX = "com.lanronia.sqlfocus.help."; //$NON-NLS-1$
	public static final String PROFILER_STATISTICS_TAB              = PREFIX + "profiler_statistics_tab"; //$NON-NLS-1$
	public static final String PROFILER_EVENT_CATEGORY_TABS         = PREFIX + "profiler_event_category_tabs"; //$NON-NLS-1$
	public static final String PROFILER_SQL_TAB                     = PREFIX + "profiler_SQL_tab"; //$NON-NLS-1$
	public static final String PROFILER_BAR_CHART                   = PREFIX + "profiler_bar_chart"; //$NON-NLS-1$
	public static final String PROFILER_EDITOR_GENERAL              = PREFIX + "profiler_editor_general"; //$NON-NLS-1$
	public static final String PROFILER_LAUNCH_CONFIGURATION        = PREFIX + "profiler_launch_configuration"; //$NON-NLS-1$
}
