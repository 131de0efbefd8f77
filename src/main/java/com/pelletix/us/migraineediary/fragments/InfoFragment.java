/*
 * Shows the information menu as a list of strings from R.array.infolist_array and opens the
 * matching screen when a row is tapped. onItemClick maps list positions 0 to 6 to screens, so the
 * order of the string array must match the switch. The root view takes focus so its key listener
 * can turn the back key into navigation to MyMigraineFragment or into closing the drawer.
 */
package com.pelletix.us.migraineediary.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.activities.HomeActivity;
import com.pelletix.us.migraineediary.adapter.StringListAdapter;
import com.pelletix.us.migraineediary.reminder.AnalyticsApplication;
import com.pelletix.us.migraineediary.reminder.AppFlags;

import java.util.ArrayList;
import java.util.Arrays;

public class InfoFragment extends Fragment implements AdapterView.OnItemClickListener {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((HomeActivity)getActivity()).setBackPressHandled(true);
		Fragment vFragment = null;
		switch (position) {
            // Positions 0 to 3 go through HomeActivity.replaceFragment; positions 4 to 6 use this
            // class's replaceFragment, which adds the transaction to the back stack.
            case 0:
                ((HomeActivity)getActivity()).replaceFragment(new FaqFragment());
                break;
            case 1:
                ((HomeActivity)getActivity()).replaceFragment(new SavingsOfferFragment());
                break;
            case 2:
                ((HomeActivity)getActivity()).replaceFragment(new PlaylistsFragment());
                break;
            case 3:
                ((HomeActivity)getActivity()).replaceFragment(new StayConnectedFragment());
                break;
            case 4:
                // Only the terms row sends an analytics event before opening.
                AnalyticsApplication.getInstance().sendEvent(getActivity().getResources().getString(R.string.tc_event_action), getActivity().getResources().getString(R.string.tc_event_category),
                        getActivity().getResources().getString(R.string.tc_event_label));
                vFragment = new TermsPrivacyFragment();
                Bundle termsArgs = new Bundle();
                // The same TermsPrivacyFragment serves both rows; fromTermsConditions is true for
                // terms (4) and false for privacy (5).
                termsArgs.putBoolean("fromTermsConditions", true);
                vFragment.setArguments(termsArgs);
                replaceFragment(vFragment);
                break;
            case 5:
                vFragment = new TermsPrivacyFragment();
                Bundle privacyArgs = new Bundle();
                privacyArgs.putBoolean("fromTermsConditions", false);
                vFragment.setArguments(privacyArgs);
                replaceFragment(vFragment);
                break;
            case 6:
                vFragment = new AboutAppFragment();
                Bundle aboutArgs = new Bundle();
                // AboutAppFragment learns it was opened from this menu through the FromInfoAbout
                // flag.
                aboutArgs.putBoolean("FromInfoAbout", AppFlags.ENABLED);

                vFragment.setArguments(aboutArgs);
                replaceFragment(vFragment);
                break;
			}
	}

	/**
	 * Uses getFragmentManager, the manager that holds this fragment, and replaces the whole
	 * fragmentMain container.
	 */
	private void replaceFragment(Fragment fragment) {

		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.addToBackStack(null);
		transaction.replace(R.id.fragmentMain, fragment);
		transaction.commit();
	}

	private ListView listView;
	private void bindViews(View v) {
		this.listView = ((ListView)v.findViewById(R.id.info_listview));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_info, container, false);
		((HomeActivity)getActivity()).updateMenuItems(this);
		getActivity().setTitle(R.string.info);

		bindViews(v);

		((HomeActivity)getActivity()).syncNavIcons();
		this.listView.setOnItemClickListener(this);

		// Focus on the root view lets the key listener below receive the back key.
		v.setFocusableInTouchMode(true);
		v.requestFocus();

		ArrayList<String> items = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.infolist_array)));
		StringListAdapter adapter = new StringListAdapter(getActivity(), items);
		this.listView.setAdapter(adapter);

		v.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back on key-up is consumed: with the drawer closed it replaces this screen with
				// MyMigraineFragment, otherwise it closes the drawer. Every other event returns
				// false.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if ((!((HomeActivity)getActivity()).isDrawerOpen()))
							getActivity().getSupportFragmentManager().beginTransaction()
									.replace(R.id.fragmentMain, new MyMigraineFragment())
									.addToBackStack(null)
									.commit();
						else {
							((HomeActivity)getActivity()).closeDrawer();
						}
						return true;
					}
				}
				return false;
			}
		});


		return  v;
	}
}
