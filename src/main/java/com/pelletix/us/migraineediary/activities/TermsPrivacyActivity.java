/*
 * Shows the terms and the privacy policy in two action bar tabs, with agree and disagree buttons
 * below. Each tab selection swaps a new fragment into the content area. Agree opens a dialog whose
 * continue button starts the personal information screen; disagree opens a dialog whose OK button
 * only dismisses it. When launched with "FromInfoFragment" or "FromInfoPrivacy" set, the screen is
 * read-only: both buttons and the divider are hidden, and the matching tab is selected.
 */
package com.pelletix.us.migraineediary.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.fragments.PrivacyPolicyFragment;
import com.pelletix.us.migraineediary.fragments.TermsFragment;

public class TermsPrivacyActivity extends FragmentActivity implements
        View.OnClickListener {

    /**
     * Both flags are set from intent extras in onCreate and stay false when an extra is missing.
     */
    private boolean fromInfoFragment ;
    private boolean fromInfoPrivacy ;
    /**
     * Each dialog is built lazily and reset to null in its button handler, so the next tap builds
     * a fresh one.
     */
    private AlertDialog disagreeDialog = null;
    private AlertDialog agreeDialog = null;

    private void showDisagreeDialog() {
        // A call made while the dialog is showing returns early, so a double tap does not show it
        // twice. A dialog closed any other way keeps the field set and is reused.
        if (disagreeDialog == null) {
            disagreeDialog = new AlertDialog.Builder(this).create();
            disagreeDialog.setMessage(getResources().getString(
                    R.string.alert_agreement_terms));
            disagreeDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                    getResources().getString(R.string.btn_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            disagreeDialog = null;
                        }
                    });
        } else if (disagreeDialog.isShowing())
            return;

        disagreeDialog.show();
    }

    private void showAgreeDialog() {
        if (agreeDialog == null) {
            agreeDialog = new AlertDialog.Builder(this).create();
            agreeDialog.setMessage(getResources().getString(R.string.agree_terms));
            agreeDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                    getResources().getString(R.string.btn_continue),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(
                                    TermsPrivacyActivity.this,
                                    PersonalInformationActivity.class);
                            // The next screen starts without finishing this one, so back returns
                            // here.
                            startActivity(intent);
                            agreeDialog = null;
                        }
                    });
        } else if (agreeDialog.isShowing())
            return;

        agreeDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons register this listener.
        if (v.getId() == R.id.btn_agree) {
            showAgreeDialog();
        } else if (v.getId() == R.id.btn_disagree) {
            showDisagreeDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_privacy);

        if(getActionBar() != null)
            getActionBar().setDisplayShowHomeEnabled(false);

        Button agreeBtn = (Button) findViewById(R.id.btn_agree);
        agreeBtn.setOnClickListener(this);
        Button disagreeBtn = (Button) findViewById(R.id.btn_disagree);
        disagreeBtn.setOnClickListener(this);

        View view=findViewById(R.id.line2);


        Intent infoFragment=getIntent();
        // getBoolean gives false when the key is absent, so extras that hold neither key leave
        // both flags false.
        if(infoFragment!=null&&getIntent().getExtras()!=null){
            fromInfoFragment=getIntent().getExtras().getBoolean("FromInfoFragment");
        }

        Intent infoPrivacy=getIntent();
        if(infoPrivacy!=null && getIntent().getExtras()!=null){
            fromInfoPrivacy=getIntent().getExtras().getBoolean("FromInfoPrivacy");
        }

        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        ActionBar.TabListener tabListener = new ActionBar.TabListener() {
            @Override
            public void onTabSelected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
                // Position 0 is the terms tab and any other position is the privacy tab. A new
                // fragment is made on each selection, so state is not kept across tab switches.
                Fragment fragment = null;
                if (tab.getPosition() == 0)
                    fragment = new TermsFragment();
                else
                    fragment = new PrivacyPolicyFragment();

                // The support fragment manager is used because the fragments are support
                // fragments; the ft parameter goes unused.
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, fragment)
                        .commit();
            }

            @Override
            public void onTabUnselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
            }

            @Override
            public void onTabReselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {

            }
        };

        // The array needs at least two entries, terms first and then privacy, to match the
        // positions tested in onTabSelected.
        String[] titles = getResources().getStringArray(R.array.tabs_terms_privacy);

        ActionBar.Tab termsTab = actionBar.newTab().setText(
                titles[0]).setTabListener(tabListener);
        ActionBar.Tab privacyTab = actionBar.newTab().setText(titles[1])
                .setTabListener(tabListener);
        // Adding the first tab selects it, which fires onTabSelected and shows the terms fragment
        // by default.
        actionBar.addTab(termsTab);
        actionBar.addTab(privacyTab);

        if(fromInfoFragment){
            agreeBtn.setVisibility(View.INVISIBLE);
            disagreeBtn.setVisibility(View.INVISIBLE);
            view.setVisibility(View.INVISIBLE);
            actionBar.selectTab(termsTab);
        }
        // This runs after the terms branch, so when both extras are true the privacy tab ends up
        // selected.
        if(fromInfoPrivacy){
            agreeBtn.setVisibility(View.INVISIBLE);
            disagreeBtn.setVisibility(View.INVISIBLE);
            view.setVisibility(View.INVISIBLE);
            actionBar.selectTab(privacyTab);
        }
    }
}
