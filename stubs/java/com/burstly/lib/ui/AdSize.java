/*
 * Stand-in for the ad SDK's ad size (the ad service is not part of this project): only named by
 * the listener interface.
 */
package com.burstly.lib.ui;

public class AdSize
{
}
