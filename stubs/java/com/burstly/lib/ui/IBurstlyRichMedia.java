/*
 * Stand-in for the ad SDK's rich media callbacks (the ad service is not part of this project).
 */
package com.burstly.lib.ui;

public interface IBurstlyRichMedia
{
    void onCollapse();
    
    void onExpand(boolean aFullScreenMode);
    
    void onHide();
    
    void onShow();
    
    void viewDidChangeSize(AdSize oldSize, AdSize newSize);
}
