/*
 * Each execute call runs one form POST. The optional loading dialog is shown on the calling
 * thread, and then a new thread encodes the fields, sends them and reads the body. answer then
 * posts exactly one callback back to the main looper. Which of the four callbacks runs depends on
 * whether the request failed and whether a dialog exists. Callers with showDialog must therefore
 * handle the WithDialog pair and dismiss the dialog, and callers without it must handle the other
 * pair.
 */
package com.mivanix.tickets.network;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.mivanix.tickets.Custom.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts form fields to the backend off the main thread and answers on the main thread. With
 * showDialog a LoadingDialog shows until the callback dismisses it.
 */
public class ApiRequest {
    public interface ApiCallback {
        void onResult(String response, int statusCode);

        void onFailure(Exception e, int statusCode);

        void onFailureWithDialog(Exception e, int statusCode, LoadingDialog dialog);

        void onSuccessWithDialog(String result, int statusCode, LoadingDialog dialog);
    }

    /**
     * Callers assign this after constructing the request and before calling execute.
     */
    public ApiCallback callback;

    private final Context context;
    private final String url;
    private final Map<String, String> fields;
    private final boolean showDialog;

    public ApiRequest(Context context, String url, Map<String, String> fields, Boolean showDialog) {
        this.context = context;
        this.url = url;
        this.fields = fields;
        this.showDialog = showDialog;
    }

    public void execute() {
        // The dialog is created and shown before the thread starts, so execute must be called on
        // the main thread.
        final LoadingDialog dialog = showDialog ? new LoadingDialog(context) : null;
        if (dialog != null)
            dialog.show();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // -1 remains when the failure comes before any response code is read, such as a
                // bad URL or a refused connection.
                int statusCode = -1;
                try {
                    Uri.Builder form = new Uri.Builder();
                    // Uri.Builder does the form encoding: a field "a" with value "x y" becomes
                    // "a=x%20y".
                    for (Map.Entry<String, String> field : fields.entrySet())
                        form.appendQueryParameter(field.getKey(), field.getValue());
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // getEncodedQuery is null when no field was appended, so an empty form posts
                    // an empty body.
                    String encoded = form.build().getEncodedQuery();
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write((encoded == null ? "" : encoded).getBytes(StandardCharsets.UTF_8));
                    }
                    statusCode = connection.getResponseCode();
                    // Codes 400 and above count as failures even though the server answered, and
                    // the status still reaches the failure callback.
                    if (statusCode >= 400)
                        throw new IOException("HTTP " + statusCode);
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[4096];
                        // Reads in 4096-byte chunks until read reports the end of the stream with
                        // -1.
                        for (int n; (n = in.read(buffer)) > 0; )
                            body.write(buffer, 0, n);
                    }
                    // The body is always decoded as UTF-8, whatever charset the server declares.
                    answer(main, body.toString("UTF-8"), null, statusCode, dialog);
                } catch (Exception e) {
                    // Any exception, including the HTTP status one above, takes this path with the
                    // status code seen so far.
                    answer(main, null, e, statusCode, dialog);
                }
            }
        }).start();
    }

    private void answer(Handler main, final String body, final Exception error, final int statusCode,
                        final LoadingDialog dialog) {
        // Posting to the main looper lets callbacks touch views and the dialog safely from the UI
        // thread.
        main.post(new Runnable() {
            @Override
            public void run() {
                // error chooses between success and failure, and dialog chooses the variant. For
                // example, a 500 reply with showDialog calls onFailureWithDialog with
                // IOException("HTTP 500"), 500 and the dialog.
                if (error != null && dialog != null)
                    callback.onFailureWithDialog(error, statusCode, dialog);
                else if (error != null)
                    callback.onFailure(error, statusCode);
                else if (dialog != null)
                    callback.onSuccessWithDialog(body, statusCode, dialog);
                else
                    callback.onResult(body, statusCode);
            }
        });
    }
}
