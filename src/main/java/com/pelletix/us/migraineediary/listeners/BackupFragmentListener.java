package com.pelletix.us.migraineediary.listeners;

/**
 * Marks the screen that starts the Dropbox backup and restore tasks.
 */
public interface BackupFragmentListener {
}
