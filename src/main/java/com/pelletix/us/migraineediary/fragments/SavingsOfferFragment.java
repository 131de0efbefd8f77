/*
 * Shows a savings-offer screen with a web view of bundled safety text, a button that opens the
 * offer in an in-app browser, a terms link, and a link that opens a bundled
 * prescribing-information PDF. Clicks on the three views arrive in onClick. The PDF path checks
 * the storage permission and may request it with code 1; onRequestPermissionsResult continues to
 * openPdf when permission is granted and records the outcome through AppUtils. openPdf copies the
 * PDF from the app assets to a fixed folder on external storage when no copy exists, then hands it
 * to an external viewer. The terms dialog can lead to a second dialog that, on confirm, logs an
 * analytics event and opens the terms page in a browser.
 */
package com.pelletix.us.migraineediary.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.activities.HomeActivity;
import com.pelletix.us.migraineediary.activities.InAppAdBrowserActivity;
import com.pelletix.us.migraineediary.reminder.AnalyticsApplication;
import com.pelletix.us.migraineediary.reminder.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class SavingsOfferFragment extends Fragment implements View.OnClickListener {
    private WebView webView;

    /**
     * Copies in chunks of up to 1024 bytes until read returns -1; neither stream is closed here.
     */
    private void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
    }

    /**
     * OK only closes the dialog; the negative button, labelled with the terms text, opens the
     * leave-app dialog before dismissing this one.
     */
    private void showTermsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.pfizer_term_conditions);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(R.string.pfizer_termsconditions,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        showLeaveAppDialog();
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    private void openPdf() {
        // Same path that copyPdfFromAssets writes to, so a copy from an earlier run is reused.
        File file = new File(Environment.getExternalStorageDirectory() + "/vendor/Migraine eDiary/", "Prescribing Information.pdf");

        if (!file.exists()) {
            File folder = new File(Environment.getExternalStorageDirectory() + "/vendor/Migraine eDiary/");
            boolean success;
            // An existing folder counts as success, and mkdirs also creates missing parent
            // folders; if it fails, no copy is made and file still points to the missing path.
            if (folder.isDirectory()) {
                success = true;
            } else {
                success = folder.mkdirs();
            }

            if (success) {
                file = copyPdfFromAssets();
            }
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri contentUri;
        // From Android N on, file URIs cannot be passed to other apps, so a FileProvider content
        // URI is built with the authority "<package>.provider", and each activity the package
        // manager lists for the intent is granted read and write access to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            contentUri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", file);
            PackageManager pm = getContext().getPackageManager();
            List<ResolveInfo> resInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo info : resInfoList) {
                String packageName = info.activityInfo.packageName;
                getContext().grantUriPermission(packageName, contentUri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } else
            contentUri = Uri.fromFile(file);
        intent.setDataAndType(contentUri, "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // setFlags replaces rather than adds flags, so after these two calls only
        // FLAG_GRANT_READ_URI_PERMISSION is set.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), getResources().getString(R.string.create_pdf_async_no_app), Toast.LENGTH_SHORT).show();
        }
    }

    private File copyPdfFromAssets() {
        File file = new File(Environment.getExternalStorageDirectory() + "/vendor/Migraine eDiary/", "Prescribing Information.pdf");
        try {
            // The asset name matches the target file name; on IOException the error is logged and
            // the file is returned anyway, possibly absent or partly written.
            InputStream in = getActivity().getAssets().open("Prescribing Information.pdf");
            OutputStream out = new FileOutputStream(file);
            copyStream(in, out);
            in.close();
            out.flush();
            out.close();
        } catch (IOException e) {
            Log.e("tag", e.getMessage());
        }
        return file;
    }

    private void showLeaveAppDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.pfizer_leave_app);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The category, action and label come from string resources, and the event
                        // is sent before the browser is opened.
                        AnalyticsApplication.getInstance().sendEvent(getActivity().getResources().getString(R.string.info_ad_event_category), getActivity().getResources().getString(R.string.info_ad_event_action),
                                getActivity().getResources().getString(R.string.info_ad_event_label));
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://www.savings-offer.example/co-pay-card#tncinfo"));
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_pfizer_savings_offer,
                container, false);
        // The root view takes focus so the back-key listener below receives events.
        v.setFocusableInTouchMode(true);
        v.requestFocus();

        if (getActivity() != null) {
            getActivity().setTitle(getString(R.string.pfizer_savings_offer));
        }
        v.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // On Back key-up, an open drawer is closed and the press is consumed. Otherwise
                // HomeActivity is told the back press is handled, the title is reset to the info
                // title, and false lets normal back handling run.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (((HomeActivity) getActivity()).isDrawerOpen()) {
                        ((HomeActivity) getActivity()).closeDrawer();
                        return true;
                    } else {
                        ((HomeActivity) getActivity()).setBackPressHandled(true);
                        getActivity().setTitle(getString(R.string.info));
                        return false;
                    }
                }
                return false;
            }
        });
        // Kept as a field so onResume can load the bundled HTML.
        webView = (WebView) v.findViewById(R.id.web_vw_isi_content);
        Button btnTapHere = (Button) v.findViewById(R.id.tapHere_Button);
        TextView termsText = (TextView) v.findViewById(R.id.termsAndConditions_TextView);
        TextView bottomText = (TextView) v.findViewById(R.id.Bottom_tv);
        btnTapHere.setOnClickListener(this);
        termsText.setOnClickListener(this);
        bottomText.setOnClickListener(this);
        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 1, the storage request made from onClick, is handled; grantResults can
        // be empty when the request is interrupted.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openPdf();
                    // A grant stores false and a denial stores true; onClick reads this back
                    // through hasStoragePermissionSaved to decide whether to send the user to
                    // settings.
                    AppUtils.saveStoragePermission(getActivity(), false);
                } else {
                    AppUtils.saveStoragePermission(getActivity(), true);
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.Bottom_tv:
                // Four cases. Granted opens the PDF at once. When a rationale is due, an
                // explanation dialog is shown first. With no rationale due but a saved denial, the
                // settings dialog is shown. Otherwise the permission is requested directly. The
                // saved flag tells a first request (no rationale, nothing saved) apart from a
                // permanent denial (no rationale, denial saved).
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    AppUtils.saveStoragePermission(getActivity(), false);
                    openPdf();
                } else if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AppUtils.showDialog(getActivity(), getResources().getString(R.string.permission_pdf), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        }
                    });
                } else if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) && AppUtils.hasStoragePermissionSaved(getActivity())) {
                    AppUtils.showSettingsDialog(getActivity(), AppUtils.fromHtml(getResources()
                            .getString(R.string.permission_pdf_setting)));
                } else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
                break;

            case R.id.tapHere_Button: {
                AnalyticsApplication.getInstance().sendEvent(getActivity().getResources().getString(R.string.expand_ad_event_category), getActivity().getResources().getString(R.string.expand_ad_event_action),
                        getActivity().getResources().getString(R.string.expand_ad_event_label));
                // The offer page opens inside the app through InAppAdBrowserActivity, with its URL
                // passed under the inAppUrl extra.
                Intent intent = new Intent(getActivity(), InAppAdBrowserActivity.class);
                intent.putExtra("inAppUrl", "https://m.savings-offer.example/co-pay-card?utm_source=LoggedHeadache&utm_medium=App&utm_term=CoPay&o=LoggedHeadache_App_CoPay_Update_2_0");
                startActivity(intent);
            }
            break;
            case R.id.termsAndConditions_TextView: {
                showTermsDialog();
            }
            break;
            default:
                break;
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            // The bundled page is reloaded on every resume, not only when the view is created.
            webView.loadUrl("file:///android_asset/savings_offer_isi_content.html");
        }
    }


}
