/*
 * Loads the tab and data-table layout for one server type from XML files bundled with the UI
 * plugin, choosing a locale-specific "tabconfig" folder when one exists. populateTabConfigurations
 * parses each file with Commons Digester. Files without a serverVersion fill the common maps, and
 * the others fill per-version maps. loadConfigurations then turns each version's entries into
 * TabConfiguration and DataTableConfiguration objects, filling in missing definitions from lower
 * versions or from the common set, and links tables and tabs to each other.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.configuration.ConfigurationException;
import com.lanronia.sqlfocus.core.configuration.IConfiguration;
import com.lanronia.sqlfocus.core.datamodeling.DataRequestEnum;
import com.lanronia.sqlfocus.core.statistic.IIsolation;
import com.lanronia.sqlfocus.core.statistic.IStatisticProvider;
import com.lanronia.sqlfocus.core.statistic.Isolation;
import com.lanronia.sqlfocus.core.statistic.IsolationType;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.ui.SQLFocusUIPlugin;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.DataTableType;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.elements.DColumnCollection;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.elements.DColumnConfiguration;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.elements.DDataTable;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.elements.DDataTableConfiguration;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.elements.DElementsCollection;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.elements.DIsolation;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.elements.DStatistic;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.elements.DTab;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.elements.DTabConfiguration;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.digester.Digester;
import org.apache.commons.lang.StringUtils;
import org.xml.sax.SAXException;

/**
 * Holds parse results between populateTabConfigurations and the build phase, so one instance
 * collects state across all files of a single loadConfigurations call.
 */
public class TabConfigurationDigester {

	/**
	 * Tabs from the file with an empty serverVersion, used as the last fallback by getTab; a later
	 * common file replaces this map entirely.
	 */
	private Map<String, DTabConfiguration> commonTabConfigurations = new HashMap<String, DTabConfiguration>();
	/**
	 * Per-version tabs keyed by ServerVersion; the TreeMap keeps versions in ascending order,
	 * which getTab relies on to walk to lower versions.
	 */
	private TreeMap<ServerVersion, Map<String, DTabConfiguration>> tabsMap = new TreeMap<ServerVersion, Map<String, DTabConfiguration>>();
	/**
	 * Tables from the file with an empty serverVersion, used as the last fallback by getTable.
	 */
	private Map<String, DDataTableConfiguration> commonTableConfigurations = new HashMap<String, DDataTableConfiguration>();
	/**
	 * Per-version tables; populateTabConfigurations always puts a version here together with the
	 * same version in tabsMap.
	 */
	private TreeMap<ServerVersion, Map<String, DDataTableConfiguration>> tablesMap = new TreeMap<ServerVersion, Map<String, DDataTableConfiguration>>();
	private static final String PATH_SEPARATOR = "/";
	private static final String TABCONFIG = "tabconfig";
	private static final String ALL_XML_EXT = "*.xml";
	/**
	 * Language code of the JVM default locale, read once when the class loads; it selects a
	 * "/<language>/tabconfig" folder over the root "/tabconfig".
	 */
	private static final String currentLocale = Locale.getDefault().getLanguage();

