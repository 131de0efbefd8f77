/*
 * Builds a PDF report from ReportData off the main thread, then either opens it in a PDF viewer or
 * attaches it to an email share, with a non-cancelable spinner shown meanwhile. AsyncTask runs
 * onPreExecute on the UI thread to show the dialog, doInBackground to write the file, then
 * onPostExecute back on the UI thread, which hands the file to deliverPdf. The progressDialog
 * field is created in onPreExecute and dismissed in deliverPdf, so delivery relies on that order.
 * Each delivery path also reports an analytics event with its own label.
 */
package com.pelletix.us.migraineediary.pdf;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.widget.Toast;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.fragments.ReportFragment;
import com.pelletix.us.migraineediary.model.export.ReportData;
import com.pelletix.us.migraineediary.reminder.AnalyticsApplication;
import com.pelletix.us.migraineediary.reminder.AppUtils;

import java.io.File;
import java.util.List;

public class PdfShareTask extends AsyncTask<Void, Void, File> {

    private final Context context;
    private final ReportFragment mailer;
    /**
     * Chooses the delivery path: true opens the file in a viewer, false builds an email share
     * intent.
     */
    private final boolean showPdf;
    private final ReportData reportData;
    /**
     * Null until onPreExecute runs.
     */
    private ProgressDialog progressDialog;

    public PdfShareTask(Context context, ReportFragment mailer, boolean showPdf, ReportData reportData) {
        this.context = context;
        this.mailer = mailer;
        this.showPdf = showPdf;
        this.reportData = reportData;
    }

    /**
     * Runs on the background thread; the output file name comes from the pdf_name string resource.
     */
    protected File generatePdf(Void... params) {
        PdfReportGenerator generator = new PdfReportGenerator(context);
        generator.setReportData(reportData);
        return generator.generate(context.getResources().getString(R.string.pdf_name));
    }

    /**
     * Dismisses the dialog first so it goes away whichever path follows or whichever activity
     * fails to start.
     */
    protected void deliverPdf(File generated) {
        progressDialog.dismiss();

        if (showPdf) {
            // The viewer gets a content URI from the FileProvider whose authority is the package
            // name plus ".provider", with read and write grant flags, rather than a raw file path.
            Uri fileUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName()
                    + ".provider", generated);

            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            pdfIntent.setDataAndType(fileUri, "application/pdf");
            // If no installed app can view PDFs, a short toast is shown; the analytics event below
            // is still sent.
            try {
                context.startActivity(pdfIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, context.getString(R.string.create_pdf_async_no_app),
                        Toast.LENGTH_SHORT).show();
            }

            AnalyticsApplication.getInstance().sendEvent(
                    context.getResources().getString(R.string.showpdf_event_category),
                    context.getResources().getString(R.string.showpdf_event_action),
                    context.getResources().getString(R.string.showpdf_event_label));
        } else {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.pdf_email_recipient)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.pdf_email_subject));

            String emailText = AppUtils.readEmailTemplate(context);
            // API 24 (N) and above use the two-argument fromHtml in legacy mode; older versions
            // use the one-argument form.
            emailIntent.putExtra(Intent.EXTRA_TEXT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? Html.fromHtml(emailText, Html.FROM_HTML_MODE_LEGACY)
                    : Html.fromHtml(emailText));

            Uri fileUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                fileUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName()
                        + ".provider", generated);

                List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);

                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    context.grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            } else {
                fileUri = Uri.fromFile(generated);
            }

            emailIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            try {
                // The share goes out through the fragment rather than the context; if no mail
                // client can take it, a toast is shown.
                mailer.launchShareChooser(emailIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, context.getString(R.string.create_pdf_async_no_mail_client),
                        Toast.LENGTH_SHORT).show();
            }
            // Same category and action as the view path, but with the send label, so the two
            // deliveries can be told apart.
            AnalyticsApplication.getInstance().sendEvent(
                    context.getResources().getString(R.string.showpdf_event_category),
                    context.getResources().getString(R.string.showpdf_event_action),
                    context.getResources().getString(R.string.sendpdf_event_label));
        }
    }

    @Override
    protected File doInBackground(Void... params) {
        return generatePdf(params);
    }

    @Override
    protected void onPostExecute(File generated) {
        deliverPdf(generated);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(context.getString(R.string.create_pdf_async_processing));
        progressDialog.show();
        // Not cancelable, so the user cannot close the spinner before deliverPdf dismisses it.
        progressDialog.setCancelable(false);
    }
}
