/*
 * Sends a form-encoded POST with HttpURLConnection and hands back the whole reply body as one
 * string. The parameters are URL-encoded into a key=value body, written to the connection, and the
 * reply is read only on HTTP 200.
 */
package com.lorrolin.common;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpURLRequestHandler {

    /**
     * Form POST (application/x-www-form-urlencoded, UTF-8). Returns the reply body, or "" on any
     * failure, so it can run in a background task without throwing.
     */
    public String sendPostRequest(String requestURL, HashMap<String, String> postDataParams) {
        StringBuilder response = new StringBuilder();
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : postDataParams.entrySet()) {
                // An ampersand goes before every pair but the first, so {a=1, b=x y} gives
                // a=1&b=x+y. HashMap iteration decides the order of the pairs.
                if (body.length() > 0)
                    body.append('&');
                // A null key or value makes URLEncoder throw, which ends in the catch and gives
                // "".
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream os = conn.getOutputStream();
            os.write(body.toString().getBytes("UTF-8"));
            os.close();
            // Any status other than 200 gives an empty string without an exception, the same
            // result as a failure.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                String line;
                // readLine drops the line breaks, so a multi-line reply comes back joined without
                // them.
                while ((line = reader.readLine()) != null)
                    response.append(line);
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return response.toString();
    }
}
