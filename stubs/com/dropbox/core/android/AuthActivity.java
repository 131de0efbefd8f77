// Stand-in for the Dropbox Android SDK's AuthActivity (sign-in needs Dropbox's own site, which cannot be
// reached here): holds the result of the last sign-in and, when started, finishes at once.
package com.dropbox.core.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AuthActivity extends Activity {

    /** the last sign-in's token and user id, or null */
    public static Intent result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
