package com.mitario.baseapp.api.requests;

import android.content.Context;
import android.util.JsonReader;

import com.google.gson.Gson;
import com.mitario.baseapp.api.JsonParser;
import com.mitario.baseapp.api.Parseable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Blocking HTTP requests through HttpURLConnection; call it off the UI thread (the
 * SimpleServerRequestTasks do). The answer body goes through the JsonStreamFilter, if one is set,
 * and is then parsed into the class asked for.
 */
public class ServerAPIClient {

    public static final int GET = 0;
    public static final int POST = 1;

    /** System property naming the server that receives every request instead (see redirect). */
    public static final String SERVER_PROPERTY = "baseapp.server";

    private JsonStreamFilter jsonStreamFilter;

    /**
     * Changes the raw body of a successful answer before it is parsed.
     */
    public interface JsonStreamFilter {
        String applyFilterSuccessData(String jsonStr);
    }

    /**
     * Requests run one at a time on the caller's thread and HttpURLConnection needs no set-up, so
     * there is no request queue to build; kept for the start-up sequence that calls it.
     */
    public static void initializeRequestQueue(Context context) {
    }

    public void setJsonStreamFilter(JsonStreamFilter jsonStreamFilter) {
        this.jsonStreamFilter = jsonStreamFilter;
    }

    /**
     * With the system property baseapp.server set (e.g. "http://127.0.0.1:8089"),
     * "scheme://host[:port]/path?query" becomes "${baseapp.server}/host/path?query"; unset, or for
     * an address that is not a URL, the address is returned as it is.
     */
    public static String redirect(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (url == null || server == null || server.length() == 0)
            return url;
        try {
            URL original = new URL(url);
            String file = original.getFile();
            if (server.endsWith("/"))
                server = server.substring(0, server.length() - 1);
            return server + "/" + original.getHost() + (file.startsWith("/") ? "" : "/") + file;
        } catch (MalformedURLException e) {
            return url;
        }
    }

    /**
     * Sends a GET (method 0) or POST (method 1) to url and waits for the answer. The body is sent
     * only with POST; headers become request headers; errorAddress, when given, names the request in
     * errors. The answer is returned as a String for String.class, parsed with JsonParser for a
     * Parseable class or an array of one, and with Gson for any other class. Never returns null:
     * an HTTP error status gives a ServerError, any other failure the exception.
     */
    public <T> ResponseOrError<T> addRequest_synchronous_custom(int method, String url, String body, Class<T> responseClass,
                                                                HashMap<String, String> headers, String errorAddress) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(encode(redirect(url))).openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod(method == POST ? "POST" : "GET");
            conn.setDoInput(true);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet())
                    conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (method == POST && body != null) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }

            int status = conn.getResponseCode();
            String text = read(status >= 400 ? conn.getErrorStream() : conn.getInputStream(), conn.getContentEncoding());
            if (status >= 400)
                return new ResponseOrError<>(null, serverError(status, text, errorAddress != null ? errorAddress : url));

            if (jsonStreamFilter != null)
                text = jsonStreamFilter.applyFilterSuccessData(text);
            return new ResponseOrError<>(parse(text, responseClass), null);
        } catch (Exception e) {
            return new ResponseOrError<>(null, e);
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T parse(String text, Class<T> responseClass) throws Exception {
        if (responseClass == String.class)
            return (T) text;
        if (text == null)
            return null;
        if (responseClass.isArray() && Parseable.class.isAssignableFrom(responseClass.getComponentType()))
            return (T) JsonParser.parseObjectArray(text, (Class) responseClass);
        if (Parseable.class.isAssignableFrom(responseClass))
            return (T) JsonParser.parseObject(new JsonReader(new StringReader(text)), (Class) responseClass);
        return new Gson().fromJson(text, responseClass);
    }

    /**
     * A body of the form {"summary": "...", "errorMap": {...}} gives its summary and messages;
     * any other body becomes the summary.
     */
    private static ServerError serverError(int status, String text, String address) {
        ErrorBody errorBody = null;
        try {
            errorBody = new Gson().fromJson(text, ErrorBody.class);
        } catch (RuntimeException e) {
            // not an error object: the text itself is the summary
        }
        if (errorBody != null && (errorBody.summary != null || errorBody.errorMap != null))
            return new ServerError(status, errorBody.summary != null ? errorBody.summary : address, errorBody.errorMap);
        return new ServerError(status, address + ((text == null || text.length() == 0) ? "" : " " + text), null);
    }

    private static class ErrorBody {
        String summary;
        HashMap<String, ArrayList<ServerError.ValueRuleMessage>> errorMap;
    }

    private static String read(InputStream in, String contentEncoding) throws Exception {
        if (in == null)
            return null;
        if ("gzip".equalsIgnoreCase(contentEncoding))
            in = new GZIPInputStream(in);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) > 0)
            bytes.write(buf, 0, len);
        in.close();
        return new String(bytes.toByteArray(), "UTF-8");
    }

    /**
     * Percent-encodes the characters a request line cannot carry as they are (spaces, quotes,
     * angle brackets, non-ASCII), as in "$where=draw_date>'2024-05-01'"; "%" escapes already in
     * the address stay.
     */
    private static String encode(String url) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes("UTF-8")) {
            int c = b & 0xff;
            if (c <= 0x20 || c >= 0x7f || "\"'<>\\^`{|}".indexOf(c) >= 0)
                sb.append('%').append(String.format("%02X", c));
            else
                sb.append((char) c);
        }
        return sb.toString();
    }
}
