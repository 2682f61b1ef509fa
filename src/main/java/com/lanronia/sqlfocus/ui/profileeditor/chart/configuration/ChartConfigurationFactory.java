package com.lanronia.sqlfocus.ui.profileeditor.chart.configuration;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.sqlfocus.core.statistic.waitclasses.IWaitClassesConfiguration;
import com.lanronia.sqlfocus.core.statistic.waitclasses.WaitClassesConfigurationDigester;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory. Creates chart configurations.<br>
 * Configuration will be loaded only once per server type.
 */

public final class ChartConfigurationFactory
{
    /**
     * Created eagerly at class load, so the static map below is set once, before singleton() can
     * be called.
     */
    private final static ChartConfigurationFactory SINGLETON = new ChartConfigurationFactory();
    /**
     * Keyed by server type, then by server version; each server type is loaded once and then
     * reused.
     */
    private static HashMap<EnumServerType, Map<ServerVersion, IWaitClassesConfiguration>> chartConfigs;

    private ChartConfigurationFactory()
    {
        chartConfigs = new HashMap<EnumServerType,Map<ServerVersion,IWaitClassesConfiguration>>();
    }

    /**
     * Return the singleton class instance.
     * 
     * @return the singleton class instance
     */
    public static ChartConfigurationFactory singleton()
    {
        return SINGLETON;
    }

    /**
     * Returns the configuration for the given server version, falling back
     * to a configuration of a lower version when there is no exact match.
     * 
     * @param serverType
     * @param serverVersion
     * @return the configuration, or null if none applies
     */
    public IWaitClassesConfiguration getConfiguration( final EnumServerType serverType, final ServerVersion serverVersion )
    {
        Map<ServerVersion, IWaitClassesConfiguration> configs = chartConfigs.get( serverType );

        // The configuration for a server type is loaded on its first request and cached for later
        // calls.
        if( configs == null )
        {
            final WaitClassesConfigurationDigester digester = new WaitClassesConfigurationDigester();
            configs = digester.loadWaitClassesConfiguration( serverType );
            chartConfigs.put( serverType, configs );
        }
        
        IWaitClassesConfiguration config = configs.get( serverVersion );
        
        if( config == null )
        {
            ServerVersion version = null;
            // Keeps the last key, in the map's iteration order, that compares below the requested
            // version. With keys in ascending order this is the nearest lower one: 9 and 10
            // stored, 11 requested gives 10. If no key is lower, null is returned.
            for( final ServerVersion sv : configs.keySet() )
            {
                if( sv.compareTo( serverVersion ) < 0 ) version = sv;
            }
            
            if( version != null )
            {
                config = configs.get( version );
            }
            
            return config;
        }
        
        return config;
    }
}
