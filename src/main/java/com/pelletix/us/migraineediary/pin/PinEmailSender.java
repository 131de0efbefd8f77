package com.pelletix.us.migraineediary.pin;

import a.u;
import a.v;
import a.y;
import a.z;

import android.content.Context;
import android.util.Base64;

import com.pelletix.us.migraineediary.R;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Every path through postPinEmail sets result to "Success" or "Failure". result persists between
 * calls.
 */
public class PinEmailSender {

    private Context context;

    private String result;

    private void postPinEmail(PinRequest pinRequest) {

        String email = pinRequest.getEmail();
        // The address is placed raw into the form body. A CR or LF could end the part early or add
        // fields. A null email passes this check and is written as "null".
        if (email != null && (email.indexOf('\r') >= 0 || email.indexOf('\n') >= 0)) {
            this.result = "Failure";
            return;
        }
        String subject = "Your PIN";
        String body = String.format("Your PIN is: %s", pinRequest.getPin());

        try {
            // The boundary here and in the content-type header must match the part lines. Each
            // delimiter is "--" plus the boundary, and the closing one also ends with "--".
            String MEDIA_TYPE = "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW";

            String basePartString = "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n";
            String closePartString = "------WebKitFormBoundary7MA4YWxkTrZu0gW--\r\n";

            String toAddressBodyPart = "Content-Disposition: form-data; name=\"toAddresses\"" + "\r\n\r\n";
            String subjectBodyPart = "Content-Disposition: form-data; name=\"subject\"" + "\r\n\r\n";
            String messageBodyPart = "Content-Disposition: form-data; name=\"body\"" + "\r\n\r\n";

            z body1 = z.a(u.b(MEDIA_TYPE),
                    basePartString +
                            toAddressBodyPart + email + "\r\n" +
                            basePartString +
                            subjectBodyPart + subject + "\r\n" +
                            basePartString +
                            messageBodyPart + body + "\r\n" +
                            closePartString);

            v client = new v();
            y request = new y.a_2()
                    .a(context.getResources().getString(R.string.forgot_password_url))
                    .a(body1)
                    .b("authorization", "Basic " + Base64.encodeToString((context.getResources().getString(R.string.auth_username) + ":" + context.getResources().getString(R.string.auth_password)).getBytes("UTF-8"), Base64.DEFAULT).replace("\n", ""))
                    .b("accept", "application/json")
                    .b("content-type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
                    .a();

            this.result = client.a(request).a().d() ? "Success" : "Failure";
        } catch (MalformedURLException e) {
            this.result = "Failure";
        } catch (IOException e) {
            this.result = "Failure";
        } catch (Exception e) {
            this.result = "Failure";
        }
    }

    public String sendPin(PinRequest pinRequest, Context context) {

        try {
            // Set before posting because postPinEmail reads its resources through this context.
            this.context = context;
            postPinEmail(pinRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.result;
    }

}
