/*
 * Supplies what its base class needs to reach the sign-in service: a start action, an interface
 * descriptor, a way to turn a binder into an interface object, and an Intent built from the stored
 * GoogleSignInOptions. The constructor settles those options once, and they are kept in field d.
 * d() uses them to build the Intent, and e() returns them unchanged.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.bd;

public final class f extends com.google.android.gms.common.internal.c {
    private final GoogleSignInOptions d;

    /**
     * A null signInOptions is replaced with the builder's default result. Any scopes in
     * clientSettings.e() are then added through a builder copied from those options, so the stored
     * options hold both.
     */
    public f(Context context, Looper looper, bd clientSettings, GoogleSignInOptions signInOptions, com.google.android.gms.common.api.f.b_2 connectedListener, com.google.android.gms.common.api.f.c connectionFailedListener) {
        super(context, looper, 91, clientSettings, connectedListener, connectionFailedListener);
        if (signInOptions == null) {
            signInOptions = new GoogleSignInOptions.a_2().c();
        }
        if (!clientSettings.e().isEmpty()) {
            GoogleSignInOptions.a_2 builder = new GoogleSignInOptions.a_2(signInOptions);
            for (Scope s : clientSettings.e()) {
                builder.a(s);
            }
            signInOptions = builder.c();
        }
        this.d = signInOptions;
    }

    @Override
    protected final IInterface a(IBinder service) {
        if (service == null) {
            return null;
        }
        // Returns the in-process object when the lookup yields an s; otherwise the binder is
        // wrapped in a new t.
        IInterface localInterface = service.queryLocalInterface("com.google.android.gms.auth.api.signin.internal.ISignInService");
        if (localInterface instanceof s) {
            return (s) localInterface;
        }
        return new t(service);
    }

    @Override
    protected final String i_() {
        return "com.google.android.gms.auth.api.signin.service.START";
    }

    @Override
    protected final String b() {
        return "com.google.android.gms.auth.api.signin.internal.ISignInService";
    }

    @Override
    public final boolean c() {
        return true;
    }

    @Override
    public final Intent d() {
        return g.a(t(), this.d);
    }

    public final GoogleSignInOptions e() {
        return this.d;
    }
}
