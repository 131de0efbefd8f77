/*
 * Shows a single button that logs an analytics event and then opens the address held in the
 * stay_connected_url string resource with a view intent. bindViews registers the fragment itself
 * as the click handler, and onClick picks the action by view id.
 */
package com.pelletix.us.migraineediary.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.reminder.AnalyticsApplication;

public class StayConnectedFragment extends android.support.v4.app.Fragment implements View.OnClickListener {

	private void bindViews(View v) {
		Button btnConnect = (Button) v.findViewById(R.id.btn_stay_connected);
		btnConnect.setOnClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_stay_connected, container, false);
		getActivity().setTitle(R.string.title_stay_connected);

		bindViews(rootView);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_stay_connected:
			// Logging comes first, so the event is sent even if no app can open the address.
			AnalyticsApplication.getInstance().sendEvent(getResources().getString(R.string.stay_connected_event_category),
					getResources().getString(R.string.stay_connected_event_action),
					getResources().getString(R.string.stay_connected_event_label));
			Intent myIntent = new Intent(Intent.ACTION_VIEW);
			// The address is read from string resources, so it can differ per locale or build
			// without changing this code.
			myIntent.setData(Uri.parse(getString(R.string.stay_connected_url)));
			startActivity(myIntent);
			break;
		}
	}

}
