/*
 * Stand-in for the ad SDK's Jumptap adaptor (the ad service is not part of this project): it
 * keeps the listeners by view id, for the network to call.
 */
package com.burstly.lib.component.networkcomponent.jumptap;

import java.util.HashMap;
import java.util.Map;

public class JumptapAdaptor
{
    private static final Map<String, IJTOrmmaCallback> sListeners = new HashMap<String, IJTOrmmaCallback>();
    
    public static synchronized void addJTOrmmaListener(String viewId, IJTOrmmaCallback listener)
    {
        sListeners.put(viewId, listener);
    }
    
    public static synchronized IJTOrmmaCallback getJTOrmmaListener(String viewId)
    {
        return sListeners.get(viewId);
    }
}
