/*
 * Stand-in for the ad SDK's interface of the same name (the ad service is not part of this
 * project): only the member that the ad wrappers use.
 */
package com.burstly.lib.apptracking;

public interface IAppTrackingListener
{
    void getPubTargetingStringComplete(String sPubTarget);
}
