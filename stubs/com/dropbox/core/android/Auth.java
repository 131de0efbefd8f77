// Stand-in for the Dropbox Android SDK's Auth (sign-in needs Dropbox's own site, which cannot be reached
// here): starting a sign-in issues a token of the local folder service
// (com.dropbox.core.v2.DbxRawClientV2) at once, as if the user had signed in, with the user name of this
// machine as the account's id.
package com.dropbox.core.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dropbox.core.v2.DbxRawClientV2;

public class Auth {

    public static void startOAuth2Authentication(Context context, String appKey) {
        AuthActivity.result = new Intent()
                .putExtra("ACCESS_TOKEN", DbxRawClientV2.newToken())
                .putExtra("UID", System.getProperty("user.name"));
        Intent intent = new Intent(context, AuthActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static String getOAuth2Token() {
        Intent result = AuthActivity.result;
        return result == null ? null : result.getStringExtra("ACCESS_TOKEN");
    }

    public static String getUid() {
        Intent result = AuthActivity.result;
        return result == null ? null : result.getStringExtra("UID");
    }
}
