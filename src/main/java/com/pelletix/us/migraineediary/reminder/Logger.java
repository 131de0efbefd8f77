package com.pelletix.us.migraineediary.reminder;

/**
 * Logging is disabled; these methods do nothing.
 */
public class Logger
{
    public static void logDebug(String logText)
    {
    }

    public static void logInfo(String logText)
    {
    }

    public static void logError(String logText)
    {
    }
}
