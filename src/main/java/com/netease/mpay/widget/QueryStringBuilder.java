/*
 * Encodes name-value pairs as a form query and runs one blocking HTTP request through
 * HttpURLConnection. request builds the query, puts it in the URL for GET or in the body for POST,
 * sends the headers and reads the whole response. Each kind of connection failure becomes an
 * HttpException code, and an opened connection is always disconnected.
 */
package com.netease.mpay.widget;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.NameValuePair;

public class QueryStringBuilder {

    /**
     * Returns "k1=v1&k2=v2" with UTF-8 percent-encoding, without a leading ? or &.
     */
    public static String build(List<? extends NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair pair : params) {
            // Puts & only between pairs: one pair gives "a=1", two give "a=1&b=2".
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Uri.encode leaves only letters, digits and _-!.~'()* unescaped, so a space becomes
            // %20, not +.
            sb.append(Uri.encode(pair.getName())).append('=').append(Uri.encode(pair.getValue()));
        }
        return sb.toString();
    }

    /**
     * Method 0 sends GET with the params in the query string, 1 sends POST with them as the
     * body. Any HTTP status comes back as a response; only a failure to get one throws.
     */
    public static HttpResponse request(int method, String url, Map<String, String> headers,
            List<? extends NameValuePair> params, int connectTimeout, int readTimeout) throws HttpException {
        String query = build(params);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(method == 0 ? url + (url.contains("?") ? "&" : "?") + query : url)
                    .openConnection();
            conn.setRequestMethod(method == 0 ? "GET" : "POST");
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            // headers must not be null; an empty map sends none.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            // POST sends the same UTF-8 query bytes as the body, and setDoOutput must come before
            // getOutputStream.
            if (method == 1) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            int status = conn.getResponseCode();
            // For statuses of 400 and above the body comes from the error stream, which can be
            // null; the body is then left empty.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            return new HttpResponse(status, body.toByteArray());
        } catch (MalformedURLException e) {
            throw new HttpException(7, e);
        } catch (ProtocolException e) {
            throw new HttpException(4, e);
        } catch (SSLPeerUnverifiedException e) {
            throw new HttpException(6, e);
        } catch (IOException e) {
            throw new HttpException(3, e);
        } finally {
            // Runs on every path, including when an HttpException is thrown.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
