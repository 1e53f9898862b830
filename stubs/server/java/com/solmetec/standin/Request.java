// Stand-in for the app's backend, which can't be had: one HTTP request as the stand-in reads it.
package com.solmetec.standin;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** Method, host, path, query and body fields (form-urlencoded or multipart) of one request. */
final class Request {
    final String method;
    final String host;
    /** The path without query, starting with "/". */
    final String path;
    final Map<String, String> headers;
    final Map<String, String> query;
    final Map<String, String> form;
    /** Multipart file parts by field name. */
    final Map<String, byte[]> files;

    Request(String method, String host, String target, Map<String, String> headers, byte[] body) {
        this.method = method.toUpperCase(Locale.ROOT);
        this.host = host.toLowerCase(Locale.ROOT);
        this.headers = headers;
        int q = target.indexOf('?');
        this.path = q < 0 ? target : target.substring(0, q);
        this.query = q < 0 ? new LinkedHashMap<>() : parseForm(target.substring(q + 1));
        this.form = new LinkedHashMap<>();
        this.files = new LinkedHashMap<>();
        String type = headers.getOrDefault("content-type", "").toLowerCase(Locale.ROOT);
        if (body.length > 0 && type.startsWith("multipart/")) {
            parseMultipart(headers.get("content-type"), body);
        } else if (body.length > 0) {
            form.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
        }
    }

    /** A body field, else a query field, else null. */
    String param(String name) {
        String value = form.get(name);
        return value != null ? value : query.get(name);
    }

    String param(String name, String fallback) {
        String value = param(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(param(name, "").trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Query and body fields together (body wins), read-only. */
    Map<String, String> params() {
        Map<String, String> all = new LinkedHashMap<>(query);
        all.putAll(form);
        return Collections.unmodifiableMap(all);
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(key), decode(value));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private void parseMultipart(String contentType, byte[] body) {
        String boundary = null;
        for (String part : contentType.split(";")) {
            String p = part.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = p.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                return; // closing delimiter
            }
            partStart += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                return;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headEnd < 0 || headEnd > next) {
                return;
            }
            String head = new String(body, partStart, headEnd - partStart, StandardCharsets.UTF_8);
            int contentEnd = Math.max(headEnd + 4, next - 2); // CRLF before the next delimiter
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            content.write(body, headEnd + 4, contentEnd - (headEnd + 4));
            String name = dispositionValue(head, "name");
            String fileName = dispositionValue(head, "filename");
            if (name != null && fileName != null) {
                files.put(name, content.toByteArray());
            } else if (name != null) {
                form.put(name, content.toString(StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String dispositionValue(String head, String key) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                continue;
            }
            for (String item : line.split(";")) {
                String t = item.trim();
                if (t.startsWith(key + "=")) {
                    return t.substring(key.length() + 1).replace("\"", "");
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
