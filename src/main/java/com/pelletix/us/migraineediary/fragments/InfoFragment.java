package com.pelletix.us.migraineediary.fragments;

import android.os.Bundle;
import android.support.v4.app.g;
import android.support.v4.app.r;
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

/**
 * Info menu. Each list position opens a fixed screen, so the order of R.array.infolist_array must
 * match the switch below.
 */
public class InfoFragment extends g implements AdapterView.OnItemClickListener {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((HomeActivity)o()).setBackPressHandled(true);
		g vFragment = null;
		// Positions above 6 match no case and do nothing.
		switch (position) {
            case 0:
                ((HomeActivity)o()).replaceFragment(new FaqFragment());
                break;
            case 1:
                ((HomeActivity)o()).replaceFragment(new SavingsOfferFragment());
                break;
            case 2:
                ((HomeActivity)o()).replaceFragment(new PlaylistsFragment());
                break;
            case 3:
                ((HomeActivity)o()).replaceFragment(new StayConnectedFragment());
                break;
            case 4:
                // Positions 4 and 5 open the same fragment. Only the "fromTermsConditions" flag
                // differs, and only position 4 sends an analytics event.
                AnalyticsApplication.getInstance().sendEvent(o().getResources().getString(R.string.tc_event_action), o().getResources().getString(R.string.tc_event_category),
                        o().getResources().getString(R.string.tc_event_label));
                vFragment = new TermsPrivacyFragment();
                Bundle bundle5 = new Bundle();
                bundle5.putBoolean("fromTermsConditions", true);
                vFragment.g(bundle5);
                replaceFragment(vFragment);
                break;
            case 5:
                vFragment = new TermsPrivacyFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("fromTermsConditions", false);
                vFragment.g(bundle);
                replaceFragment(vFragment);
                break;
            case 6:
                vFragment = new AboutAppFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putBoolean("FromInfoAbout", AppFlags.ENABLED);

                vFragment.g(bundle1);
                replaceFragment(vFragment);
                break;
			}
	}

	/**
	 * Adds the replacement to the back stack. Positions 0 to 3 use HomeActivity's replaceFragment
	 * instead of this helper.
	 */
	private void replaceFragment(g fragment) {

		r transaction = q().a();
		transaction.a((String) null);
		transaction.b(R.id.fragmentMain, fragment);
		transaction.c();
	}

	private ListView listView;
	private void bindViews(View v) {
		this.listView = ((ListView)v.findViewById(R.id.info_listview));
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_info, container, false);
		((HomeActivity)o()).updateMenuItems(this);
		o().setTitle(R.string.info);

		bindViews(v);

		((HomeActivity)o()).syncNavIcons();
		this.listView.setOnItemClickListener(this);

		v.setFocusableInTouchMode(true);
		v.requestFocus();

		ArrayList<String> items = new ArrayList<>(Arrays.asList(p().getStringArray(R.array.infolist_array)));
		StringListAdapter adapter = new StringListAdapter(o(), items);
		this.listView.setAdapter(adapter);

		// On back key-up with the drawer closed, opens MyMigraineFragment on the back stack; with
		// the drawer open, only closes it. Back is consumed in both cases.
		v.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if ((!((HomeActivity)o()).isDrawerOpen()))
							o().f().a()
									.b(R.id.fragmentMain, new MyMigraineFragment())
									.a((String) null)
									.c();
						else {
							((HomeActivity)o()).closeDrawer();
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
