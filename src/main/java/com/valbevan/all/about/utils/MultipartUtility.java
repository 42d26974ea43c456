/*
 * Builds a multipart/form-data POST over HttpURLConnection. The constructor opens the connection,
 * sets every header and opens the body stream, so the request starts there. Callers then add form
 * fields and file parts, and must call finish last: it writes the closing boundary, reads the
 * reply and disconnects. Text goes through a UTF-8 PrintWriter while file bytes go straight to the
 * raw stream, so the writer is flushed before and after each file to keep the parts in order.
 */
package com.valbevan.all.about.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sends a multipart/form-data POST with the same headers as APIHandler's POST; finish() returns
 * the reply body.
 */
public class MultipartUtility {
    /**
     * Multipart header and boundary lines end in CRLF.
     */
    private static final String LINE_FEED = "\r\n";
    private final String boundary;
    private HttpURLConnection httpConn;
    private OutputStream outputStream;
    private PrintWriter writer;

    public MultipartUtility(String requestURL, Context context) throws IOException {
        // The current time makes the boundary differ per request; the boundary must not appear
        // inside any part's content.
        boundary = "===" + System.currentTimeMillis() + "===";
        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setConnectTimeout(10000);
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        httpConn.setRequestProperty("device-type", "Android");
        // String concatenation always yields a header value, even when the stored key is null.
        httpConn.setRequestProperty("device-token", "" + PersistentUser.getPushkey(context));
        httpConn.setRequestProperty("X-Api-Key", BaseUrl.authKey);
        // Id and User-Token headers are sent only while a user is logged in.
        if (PersistentUser.isLogged(context)) {
            httpConn.setRequestProperty("Id", PersistentUser.getUserID(context));
            httpConn.setRequestProperty("User-Token", PersistentUser.getUserToken(context));
        }
        // getOutputStream connects, so every header must be set before this line.
        outputStream = httpConn.getOutputStream();
        writer = new PrintWriter(new OutputStreamWriter(outputStream, "UTF-8"), true);
    }

    public void addFormField(String name, String value) {
        writer.append("--" + boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"" + name + "\"").append(LINE_FEED);
        // The blank line separates the part's headers from its value.
        writer.append(LINE_FEED).append(value).append(LINE_FEED);
        writer.flush();
    }

    public void addFilePart(String fieldName, String filePath) throws IOException {
        File uploadFile = new File(filePath);
        String fileName = uploadFile.getName();
        writer.append("--" + boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"")
                .append(LINE_FEED);
        // The part's Content-Type is guessed from the file name's extension.
        writer.append("Content-Type: " + URLConnection.guessContentTypeFromName(fileName)).append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.flush();
        // File bytes are copied in 4096-byte chunks straight to the connection's stream, bypassing
        // the writer.
        FileInputStream inputStream = new FileInputStream(uploadFile);
        byte[] buffer = new byte[4096];
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, bytesRead);
        }
        outputStream.flush();
        inputStream.close();
        // This CRLF ends the file part before the next boundary or the closing one.
        writer.append(LINE_FEED);
        writer.flush();
    }

    /**
     * Ends the request and returns the reply body, its lines joined without line breaks; an
     * error status throws.
     */
    public String finish() throws IOException {
        // The closing boundary carries a trailing "--" and must follow every part.
        writer.append("--" + boundary + "--").append(LINE_FEED);
        writer.close();
        // getInputStream sends the finished body and waits for the server's reply.
        BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
        String response = "";
        String line;
        while ((line = reader.readLine()) != null) {
            response += line;
        }
        reader.close();
        httpConn.disconnect();
        return response;
    }
}
