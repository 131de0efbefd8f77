/*
 * Single-method callback: onFinished takes no arguments and returns nothing.
 */
package com.pelletix.us.migraineediary.fragments;

public interface CompletionCallback {

	void onFinished();

}
