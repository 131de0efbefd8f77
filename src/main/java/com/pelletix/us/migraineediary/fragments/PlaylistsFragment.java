/*
 * Shows a playlists screen with one button that, after the user confirms in a two-choice dialog,
 * logs an analytics event and opens a web playlist page in whatever app handles the link.
 * onCreateView inflates the layout, sets the title and registers the fragment itself as the
 * button's click handler, so onClick picks its action by the clicked view's id.
 */
package com.pelletix.us.migraineediary.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.reminder.AnalyticsApplication;
import com.pelletix.us.migraineediary.reminder.DialogHelper;

public class PlaylistsFragment extends android.support.v4.app.Fragment implements View.OnClickListener {

	private Button spotifyButton;

	private void bindViews(View view) {
		spotifyButton = (Button) view.findViewById(R.id.btn_visit_spotify);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_migraine_ediary_playlists, container, false);
		getActivity().setTitle(R.string.title_migraine_ediary_playlist);

		bindViews(rootView);
		spotifyButton.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_visit_spotify:
			// The cancel choice only dismisses the dialog; nothing is logged or opened unless the
			// user picks OK, so leaving the app needs an explicit confirmation.
			DialogHelper.showChoice(getActivity(), null, getResources().getString(R.string.pfizer_leave_app), getResources()
					.getString(R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					// The event is sent before the intent starts, so it is recorded even when no
					// app can handle the link and startActivity throws ActivityNotFoundException.
					AnalyticsApplication.getInstance().sendEvent(getResources().getString(R.string.spotify_event_category),
							getResources().getString(R.string.spotify_event_action), getResources().getString(R.string.spotify_event_label));

					Uri uri = Uri.parse("https://play.spotify.com/user/example_user");
					Intent browseIntent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(browseIntent);
				}

			});

			break;
		}
	}
}
