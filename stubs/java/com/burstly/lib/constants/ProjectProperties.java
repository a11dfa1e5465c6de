/*
 * Stand-in for the ad SDK's properties (the ad service is not part of this project): there are
 * none to set up.
 */
package com.burstly.lib.constants;

import android.content.Context;

public class ProjectProperties
{
    public static void initProperties(Context context)
    {
    }
}
