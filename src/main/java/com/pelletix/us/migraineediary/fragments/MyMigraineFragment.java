/*
 * Shows the migraine home screen with three buttons and routes each to its next screen. On
 * creation it clears the app's entries via setEntries(null), sets the title, and refreshes the
 * HomeActivity menu and navigation icons. It also takes focus so its key listener receives the
 * back key. A new-migraine tap opens PainDetailsFragment with the newFromMyMigrane flag set. The
 * calendar and past buttons both open HeadacheTabsFragment.
 */
package com.pelletix.us.migraineediary.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelletix.us.migraineediary.MigraineApp;
import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.activities.HomeActivity;

public class MyMigraineFragment extends Fragment implements OnClickListener {
	/**
	 * The fragment itself listens to all three buttons, and onClick tells them apart by view id.
	 */
	private void bindButtons(View v) {
		Button btNewMigraine = (Button) v.findViewById(R.id.new_migraine);
		Button btCalendar = (Button) v.findViewById(R.id.calendar_migraine);
		Button btPast = (Button) v.findViewById(R.id.past_migraine);
		btNewMigraine.setOnClickListener(this);
		btCalendar.setOnClickListener(this);
		btPast.setOnClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.fragment_my_migraine, container, false);
		MigraineApp app = (MigraineApp) getActivity().getApplication();
		app.setEntries(null);
		// Focus in touch mode lets the root view receive key events, which the back handler below
		// relies on.
		v.setFocusableInTouchMode(true);
		v.requestFocus();
		((HomeActivity) getActivity()).updateMenuItems(this);
		getActivity().setTitle(
				getResources().getString(R.string.title_migraine));
		((HomeActivity) getActivity()).syncNavIcons();
		bindButtons(v);
		v.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back closes the drawer if it is open, otherwise finishes the activity
				if (event.getAction() == KeyEvent.ACTION_UP
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					if (((HomeActivity) getActivity()).isDrawerOpen()) {
						((HomeActivity) getActivity()).closeDrawer();
						return true;
					}
					getActivity().finish();
				}
				// After finish, the event still returns false, so default back handling also sees
				// it.
				return false;
			}
		});
		return v;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.new_migraine:
			Bundle bnd = new Bundle();
			bnd.putBoolean("newFromMyMigrane", true);
			PainDetailsFragment fragment = new PainDetailsFragment();
			fragment.setArguments(bnd);
			((HomeActivity) getActivity()).replaceFragment(fragment);
			break;
		// Both ids fall through to the same tabs screen, committed without addToBackStack.
		case R.id.calendar_migraine:
		case R.id.past_migraine:
			HeadacheTabsFragment tabsFragment = new HeadacheTabsFragment();
			getActivity()
					.getSupportFragmentManager()
					.beginTransaction()
					.replace(com.pelletix.us.migraineediary.R.id.fragmentMain,
							tabsFragment).commit();
			break;
		}
	}
}
