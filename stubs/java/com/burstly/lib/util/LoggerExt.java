/*
 * Stand-in for the ad SDK's logger (the ad service is not part of this project): it keeps the
 * log level it is given.
 */
package com.burstly.lib.util;

public class LoggerExt
{
    private static final LoggerExt sInstance = new LoggerExt();
    
    private int m_logLevel;
    
    public static LoggerExt getInstance()
    {
        return sInstance;
    }
    
    public void setLogLevel(int level)
    {
        m_logLevel = level;
    }
    
    public int getLogLevel()
    {
        return m_logLevel;
    }
}
