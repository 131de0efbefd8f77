package com.pelletix.us.migraineediary;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and its TabSpec run Android's own code under Robolectric. Robolectric's ShadowTabHost keeps
 * the tabs in a list of its own, puts each indicator into the TabHost instead of its tab bar, and finds the
 * tab bar only through an Activity, so a TabHost read before it is attached (TermsPrivacyFragment's
 * onCreateView) has no tab bar there, though it has one on Android. A host setting of every run under
 * Robolectric: {@code shadows=} in robolectric.properties names both.
 */
public final class AndroidTabHost {
    private AndroidTabHost() {
    }

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
