/*
 * Stand-in for the ad SDK's Jumptap rich media callbacks (the ad service is not part of this
 * project).
 */
package com.burstly.lib.component.networkcomponent.jumptap;

public interface IJTOrmmaCallback
{
    void onCollapse(String viewId);
    
    void onExpand(String viewId);
    
    void onHide(String viewId);
}
