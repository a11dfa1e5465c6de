/*
 * Stand-in for the ad SDK's ad listener (the ad service is not part of this project): the
 * callbacks that the ad wrappers implement.
 */
package com.burstly.lib.ui;

public interface IBurstlyAdListener extends IBurstlyRichMedia
{
    void adNetworkDismissFullScreen(String network);
    
    void adNetworkPresentFullScreen(String network);
    
    void adNetworkWasClicked(String network);
    
    void attemptingToLoad(String network);
    
    void didLoad(String network, boolean displayedAd);
    
    void didPrecacheAd(String network);
    
    void failedToDisplayAds();
    
    void failedToLoad(String network);
    
    void finishRequestToServer();
    
    void requestThrottled(int iIntervalInSeconds);
    
    void startRequestToServer();
}