	/**
	 * Returns a sorted map of the configurations for each server version
	 * 
	 * @param serverType
	 * @return the table configurations keyed by server version
	 */
	public TreeMap<ServerVersion, List<IDataTableConfiguration>> loadConfigurations(EnumServerType serverType) throws ConfigurationException {
		TreeMap<ServerVersion, List<IDataTableConfiguration>> result = new TreeMap<ServerVersion, List<IDataTableConfiguration>>();
		Enumeration entryPaths = null;

		try {
			Enumeration tabconfigLocations = SQLFocusUIPlugin.getDefault().getBundle().findEntries(PATH_SEPARATOR, TABCONFIG, true);
			String tabconfigPath = "";
			if (tabconfigLocations != null) {
				while (tabconfigLocations.hasMoreElements()) {
					URL aLocation = (URL) tabconfigLocations.nextElement();
					if (aLocation.getPath().contains(PATH_SEPARATOR + currentLocale + PATH_SEPARATOR + TABCONFIG)) {
						tabconfigPath = aLocation.getPath();
						break;
					} else if (aLocation.getPath().startsWith(PATH_SEPARATOR + TABCONFIG)) {
						tabconfigPath = aLocation.getPath();
					}
				}
			}
			
			// Searches under the chosen folder plus the lower-cased server type class name; if no
			// tabconfig folder was found, the prefix is empty and the search starts at that name.
			entryPaths = SQLFocusUIPlugin.getDefault().getBundle().findEntries(tabconfigPath + serverType.getClassName().toLowerCase(), ALL_XML_EXT, true);
			while (entryPaths != null && entryPaths.hasMoreElements()) {
				// Parses each XML file into the common or per-version maps before any objects are
				// built below.
				populateTabConfigurations(((URL)entryPaths.nextElement()).getPath().toString());
			}
		} catch (Exception e) {
			// Failures are only printed, so the method goes on with whatever was parsed before the
			// exception.
			e.printStackTrace();
		}

		// Null here means no search succeeded, either because nothing matched or because an
		// exception was thrown before the assignment.
		if (entryPaths == null)
			throw new ConfigurationException(Messages.NO_CONFIGURATION_FILES_FOUND);

		// Only versions that have their own file produce a result entry; common-only definitions
		// never get a key of their own.
		for (ServerVersion serverVersion : tabsMap.keySet()) {
			IConfiguration statisticProvider = SQLFocusCorePlugin.getDefault().getStatisticProvider(serverType, serverVersion);
			Map<String, IDataTableConfiguration> tableConfigMap = new HashMap<String, IDataTableConfiguration>();
			Map<String, ITabConfiguration> tabConfigMap = new HashMap<String, ITabConfiguration>();

			for (DTabConfiguration tabconf : tabsMap.get(serverVersion).values()) {
				// getTab resolves the entry, which may carry only an id, to the nearest definition
				// with a name, so every TabConfiguration gets a name and image.
				DTabConfiguration refTab = getTab(tabconf.getId(), serverVersion);
				ITabConfiguration tabConfiguration = new TabConfiguration(refTab.getId(), refTab.getName(), refTab.getImage());
				tabConfigMap.put(tabConfiguration.getID(), tabConfiguration);
			}

			for (DDataTableConfiguration tableconf : tablesMap.get(serverVersion).values()) {
				// getTable resolves entries without a type to a lower-version or common
				// definition; its id, type, label and key statistic are used here.
				DDataTableConfiguration refTable = getTable(tableconf.getId(), serverVersion);
				// A missing dataRequestType maps to NONE; any other value must match an enum
				// constant exactly, or valueOf throws.
				String drType = refTable.getDataRequestType();
				DataTableConfiguration tableConfiguration = new DataTableConfiguration(
					refTable.getId(),
					DataTableType.valueOf(refTable.getType()), 
					refTable.getLabel(), 
					drType == null? DataRequestEnum.NONE : DataRequestEnum.valueOf(drType),
					StatisticEnum.valueOf(refTable.getKeyStatistic()));
				for (DTab tab : refTable.getTabs()) {
					// Tab references are kept only when this version's own file declares that tab
					// id; references to tabs defined only in common or lower versions are dropped.
					if (tabsMap.get(serverVersion).get(tab.getId()) != null) {
						tableConfiguration.addTab(tabConfigMap.get(tab.getId()));
						if (tab.getIsolations() != null){
							List<IIsolation> tabIsolations = new ArrayList<IIsolation>();
							for (DIsolation diso : tab.getIsolations()) {
								tabIsolations.add(getIsolation((IStatisticProvider)statisticProvider, diso));
							}
							// Isolations are attached per tab, keyed by the same TabConfiguration
							// instance that was added to the table just above.
							tableConfiguration.setTabIsolations(tabConfigMap.get(tab.getId()), tabIsolations);
						}
					}
				}
				// Table-level isolations come from the resolved definition, so a version entry
				// without a type inherits the isolations of the definition it falls back to.
				List<DIsolation> isolationList = refTable.getIsolations();
				if (!isolationList.isEmpty()){
					for (DIsolation isolation : isolationList) {
						tableConfiguration.addIsolation(getIsolation((IStatisticProvider)statisticProvider, isolation));
					}
				}
				tableConfigMap.put(tableConfiguration.getID(), tableConfiguration);
			}

			List<IDataTableConfiguration> tablesConfigCollection = new ArrayList<IDataTableConfiguration>();

			// Columns are added only after every table exists; addColumnsToTable resolves the
			// definition again by id.
			for (IDataTableConfiguration tableConfiguration : tableConfigMap.values()) {
				addColumnsToTable(tableConfiguration, serverVersion, tabConfigMap);
				tablesConfigCollection.add(tableConfiguration);
			}

			// Tabs are linked to tables last, because addTableToTab looks tables up in the now
			// complete tableConfigMap.
			for (ITabConfiguration tabConfiguration : tabConfigMap.values()) {
				addTableToTab(tabConfiguration, serverVersion, tableConfigMap);
			}

			result.put(serverVersion, tablesConfigCollection);
		}

		return result;
	}

