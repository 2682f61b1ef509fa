/*
 * Defines a fixed set of image identifiers, each a ValuedEnum instance pairing a name string with
 * an int value taken from the matching _VALUE constant. Callers can switch on the int constants or
 * pass the instances around. Either form can be resolved back to an instance through the two
 * getEnum overloads, which hand back the NOTFOUND sentinel instead of null when nothing matches.
 * The static helpers expose the whole set as a map, a list or an iterator by delegating to
 * ValuedEnum with this class as the key, so every lookup and listing goes through the superclass
 * rather than through state held here.
 */
package com.lanronia.sqlfocus.ui.icons;

import com.lanronia.common.datasource.commons.support.ValuedEnum;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ETSharedImageEnum extends ValuedEnum {
    /**
     * Fixed serial version, so serialized instances can still be read after constants are added or
     * reordered; changing this number makes Java serialization reject data written with the old
     * one.
     */
    private static final long serialVersionUID = -7129650521543709117L;
    
    /**
     * Int codes that work as switch case labels because they are compile-time constants; each
     * instance below takes its value from one of them. The codes are not contiguous (214 and 227,
     * for example, are skipped). A new code should not repeat an existing one, so that
     * getEnum(int) can map each value to a single instance.
     */
    public static final int RENAME_DATASOURCE_GROUP_VALUE = 9;
    public static final int CLUSTER_VALUE = 33;
    public static final int CODE_VALUE = 34;
    public static final int DATASOURCE_CONNECTED_VALUE = 42;
    public static final int DATASOURCE_NOT_CONNECTED_VALUE = 43;
    public static final int INSERT_VALUE = 104;
    public static final int SELECT_VALUE = 112;
    public static final int DELETE_VALUE = 113;
    public static final int UPDATE_VALUE = 119;
    public static final int OAR_FILE_VALUE = 149;
    public static final int EXPLAIN_PLAN_VALUE = 154;
    public static final int TUNINGJOB_EDITOR_VALUE = 186;
	public static final int PROFILE_WIZ_VALUE =  201;
	public static final int PROFILE_EDITOR_VALUE = 202;
    public static final int NEW_PROFILE_EDITOR_VALUE = 203;
	public static final int ZOOM_IN_VALUE  =  204;
	public static final int ZOOM_OUT_VALUE =  205;
	/**
	 * Values 206 to 209 exist only as int constants; no instance below is built from them, so code
	 * using them works with the numbers directly.
	 */
	public static final int FORWARD_ENABLED_VALUE  =  206;
	public static final int FORWARD_DISABLED_VALUE =  207;
	public static final int BACK_ENABLED_VALUE     =  208;
	public static final int BACK_DISABLED_VALUE    =  209;
	public static final int FOCUS_PERSPECTIVE_VALUE    =  210;
	public static final int PREDICATE_VALUE = 211;
	public static final int REMAINDER_VALUE = 212;
	public static final int APPLY_FILTERS_VALUE = 213;
	public static final int SQL_VALUE  = 215;
	public static final int CPU_VALUE  = 216;
	public static final int IO_VALUE   = 217;
	public static final int BUFFER_VALUE = 218;
	public static final int LOCK_VALUE   = 219;
	public static final int MEMORY_VALUE = 220;
	public static final int NETWORK_VALUE = 221;
	public static final int OTHER_WAIT_VALUE = 222;
	public static final int STATISTICS_VALUE = 223;
	public static final int COMMIT_VALUE = 224;
	public static final int CONFIGURATION_VALUE = 225;
	public static final int USER_IO_VALUE  = 226;
	public static final int APPLICATION_VALUE  = 228;
	public static final int CURSOR1_VALUE  = 229;
	public static final int EXECUTION_VALUE = 230;
	public static final int OPERATION_VALUE = 231;
	public static final int TRANSACTION1_VALUE = 232;
	public static final int CONNECTIVITY_VALUE = 233;
	public static final int OTHER_VALUE = 234;
	public static final int ACTIVITY_VALUE   = 235;
	public static final int EMPTY_SELECT_VALUE = 236;
	public static final int EMPTY_DELETE_VALUE = 237;
	public static final int PROFILE_BUTTON_VALUE = 238;
	public static final int STOP_VALUE = 239;
	public static final int EMPTY_UPDATE_VALUE = 240;
	public static final int REFRESH_GREEN_VALUE = 241;
	public static final int COMPARE_STATEMENTS_VALUE = 242;
	public static final int EMPTY_INSERT_VALUE = 243;
	public static final int PROCEDURE_VALUE = 244;
	public static final int TRACE_SESSION_VALUE = 245;
	public static final int KILL_SESSION_VALUE = 246;
	public static final int BIND_VAR_VALUE = 247;
	public static final int COPY_VALUE = 248;
	public static final int BLOCK_VALUE = 249;
    
    /**
     * The instances are created in declaration order during class initialization. Each passes its
     * own field name as the name string, except APPLY_FILTERS and NOTFOUND.
     */
    public static final ETSharedImageEnum CLUSTER = new ETSharedImageEnum("CLUSTER", CLUSTER_VALUE); //$NON-NLS-1$
    public static final ETSharedImageEnum INSERT = new ETSharedImageEnum("INSERT", INSERT_VALUE); //$NON-NLS-1$
    public static final ETSharedImageEnum SELECT = new ETSharedImageEnum("SELECT", SELECT_VALUE); //$NON-NLS-1$
    public static final ETSharedImageEnum DELETE = new ETSharedImageEnum("DELETE", DELETE_VALUE); //$NON-NLS-1$
    public static final ETSharedImageEnum UPDATE = new ETSharedImageEnum("UPDATE", UPDATE_VALUE); //$NON-NLS-1$
    public static final ETSharedImageEnum CODE = new ETSharedImageEnum("CODE", CODE_VALUE); //$NON-NLS-1$
    public static final ETSharedImageEnum DATASOURCE_CONNECTED = new ETSharedImageEnum("DATASOURCE_CONNECTED", DATASOURCE_CONNECTED_VALUE); //$NON-NLS-1$
    public static final ETSharedImageEnum DATASOURCE_NOT_CONNECTED = new ETSharedImageEnum("DATASOURCE_NOT_CONNECTED", DATASOURCE_NOT_CONNECTED_VALUE); //$NON-NLS-1$
    public static final ETSharedImageEnum RENAME_DATASOURCE_GROUP = new ETSharedImageEnum("RENAME_DATASOURCE_GROUP", RENAME_DATASOURCE_GROUP_VALUE); //$NON-NLS-1$

    /**
     * Sentinel that both getEnum overloads return when the ValuedEnum lookup yields null, so
     * callers compare against NOTFOUND instead of testing for null. Its value, Integer.MAX_VALUE,
     * lies far above the largest real code here (249), and its name "_NOT_FOUND" differs from
     * every other name in the class. Looking up either of them returns NOTFOUND whether or not
     * ValuedEnum itself finds it.
     */
    public static final ETSharedImageEnum NOTFOUND = new ETSharedImageEnum("_NOT_FOUND", Integer.MAX_VALUE); //$NON-NLS-1$
    
    public static final ETSharedImageEnum OAR_FILE = new ETSharedImageEnum("OAR_FILE", OAR_FILE_VALUE); //$NON-NLS-1$
    
    public static final ETSharedImageEnum EXPLAIN_PLAN = new ETSharedImageEnum("EXPLAIN_PLAN", EXPLAIN_PLAN_VALUE); //$NON-NLS-1$
    public static final ETSharedImageEnum TUNINGJOB_EDITOR = new ETSharedImageEnum("TUNINGJOB_EDITOR", TUNINGJOB_EDITOR_VALUE); //$NON-NLS-1$

	public static final ETSharedImageEnum PROFILE_WIZ =  new ETSharedImageEnum("PROFILE_WIZ", PROFILE_WIZ_VALUE);  //$NON-NLS-1$ 
	public static final ETSharedImageEnum PROFILE_EDITOR =  new ETSharedImageEnum("PROFILE_EDITOR", PROFILE_EDITOR_VALUE);  //$NON-NLS-1$
    public static final ETSharedImageEnum NEW_PROFILE_EDITOR =  new ETSharedImageEnum("NEW_PROFILE_EDITOR", NEW_PROFILE_EDITOR_VALUE);  //$NON-NLS-1$
	public static final ETSharedImageEnum ZOOM_IN =  new ETSharedImageEnum("ZOOM_IN", ZOOM_IN_VALUE);  //$NON-NLS-1$
	public static final ETSharedImageEnum ZOOM_OUT =  new ETSharedImageEnum("ZOOM_OUT", ZOOM_OUT_VALUE);  //$NON-NLS-1$

	public static final ETSharedImageEnum SQL =  new ETSharedImageEnum("SQL", SQL_VALUE);  //$NON-NLS-1$
	public static final ETSharedImageEnum CPU =  new ETSharedImageEnum("CPU", CPU_VALUE);  //$NON-NLS-1$
	public static final ETSharedImageEnum IO =  new ETSharedImageEnum("IO", IO_VALUE);  //$NON-NLS-1$
	public static final ETSharedImageEnum BUFFER =  new ETSharedImageEnum("BUFFER", BUFFER_VALUE);  //$NON-NLS-1$
	public static final ETSharedImageEnum LOCK =  new ETSharedImageEnum("LOCK", LOCK_VALUE);  //$NON-NLS-1$
	public static final ETSharedImageEnum MEMORY =  new ETSharedImageEnum("MEMORY", MEMORY_VALUE);  //$NON-NLS-1$
	public static final ETSharedImageEnum NETWORK =  new ETSharedImageEnum("NETWORK", NETWORK_VALUE);  //$NON-NLS-1$
	public static final ETSharedImageEnum OTHER_WAIT =  new ETSharedImageEnum("OTHER_WAIT", OTHER_WAIT_VALUE);  //$NON-NLS-1$
	public static final ETSharedImageEnum STATISTICS =  new ETSharedImageEnum("STATISTICS", STATISTICS_VALUE);  //$NON-NLS-1$
	
	public static final ETSharedImageEnum PREDICATE = new ETSharedImageEnum("PREDICATE", PREDICATE_VALUE);   //$NON-NLS-1$
	public static final ETSharedImageEnum REMAINDER =  new ETSharedImageEnum("REMAINDER", REMAINDER_VALUE);   //$NON-NLS-1$
    public static final ETSharedImageEnum FOCUS_PERSPECTIVE =  new ETSharedImageEnum("FOCUS_PERSPECTIVE", FOCUS_PERSPECTIVE_VALUE);   //$NON-NLS-1$
    /**
     * The name handed to the constructor here is "FILTERS", not the field name, so a lookup by
     * name for this image has to use "FILTERS".
     */
    public static final ETSharedImageEnum APPLY_FILTERS =  new ETSharedImageEnum("FILTERS", APPLY_FILTERS_VALUE);   //$NON-NLS-1$
    
	public static final ETSharedImageEnum COMMIT =  new ETSharedImageEnum("COMMIT", COMMIT_VALUE);   //$NON-NLS-1$
	public static final ETSharedImageEnum CONFIGURATION =  new ETSharedImageEnum("CONFIGURATION", CONFIGURATION_VALUE);   //$NON-NLS-1$
	public static final ETSharedImageEnum USER_IO =  new ETSharedImageEnum("USER_IO", USER_IO_VALUE);   //$NON-NLS-1$
	public static final ETSharedImageEnum APPLICATION =  new ETSharedImageEnum("APPLICATION", APPLICATION_VALUE);   //$NON-NLS-1$
	public static final ETSharedImageEnum CURSOR1 =  new ETSharedImageEnum("CURSOR1", CURSOR1_VALUE);   //$NON-NLS-1$
	public static final ETSharedImageEnum ACTIVITY =  new ETSharedImageEnum("ACTIVITY", ACTIVITY_VALUE);   //$NON-NLS-1$
	public static final ETSharedImageEnum EXECUTION =  new ETSharedImageEnum("EXECUTION", EXECUTION_VALUE);   //$NON-NLS-1$
	public static final ETSharedImageEnum OPERATION =  new ETSharedImageEnum("OPERATION", OPERATION_VALUE);   //$NON-NLS-1$
	public static final ETSharedImageEnum TRANSACTION1 =  new ETSharedImageEnum("TRANSACTION1", TRANSACTION1_VALUE);   //$NON-NLS-1$
	public static final ETSharedImageEnum CONNECTIVITY =  new ETSharedImageEnum("CONNECTIVITY", CONNECTIVITY_VALUE);   //$NON-NLS-1$
	public static final ETSharedImageEnum OTHER =  new ETSharedImageEnum("OTHER", OTHER_VALUE);   //$NON-NLS-1$
	public static final ETSharedImageEnum EMPTY_SELECT =  new ETSharedImageEnum("EMPTY_SELECT", EMPTY_SELECT_VALUE);   //$NON-NLS-1$
	public static final ETSharedImageEnum EMPTY_DELETE =  new ETSharedImageEnum("EMPTY_DELETE", EMPTY_DELETE_VALUE);   //$NON-NLS-1$
	public static final ETSharedImageEnum EMPTY_UPDATE =  new ETSharedImageEnum("EMPTY_UPDATE", EMPTY_UPDATE_VALUE);   //$NON-NLS-1$
	public static final ETSharedImageEnum PROFILE_BUTTON =  new ETSharedImageEnum("PROFILE_BUTTON", PROFILE_BUTTON_VALUE);   //$NON-NLS-1$
	public static final ETSharedImageEnum STOP =  new ETSharedImageEnum("STOP", STOP_VALUE);   //$NON-NLS-1$
	public static final ETSharedImageEnum REFRESH_GREEN =  new ETSharedImageEnum("REFRESH_GREEN", REFRESH_GREEN_VALUE);   //$NON-NLS-1$
	public static final ETSharedImageEnum COMPARE_STATEMENTS =  new ETSharedImageEnum("COMPARE_STATEMENTS", COMPARE_STATEMENTS_VALUE);   //$NON-NLS-1$
	public static final ETSharedImageEnum EMPTY_INSERT =  new ETSharedImageEnum("EMPTY_INSERT", EMPTY_INSERT_VALUE);   //$NON-NLS-1$
	public static final ETSharedImageEnum PROCEDURE =  new ETSharedImageEnum("PROCEDURE", PROCEDURE_VALUE);   //$NON-NLS-1$
	public static final ETSharedImageEnum TRACE_SESSION =  new ETSharedImageEnum("TRACE_SESSION", TRACE_SESSION_VALUE);   //$NON-NLS-1$
	public static final ETSharedImageEnum KILL_SESSION =  new ETSharedImageEnum("KILL_SESSION", KILL_SESSION_VALUE);   //$NON-NLS-1$
	public static final ETSharedImageEnum BIND_VAR =  new ETSharedImageEnum("BIND_VAR", BIND_VAR_VALUE);   //$NON-NLS-1$
	public static final ETSharedImageEnum COPY =  new ETSharedImageEnum("COPY", COPY_VALUE);   //$NON-NLS-1$
	public static final ETSharedImageEnum BLOCK =  new ETSharedImageEnum("BLOCK", BLOCK_VALUE);   //$NON-NLS-1$

    
    /**
     * Constructor
     * 
     * @param name The name of the enum
     * @param value The value of the enum
     */
    public ETSharedImageEnum(String name, int value) {
        // Name and value are stored entirely by ValuedEnum; this class adds no instance fields of
        // its own.
        super(name, value);
    }

    /**
     * Returns the ETSharedImageEnum object that has the identifier imageName
     * 
     * @param imageName
     * @return Instance of ETSharedImageEnum
     */
    public static ETSharedImageEnum getEnum(String imageName) {
        // Runs the ValuedEnum name lookup for this class. If that lookup is non-null, it runs a
        // second time and the second result is cast and returned; otherwise NOTFOUND is returned.
        // For example, getEnum("SELECT") gives SELECT, while a name no instance carries gives
        // NOTFOUND rather than null.
        return (ETSharedImageEnum) (ValuedEnum.getEnum(ETSharedImageEnum.class, imageName) != null? ValuedEnum.getEnum(ETSharedImageEnum.class,imageName):NOTFOUND);
    }

    /**
     * Returns the ETSharedImageEnum object that has the value imageValue
     * 
     * @param imageValue
     * @return Instance of ETSharedImageEnum
     */
    public static ETSharedImageEnum getEnum(int imageValue) {
        // Same pattern keyed by int value: a non-null lookup is repeated and cast, and a null
        // lookup gives NOTFOUND. For example, getEnum(SELECT_VALUE), that is 112, yields SELECT,
        // while a value no instance carries yields NOTFOUND.
        return (ETSharedImageEnum)(ValuedEnum.getEnum(ETSharedImageEnum.class,imageValue)!=null?ValuedEnum.getEnum(ETSharedImageEnum.class,imageValue):NOTFOUND);
    }
    

    /**
     * Returns a map of all ETSharedImageEnum objects.
     * 
     * @return A Map of the enums.
     */
    public static Map getEnumMap() {
        // Delegates to ValuedEnum with this class as the key, so only this enum class's instances
        // are covered. The map is a raw type, so callers must cast its values to
        // ETSharedImageEnum.
        return ValuedEnum.getEnumMap(ETSharedImageEnum.class);
    }

    /**
     * Returns a List of all ETSharedImageEnum objects.
     * 
     * @return A list of the enums.
     */
    public static List getEnumList() {
        // Same delegation as getEnumMap, returned as a raw List; elements need a cast to
        // ETSharedImageEnum.
        return ValuedEnum.getEnumList(ETSharedImageEnum.class);
    }

    /**
     * Iterate over ETSharedImageEnum objects.
     * 
     * @return An iterator object for the enum.
     */
    public static Iterator iterator() {
        // Raw Iterator over the same instances ValuedEnum holds for this class; each element must
        // be cast before use.
        return ValuedEnum.iterator(ETSharedImageEnum.class);
    }
}
