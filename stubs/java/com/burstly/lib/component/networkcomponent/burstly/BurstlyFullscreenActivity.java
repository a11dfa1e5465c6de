/*
 * Stand-in for the ad SDK's fullscreen ad activity (the ad service is not part of this project).
 * Its content is a plain placeholder, passed through the decorators added by name.
 */
package com.burstly.lib.component.networkcomponent.burstly;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

public class BurstlyFullscreenActivity extends Activity
{
    public interface IDecorator
    {
        View decorate(View contentView, Activity activity);
    }
    
    private static final Map<String, IDecorator> sDecorators = new LinkedHashMap<String, IDecorator>();
    
    public static synchronized void addDecorator(String name, IDecorator decorator)
    {
        sDecorators.put(name, decorator);
    }
    
    public static synchronized void removeDecorator(String name)
    {
        sDecorators.remove(name);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The placeholder ad.
        View content = new View(this);
        content.setBackgroundColor(Color.rgb(0x33, 0x66, 0xCC));
        content.setMinimumWidth(320);
        content.setMinimumHeight(480);
        
        synchronized (BurstlyFullscreenActivity.class)
        {
            for (IDecorator decorator : sDecorators.values())
            {
                content = decorator.decorate(content, this);
            }
        }
        setContentView(content);
    }
}