	/**
	 * Converts the parsed strings into enum constants; an unknown statistic or isolation type name
	 * throws IllegalArgumentException and stops the load.
	 */
	private IIsolation getIsolation(IStatisticProvider statisticProvider, DIsolation isolation) {
		return new Isolation(
				StatisticEnum.valueOf(isolation.getStatistic()), 
				IsolationType.valueOf(isolation.getIsolationType()), 
				isolation.getValue());
	}

	/**
	 * Returns the entry for id in this version if it has a name; otherwise it searches lower
	 * versions from nearest to oldest and then the common map. Example: with versions 9, 10 and
	 * 11, a nameless tab in 11 is looked up in 10, then 9, then common. Requires id to be present
	 * in serverVersion's own map.
	 */
	private DTabConfiguration getTab(String id, ServerVersion serverVersion) {
		if (tabsMap.get(serverVersion).get(id).getName() != null) {
			return tabsMap.get(serverVersion).get(id);
		} else {
			List svList = new ArrayList(tabsMap.keySet());
			int svIndex;
			// Scans down from the newest version until it finds serverVersion; the key is known to
			// exist because callers pass versions taken from tabsMap.
			for (svIndex = svList.size() - 1; !svList.get(svIndex).equals(
					serverVersion); svIndex--);
			// Starts one step below the current version so that only older versions are searched.
			for (int i = svIndex - 1; i >= 0; i--) {
				DTabConfiguration dtconf = tabsMap.get(svList.get(i)).get(id);
				if (dtconf != null && dtconf.getName() != null) {
					return dtconf;
				}
			}
		}
		// Returns null when no level defines the id with a name.
		return commonTabConfigurations.get(id);
	}
	
	/**
	 * Same fallback as getTab, except that a definition counts as complete when its type is set
	 * rather than its name; the version list comes from tabsMap, whose keys match those of
	 * tablesMap.
	 */
	private DDataTableConfiguration getTable(String id, ServerVersion serverVersion) {
		if (tablesMap.get(serverVersion).get(id).getType() != null) {
			return tablesMap.get(serverVersion).get(id);
		} else {
			List svList = new ArrayList(tabsMap.keySet());
			int svIndex;
			for (svIndex = svList.size() - 1; !svList.get(svIndex).equals(
					serverVersion); svIndex--);
			for (int i = svIndex - 1; i >= 0; i--) {
				DDataTableConfiguration dtconf = tablesMap.get(svList.get(i)).get(id);
				if (dtconf != null && dtconf.getType() != null) {
					return dtconf;
				}
			}
		}
		return commonTableConfigurations.get(id);
	}

	/**
	 * Builds the columns from the resolved table definition, so an overlay entry without a type
	 * takes its columns from the definition it falls back to; the cast holds because
	 * loadConfigurations creates only DataTableConfiguration instances.
	 */
	private void addColumnsToTable(IDataTableConfiguration tableConfiguration, ServerVersion serverVersion, Map<String, ITabConfiguration> tabConfigMap) {
		DDataTableConfiguration dtableconf = getTable(tableConfiguration.getID(), serverVersion);
		ColumnConfiguration columnConfig;
		// The sort column id is text from the XML attribute and is compared as an int below; a
		// non-numeric value throws NumberFormatException.
		String sortColId = dtableconf.getSortColumnId();
		for (DColumnConfiguration dColumnConfig : dtableconf.getColumns()) {
			columnConfig = new ColumnConfiguration(
					dColumnConfig.getColumnId(), 
					dColumnConfig.getHeaderText(),
					dColumnConfig.isInGroup(), 
					dColumnConfig.isVisible(), 
					dColumnConfig.isExpandable(),
					ColumnType.valueOf(dColumnConfig.getType()),
					dColumnConfig.getWeight(),
					dColumnConfig.getMetadata());
			for (DStatistic stat : dColumnConfig.getStatistics()) {
				columnConfig.addStatistic(StatisticEnum.valueOf(stat.getId()));
			}
			((DataTableConfiguration) tableConfiguration).addColumn(columnConfig);
			// If several columns share the id, the last one matched becomes the sort column.
			if (sortColId != null && columnConfig.getColumnId() == new Integer(sortColId).intValue()){
				((DataTableConfiguration) tableConfiguration).setSortColumn(columnConfig);
			}
		}
	}

