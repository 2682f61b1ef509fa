package com.lanronia.sqlfocus.ui.actions;

import com.lanronia.sqlfocus.core.datamodeling.IValuedData;

/**
 * Object representing data use to perform a action on a data of the profile tabs
 * 
 */
public class ProfilingDataInfo {

	private final String sessionId;
	/**
	 * Stored and returned as given, without copying, so every holder shares the same array.
	 */
	private final IValuedData[] valuedData;
    /**
     * KillSessionAction reads this as a ServerMode; values of other types are ignored there.
     */
    private final Object param;

    /**
     * Constructor
     * 
     * @param sessionId
     *            the session id
     * @param valuedData
     *            the data in profiling tabs
     * @param param
     *            an additional parameter
     */
    public ProfilingDataInfo(String sessionId, IValuedData[] valuedData, Object param) {
        this.sessionId = sessionId;
        this.valuedData = valuedData;
        this.param = param;
    }
    
	/**
	 * Return the sessionId.
	 * @return the sessionId.
	 */
	public String getSessionId() {
		return sessionId;
	}

    /**
     * Return the valuedData.
     * 
     * @return the valuedData.
     */
    public IValuedData[] getValuedData() {
        return valuedData;
    }

    /**
     * Return the param.
     *
     * @return the param.
     */
    public Object getParam() {
        return param;
    }
    
    
}
