package com.pelletix.us.migraineediary.fragments;

import android.support.v4.app.Fragment;

/**
 * Base for screens without action items: HomeActivity hides both menu items for it.
 */
public class NoMenuFragment extends Fragment {
}