	/**
	 * Adds to the tab, in file order, each table the resolved tab definition lists; an id missing
	 * from tableConfigMap adds null.
	 */
	private void addTableToTab(ITabConfiguration tabConfiguration,
			ServerVersion serverVersion,
			Map<String, IDataTableConfiguration> tableConfigMap) {
		DTabConfiguration dtabconf = getTab(tabConfiguration.getID(),
				serverVersion);
		for (DDataTable ddTable : dtabconf.getTables()) {
			tabConfiguration.addDataTableConfiguration(tableConfigMap.get(ddTable.getId()));
		}
	}

	// Uses digester to parse the tabs configurations file and put them to the local maps
	@SuppressWarnings("unchecked")
	private void populateTabConfigurations(String entryPath) {

		try {
			// LinkedHashMaps keep the file's order of definitions; a duplicate id in the same file
			// replaces the earlier entry.
			Map<String, DTabConfiguration> tabConfigurations = new LinkedHashMap<String, DTabConfiguration>();
			Map<String, DDataTableConfiguration> tableConfigurations = new LinkedHashMap<String, DDataTableConfiguration>();
			Digester digester = new Digester();
			digester.setValidating(false);
			// do not resolve external entities
			digester.setFeature("http://xml.org/sax/features/external-general-entities", false);
			digester.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	
			// <tabconfigs>
			String tabsTopElement = "tabconfigs";
			// Digester patterns are element paths from the root; the DElementsCollection created
			// for the root element is the object that parse returns.
			digester.addObjectCreate(tabsTopElement, DElementsCollection.class);
			digester.addSetProperties(tabsTopElement, "serverVersion", "serverVersion");
	
			//   <table>
			String tableElement = tabsTopElement + PATH_SEPARATOR + "table";
			digester.addObjectCreate(tableElement, DDataTableConfiguration.class);
			digester.addSetProperties(tableElement, "id", "id");
			digester.addSetProperties(tableElement, "label", "label");
			digester.addSetProperties(tableElement, "sortColumnId", "sortColumnId");
			digester.addSetProperties(tableElement, "dataRequestType", "dataRequestType");
			digester.addSetProperties(tableElement, "keyStatistic", "keyStatistic");
			// Takes the body text of the nested type element as the table's type property, which
			// getTable uses to tell a full definition from a reference.
			digester.addBeanPropertySetter(tableElement + PATH_SEPARATOR + "type");
			// When a table element closes, it is passed to the enclosing collection's addTable;
			// the same addSetNext step links each child rule below to its parent.
			digester.addSetNext(tableElement, "addTable");
	
			//     <columns>
			String columnsElement = tableElement + PATH_SEPARATOR + "columns";
			digester.addObjectCreate(columnsElement, DColumnCollection.class);
			digester.addSetNext(columnsElement, "addColumns");
	
			//       <column>
			String columnElement = columnsElement + PATH_SEPARATOR + "column";
			digester.addObjectCreate(columnElement, DColumnConfiguration.class);
			digester.addSetProperties(columnElement, "id", "columnId");
			digester.addSetProperties(columnElement, "header", "headerText");
			digester.addSetProperties(columnElement, "inGroup", "inGroup");
			digester.addSetProperties(columnElement, "visible", "visible");
			digester.addSetProperties(columnElement, "expandable", "expandable");
			digester.addSetProperties(columnElement, "type", "type");
			// Weight and metadata are taken from child element text, not from attributes.
			digester.addBeanPropertySetter(columnElement + PATH_SEPARATOR + "weight");
			digester.addBeanPropertySetter(columnElement + PATH_SEPARATOR + "metadata");
			digester.addSetNext(columnElement, "addColumn");
	
			//         <statistic>
			String statisticElement = columnElement + PATH_SEPARATOR + "statistic";
			digester.addObjectCreate(statisticElement, DStatistic.class);
			digester.addSetProperties(statisticElement, "id", "id");
			digester.addSetNext(statisticElement, "addStatistic");
	
			//     <tabs>
			String tabsElement = tableElement + PATH_SEPARATOR + "tabs" + PATH_SEPARATOR + "tab";
			// Per-table tab references hold only an id; loadConfigurations resolves them against
			// the tabs declared at top level.
			digester.addObjectCreate(tabsElement, DTab.class);
			digester.addSetProperties(tabsElement, "id", "id");
			digester.addSetNext(tabsElement, "addTab");
	
			//       <isolation>
			String tabIsoElement = tabsElement + PATH_SEPARATOR + "isolation";
			digester.addObjectCreate(tabIsoElement, DIsolation.class);
			digester.addSetProperties(tabIsoElement, "statistic", "statistic");
			digester.addSetProperties(tabIsoElement, "isolationType", "isolationType");
			digester.addSetProperties(tabIsoElement, "value", "value");
			digester.addSetNext(tabIsoElement, "addIsolation");
			
			//     <isolation>
			String isolationElement = tableElement + PATH_SEPARATOR + "isolation";
			digester.addObjectCreate(isolationElement, DIsolation.class);
			digester.addSetProperties(isolationElement, "statistic", "statistic");
			digester.addSetProperties(isolationElement, "isolationType", "isolationType");
			digester.addSetProperties(isolationElement, "value", "value");
			digester.addSetNext(isolationElement, "addIsolation");
			
			//   <tab>
			String tabElement = tabsTopElement + PATH_SEPARATOR + "tab";
			// Top-level tab definitions; a tab with no name child is treated by getTab as a
			// reference to a lower-version or common definition.
			digester.addObjectCreate(tabElement, DTabConfiguration.class);
			digester.addSetProperties(tabElement, "id", "id");
			digester.addBeanPropertySetter(tabElement + PATH_SEPARATOR + "name");
			digester.addBeanPropertySetter(tabElement + PATH_SEPARATOR + "image");
			digester.addSetNext(tabElement, "addTab");
	
			//     <tables>
			String tablesElement = tabElement + PATH_SEPARATOR + "tables" + PATH_SEPARATOR + "table";
			digester.addObjectCreate(tablesElement, DDataTable.class);
			digester.addSetProperties(tablesElement, "id", "id");
			digester.addSetNext(tablesElement, "addTable");
	
			// Loads the file through the plugin bundle using the path found by findEntries.
			DElementsCollection elemConfig = (DElementsCollection) digester.parse(SQLFocusUIPlugin.getDefault().getBundle().getResource(entryPath));
	
			if (elemConfig != null) {
				// assign read values to the local tab/table configuration maps
				for (DTabConfiguration tab : elemConfig.getTabs()) {
					tabConfigurations.put(tab.getId(), tab);
				}
				for (DDataTableConfiguration table : elemConfig.getTables()) {
					tableConfigurations.put(table.getId(), table);
				}
				// A missing or empty serverVersion marks the common file; assigning the maps
				// replaces any common definitions read before.
				if (StringUtils.isEmpty(elemConfig.getServerVersion())) {
					commonTabConfigurations = tabConfigurations;
					commonTableConfigurations = tableConfigurations;
				} else {
					// A second file with the same serverVersion replaces the maps of the first one
					// for that version.
					tabsMap.put(new ServerVersion(elemConfig.getServerVersion()), tabConfigurations);
					tablesMap.put(new ServerVersion(elemConfig.getServerVersion()), tableConfigurations);
				}
			}
		} catch (SAXException saxException) {
			saxException.printStackTrace();
		} catch (IOException ioException) {
			ioException.printStackTrace();
		} catch (ParserConfigurationException parserException) {
			parserException.printStackTrace();
		}
	}
}
