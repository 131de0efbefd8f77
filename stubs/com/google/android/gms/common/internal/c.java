// Stand-in for Google Play services' GmsClient (obfuscated name c; play-services-base is not served
// here); just enough for com/google/android/gms/auth/api/signin/internal/f.java to compile.
package com.google.android.gms.common.internal;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public abstract class c {

    private final Context context;

    public c(Context context, Looper looper, int serviceId, bd clientSettings,
             com.google.android.gms.common.api.f.b_2 connectedListener,
             com.google.android.gms.common.api.f.c connectionFailedListener) {
        this.context = context;
    }

    /** createServiceInterface(IBinder) */
    protected abstract IInterface a(IBinder service);

    /** getStartServiceAction() */
    protected abstract String i_();

    /** getServiceDescriptor() */
    protected abstract String b();

    /** providesSignIn() */
    public abstract boolean c();

    /** getSignInIntent() */
    public abstract Intent d();

    /** getContext() */
    public final Context t() {
        return context;
    }
}
