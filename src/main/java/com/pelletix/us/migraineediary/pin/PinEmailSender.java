/*
 * Emails a PIN by posting a hand-built multipart/form-data body with toAddresses, subject and body
 * fields to a URL from resources, using OkHttp with a Basic authorization header. sendPin stores
 * the context, then postPinEmail sets result to "Success" or "Failure", which sendPin returns. The
 * request runs with execute(), which blocks the calling thread until the response arrives. Context
 * and result live in fields, so concurrent calls on one instance share them.
 */
package com.pelletix.us.migraineediary.pin;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import android.content.Context;
import android.util.Base64;

import com.pelletix.us.migraineediary.R;

import java.io.IOException;
import java.net.MalformedURLException;

public class PinEmailSender {

    private Context context;

    private String result;

    private void postPinEmail(PinRequest pinRequest) {

        String email = pinRequest.getEmail();
        // An address holding CR or LF is refused, since it would break the CRLF line structure of
        // its form part; a null email is not refused and is concatenated as "null".
        if (email != null && (email.indexOf('\r') >= 0 || email.indexOf('\n') >= 0)) {
            this.result = "Failure";
            return;
        }
        String subject = "Your PIN";
        String body = String.format("Your PIN is: %s", pinRequest.getPin());

        try {
            // The delimiter lines below are two hyphens plus this boundary, and the closing one
            // also ends with two hyphens, so all three must stay in step with the content-type
            // header.
            String MEDIA_TYPE = "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW";

            String basePartString = "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n";
            String closePartString = "------WebKitFormBoundary7MA4YWxkTrZu0gW--\r\n";

            String toAddressBodyPart = "Content-Disposition: form-data; name=\"toAddresses\"" + "\r\n\r\n";
            String subjectBodyPart = "Content-Disposition: form-data; name=\"subject\"" + "\r\n\r\n";
            String messageBodyPart = "Content-Disposition: form-data; name=\"body\"" + "\r\n\r\n";

            // Each part is a delimiter line, a Content-Disposition header, a blank line, the value
            // and CRLF; the closing delimiter ends the body.
            RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIA_TYPE),
                    basePartString +
                            toAddressBodyPart + email + "\r\n" +
                            basePartString +
                            subjectBodyPart + subject + "\r\n" +
                            basePartString +
                            messageBodyPart + body + "\r\n" +
                            closePartString);

            OkHttpClient client = new OkHttpClient();
            // The authorization value is Base64 of "username:password" from resources; newlines
            // are stripped because Base64.DEFAULT wraps its output.
            Request request = new Request.Builder()
                    .url(context.getResources().getString(R.string.forgot_password_url))
                    .post(requestBody)
                    .addHeader("authorization", "Basic " + Base64.encodeToString((context.getResources().getString(R.string.auth_username) + ":" + context.getResources().getString(R.string.auth_password)).getBytes("UTF-8"), Base64.DEFAULT).replace("\n", ""))
                    .addHeader("accept", "application/json")
                    .addHeader("content-type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
                    .build();

            // Any 2xx status gives "Success"; other statuses and all exceptions below give
            // "Failure".
            this.result = client.newCall(request).execute().isSuccessful() ? "Success" : "Failure";
        } catch (MalformedURLException e) {
            this.result = "Failure";
        } catch (IOException e) {
            this.result = "Failure";
        } catch (Exception e) {
            this.result = "Failure";
        }
    }

    /**
     * The context is set before postPinEmail because the request reads its URL and credentials
     * from resources.
     */
    public String sendPin(PinRequest pinRequest, Context context) {

        try {
            this.context = context;
            postPinEmail(pinRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.result;
    }

}
