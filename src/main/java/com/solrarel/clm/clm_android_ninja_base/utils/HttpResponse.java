/*
 * Holds the status code, raw header map and decoded body of one HTTP exchange, all read from the
 * HttpURLConnection in the constructor so they stay usable after disconnect. The constructor order
 * matters: readContent uses the code to choose between the error and normal stream, and the
 * headers to decide decompression and charset. The other methods derive ETag, Set-Cookie, gzip and
 * status checks from the stored headers, rebuilding a case-insensitive single-value map on each
 * call.
 */
package com.solrarel.clm.clm_android_ninja_base.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

public class HttpResponse {
    public static final String SET_COOKIE_HEADER = "Set-Cookie";
    public static final String CONTENT_ENCODING_HEADER = "Content-Encoding";
    public static final String CONTENT_ENCODING_VALUE = "gzip";

    private int code;
    private String content;
    private Map<String, List<String>> headers;
    /**
     * Filled lazily by getResponseCharset and reused on later calls.
     */
    private String charset;

    /**
     * Code and headers must be set before readContent, which depends on both.
     */
    public HttpResponse(HttpURLConnection connection) throws IOException {
        setCode(connection.getResponseCode());
        setHeaders(readHeaders(connection));
        readContent(connection);
    }

    private void readContent(HttpURLConnection connection) throws IOException {
        InputStreamReader responseReader = null;
        String charSet = getResponseCharset();
        // Integer division gives the status class: 404/100 is 4, so 4xx and 5xx read the error
        // stream, since HttpURLConnection's getInputStream throws for those codes.
        if ((code / 100) > 3) {
            // A response without a body has no error stream, so its content is left empty.
            if (connection.getErrorStream() == null) {
                setContent("");
                return;
            }
            InputStream errorStream;
            if (isCompressed()) {
                errorStream = new GZIPInputStream(connection.getErrorStream());
            } else {
                errorStream = connection.getErrorStream();
            }
            // Upper-casing with Locale.ENGLISH keeps the charset name independent of the device
            // locale; an unknown name makes Charset.forName throw an unchecked exception that
            // leaves the constructor.
            responseReader = new InputStreamReader(errorStream, Charset.forName(charSet.toUpperCase(Locale.ENGLISH)));
        } else {
            InputStream inputStream;
            if (isCompressed()) {
                inputStream = new GZIPInputStream(connection.getInputStream());
            } else {
                inputStream = connection.getInputStream();
            }
            responseReader = new InputStreamReader(inputStream, Charset.forName(charSet.toUpperCase(Locale.ENGLISH)));
        }
        // FileUtils.read consumes the stream to the end and closes it.
        setContent(FileUtils.read(responseReader));
    }

    /**
     * Keeps only the first value of each header and drops the status-line entry, whose key is
     * null. Lookups in the TreeMap ignore case, as HTTP header names do, e.g. "ETag" matches
     * "etag".
     */
    private Map<String, String> toSingleValueMap(Map<String, List<String>> headerMap) {
        Map<String, String> singleValuesHeaders = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> entry : headerMap.entrySet()) {
            // Assumes every header's value list has at least one element.
            if (entry.getKey() != null && entry.getValue().get(0) != null) {
                singleValuesHeaders.put(entry.getKey(), entry.getValue().get(0));
            }
        }

        return singleValuesHeaders;
    }

    public static Map<String, List<String>> readHeaders(HttpURLConnection connection) {
        return connection.getHeaderFields();
    }

    public boolean containsEtag() {
        Map<String, String> singleValueHeaders = toSingleValueMap(headers);
        // The key lookup ignores case, so "etag" from the server also counts.
        return singleValueHeaders != null && singleValueHeaders.containsKey("ETag");
    }

    public int getCode() {
        return this.code;
    }

    public String getContent() {
        return this.content;
    }

    /**
     * Returns the ETag header or an empty string if no ETag header was found
     * in the response.
     */
    public String getEtag() {
        // Defaults to empty so callers get no null when the header is missing.
        String etag = "";
        Map<String, String> singleValueHeaders = toSingleValueMap(headers);
        if (singleValueHeaders != null && singleValueHeaders.containsKey("ETag")) {
            etag = singleValueHeaders.get("ETag");
        }
        return etag;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public Map<String, String> getHeadersAsSingleValueMap() {
        return toSingleValueMap(headers);
    }

    /**
     * Returns the charset that the Content-Type names, or "UTF-8" when it names none, and stores
     * it in charset.
     */
    protected String getResponseCharset() {
        // Parsed once per response; a later call reuses the stored value. Example: "text/html;
        // charset=ISO-8859-1" splits on ";" then "=", the trimmed key matches "charset", and the
        // value becomes "ISO-8859-1"; if several parameters match, the last one wins.
        if (charset == null) {
            // This lookup uses the raw header map, so it matches only the exact key
            // "Content-Type", unlike the case-insensitive single-value map.
            List<String> contentTypeValues = headers.get("Content-Type");
            if (contentTypeValues != null) {
                String contentType = contentTypeValues.get(0);
                if (contentType != null) {
                    String[] values = contentType.split(";");

                    for (String value : values) {
                        String[] parts = value.split("=");
                        if (parts.length > 1 && parts[0].trim().equalsIgnoreCase("charset")) {
                            charset = parts[1];
                        }
                    }
                }
            }
        }
        if (charset == null) {
            charset = "UTF-8";
        }
        return charset;
    }

    public String getSetCookieHeader() {
        // Only the first Set-Cookie value is returned; an empty string stands for no cookie.
        List<String> values = headers.get(SET_COOKIE_HEADER);
        if (values != null) {
            String value = values.get(0);
            if (value != null) {
                return value;
            }
        }
        return "";
    }

    public boolean isCompressed() {
        Map<String, String> singleValueHeaders = toSingleValueMap(headers);
        // The header name is matched ignoring case, but the value must equal "gzip" exactly, so
        // "GZIP" counts as uncompressed.
        return singleValueHeaders != null
                && singleValueHeaders.get(CONTENT_ENCODING_HEADER) != null
                && CONTENT_ENCODING_VALUE.equals(singleValueHeaders.get(CONTENT_ENCODING_HEADER));
    }

    public boolean isSuccess() {
        // True only for codes 200 to 299.
        return code / 100 == 2;
    }

    public boolean notModified() {
        // A 304 is below the error range in readContent, so its body is read from the normal input
        // stream.
        return code == 304;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }
}
