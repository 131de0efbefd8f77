// Stand-in for Google Sign-In's GoogleSignInOptions (play-services-auth is not served here); just enough
// for com/google/android/gms/auth/api/signin/internal/f.java to compile: the options are their scopes.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.HashSet;
import java.util.Set;

public class GoogleSignInOptions {

    private final Set<Scope> scopes;

    private GoogleSignInOptions(Set<Scope> scopes) {
        this.scopes = scopes;
    }

    /** Builder */
    public static final class a_2 {

        private final Set<Scope> scopes = new HashSet<>();

        public a_2() {
        }

        public a_2(GoogleSignInOptions options) {
            scopes.addAll(options.scopes);
        }

        /** requestScopes(Scope) */
        public a_2 a(Scope scope) {
            scopes.add(scope);
            return this;
        }

        /** build() */
        public GoogleSignInOptions c() {
            return new GoogleSignInOptions(new HashSet<>(scopes));
        }
    }
}
