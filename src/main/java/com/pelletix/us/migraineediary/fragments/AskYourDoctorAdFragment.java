/*
 * Inflates the ad layout and renders the raw SVG resource into its ImageView as a PictureDrawable.
 * A tap replaces the host's content with SavingsOfferFragment. The click handler casts
 * getActivity(), so this fragment must be hosted by HomeActivity.
 */
package com.pelletix.us.migraineediary.fragments;

import android.graphics.drawable.PictureDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.activities.HomeActivity;

/**
 * Shown after the report e-mail: the ad image, which opens the savings offer.
 */
public class AskYourDoctorAdFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ask_your_doctor_ad, container, false);
		ImageView adView = (ImageView) view.findViewById(R.id.ad_image_view);
		adView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((HomeActivity) getActivity()).replaceFragment(new SavingsOfferFragment());
			}
		});
		// Picture-based drawables need a software layer.
		adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		try {
			// A parse failure is only printed, and the view is still returned without the SVG
			// drawable.
			SVG svg = SVG.getFromResource(getActivity(), R.raw.ad_minimized);
			adView.setImageDrawable(new PictureDrawable(svg.renderToPicture()));
		} catch (SVGParseException e) {
			e.printStackTrace();
		}
		return view;
	}
}
