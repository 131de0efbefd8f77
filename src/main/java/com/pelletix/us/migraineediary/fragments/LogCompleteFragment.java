/*
 * Confirmation screen shown after a log is completed. It sets the title, handles the back key and
 * shows a clickable image, loaded from an SVG raw resource, that leads to SavingsOfferFragment.
 * The image is set twice. onCreateView renders the SVG as a PictureDrawable, then onResume, which
 * runs after it, renders the same SVG into a bitmap through toBitmapDrawable and replaces it, so
 * adView must be bound before the first onResume.
 */
package com.pelletix.us.migraineediary.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.activities.HomeActivity;
import com.pelletix.us.migraineediary.reminder.AnalyticsApplication;

public class LogCompleteFragment extends Fragment {

	private ImageView adView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_log_complete, container, false);
		((HomeActivity) getActivity()).updateMenuItems(this);

		view.setFocusableInTouchMode(true);
		view.requestFocus();
		if (getActivity() != null) {
			getActivity().setTitle(getString(R.string.log_complted_title));
		}


		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// With the drawer closed, back pops the top back-stack entry and then
						// pushes MyMigraineFragment, consuming the key. With the drawer open it
						// closes the drawer but returns false, leaving the key unconsumed.
						if ((!((HomeActivity)getActivity()).isDrawerOpen())) {
							getFragmentManager().popBackStack();
							getActivity().getSupportFragmentManager().beginTransaction()
									.replace(R.id.fragmentMain, new MyMigraineFragment())
									.addToBackStack(null)
									.commit();
						}
						else{
							((HomeActivity)getActivity()).closeDrawer();
							return false;
						}
						return true;
					}
				}
				return false;
			}
		});

		adView = (ImageView)view.findViewById(R.id.ad_image_view);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the back stack before opening the offer screen, then sends the co-pay
                // analytics event.
                getFragmentManager().popBackStack();
                ((HomeActivity) getActivity()).replaceFragment(new SavingsOfferFragment());
                AnalyticsApplication.getInstance().sendEvent(getActivity().getResources().getString(R.string.co_pay_card_event_category),
                        getActivity().getResources().getString(R.string.co_pay_card_event_action),
                        getActivity().getResources().getString(R.string.co_pay_card_event_label));

            }
        });
		// The software layer lets the PictureDrawable draw, since Picture playback is not
		// supported on hardware-accelerated canvases on older Android releases.
		adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        try {
			com.caverock.androidsvg.SVG svg = com.caverock.androidsvg.SVG.getFromResource(getActivity(), R.raw.ad_minimized);
			PictureDrawable drawable = new PictureDrawable(svg.renderToPicture());
            adView.setImageDrawable(drawable);
        } catch (com.caverock.androidsvg.SVGParseException e) {
            e.printStackTrace();
        }

		return view;
	}

	/**
	 * Draws the Picture onto a new ARGB_8888 bitmap of the picture's own width and height. Its
	 * bounds cover the whole canvas, so it is drawn at 1:1, and the bitmap is wrapped with the
	 * context's resources so its display density comes from them.
	 */
	private BitmapDrawable toBitmapDrawable(Context context, Picture picture) {
		Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		PictureDrawable drawable = new PictureDrawable(picture);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);

		return new BitmapDrawable(context.getResources(), bitmap);
	}

	@Override
	public void onResume() {
		super.onResume();
		adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        try {
			com.caverock.androidsvg.SVG svg = com.caverock.androidsvg.SVG.getFromResource(getActivity(), R.raw.ad_minimized);
			BitmapDrawable drawable = toBitmapDrawable(getActivity(), svg.renderToPicture());
			adView.setImageDrawable(drawable);
			// The image is made visible again and redrawn each time the fragment resumes.
			adView.setVisibility(View.VISIBLE);
			adView.invalidateDrawable(drawable);
        } catch (com.caverock.androidsvg.SVGParseException e) {
            e.printStackTrace();
        }
	}


}
