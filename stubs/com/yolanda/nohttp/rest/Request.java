// Stand-in for the NoHttp library's request: written from this app's callers (form fields, files, headers over HttpURLConnection).
package com.yolanda.nohttp.rest;

import com.yolanda.nohttp.FileBinary;
import com.yolanda.nohttp.RequestMethod;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Request<T> {
    private final String url;
    private final RequestMethod method;
    private final List<Map.Entry<String, Object>> params = new ArrayList<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private volatile boolean canceled;

    public Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    private Request<T> put(String key, Object value) {
        if (value != null) params.add(new SimpleEntry<>(key, value));
        return this;
    }

    public Request<T> add(String key, String value) { return put(key, value); }

    public Request<T> add(String key, int value) { return put(key, value); }

    public Request<T> add(String key, long value) { return put(key, value); }

    public Request<T> add(String key, double value) { return put(key, value); }

    public Request<T> add(String key, float value) { return put(key, value); }

    public Request<T> add(String key, boolean value) { return put(key, value); }

    public Request<T> add(String key, FileBinary value) { return put(key, value); }

    public Request<T> addHeader(String key, String value) {
        if (value != null) headers.put(key, value);
        return this;
    }

    public String url() { return url; }

    public void cancel() { canceled = true; }

    public boolean isCanceled() { return canceled; }

    @SuppressWarnings("unchecked")
    Response<T> execute() {
        HttpURLConnection conn = null;
        try {
            boolean multipart = false;
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, Object> e : params) {
                if (e.getValue() instanceof FileBinary) { multipart = true; continue; }
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
            String target = url;
            if (method == RequestMethod.GET && form.length() > 0) target += (url.contains("?") ? "&" : "?") + form;
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod(method.name());
            // Only these explicit headers are sent, and no cookies are stored or replayed, unlike
            // the library, which keeps cookies by default.
            for (Map.Entry<String, String> h : headers.entrySet()) conn.setRequestProperty(h.getKey(), h.getValue());
            if (method == RequestMethod.POST) {
                conn.setDoOutput(true);
                if (multipart) {
                    String boundary = "----StandInBoundary" + System.nanoTime();
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    try (OutputStream out = conn.getOutputStream()) { writeMultipart(out, boundary); }
                } else {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    try (OutputStream out = conn.getOutputStream()) { out.write(form.toString().getBytes(StandardCharsets.UTF_8)); }
                }
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            // Always decoded as UTF-8 here, unlike the library's string request, which takes the
            // charset from the response's Content-Type header.
            String body = in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
            return new Response<>(this, code, (T) body, null);
        } catch (IOException e) {
            return new Response<>(this, -1, null, e);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private void writeMultipart(OutputStream out, String boundary) throws IOException {
        for (Map.Entry<String, Object> e : params) {
            StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(e.getKey()).append('"');
            if (e.getValue() instanceof FileBinary) {
                FileBinary f = (FileBinary) e.getValue();
                head.append("; filename=\"").append(f.getFileName()).append("\"\r\n")
                        .append("Content-Type: application/octet-stream\r\n\r\n");
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                try (InputStream in = new FileInputStream(f.getFile())) { out.write(readAll(in)); }
            } else {
                head.append("\r\n\r\n").append(e.getValue());
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            }
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) > 0) bos.write(buf, 0, n);
            return bos.toByteArray();
        }
    }
}
