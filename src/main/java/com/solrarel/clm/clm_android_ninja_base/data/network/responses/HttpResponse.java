/*
 * Reads the status, headers and body from an HttpURLConnection once, in the constructor, and keeps
 * them. The body comes from the error stream for codes of 400 and up and from the input stream
 * otherwise. It is unzipped when Content-Encoding is gzip and decoded with the charset named in
 * Content-Type. Lookups for ETag and encoding go through a case-insensitive copy of the headers
 * that keeps only the first value of each header, and that copy is rebuilt on every call.
 */
package com.solrarel.clm.clm_android_ninja_base.data.network.responses;

import com.solrarel.clm.clm_android_ninja_base.utils.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

public class HttpResponse {

    private int code;
    private String content;
    private Map<String, List<String>> headers;
    private String charset;

    /**
     * Order matters here: readContent chooses the stream from the code and the charset and
     * compression from the headers, so both must be set before it runs.
     */
    public HttpResponse(HttpURLConnection urlConnection) throws IOException {
        setCode(urlConnection.getResponseCode());
        setHeaders(readHeaders(urlConnection));
        readContent(urlConnection);
    }

    private void readContent(HttpURLConnection urlConnection) throws IOException {
        String body;
        String charset = getResponseCharset();
        // Integer division groups codes by class: 404 / 100 = 4 and 500 / 100 = 5 read the error
        // stream, while 200 and 304 give 2 and 3 and read the input stream.
        if (code / 100 > 3) {
            // A response without a body has no error stream, so its content is left empty.
            if (urlConnection.getErrorStream() == null) {
                setContent("");
                return;
            }
            InputStream in = isCompressed() ? new GZIPInputStream(urlConnection.getErrorStream()) : urlConnection.getErrorStream();
            // Charset.forName throws for an unsupported or illegal name, and that exception leaves
            // the constructor.
            body = FileUtils.read(new InputStreamReader(in, Charset.forName(charset.toUpperCase())));
        } else {
            InputStream in = isCompressed() ? new GZIPInputStream(urlConnection.getInputStream()) : urlConnection.getInputStream();
            body = FileUtils.read(new InputStreamReader(in, Charset.forName(charset.toUpperCase())));
        }
        setContent(body);
    }

    /**
     * Keeps the first value of each header and drops the null key that HttpURLConnection uses for
     * the status line. Names are looked up in any case, as HTTP header names are.
     */
    private Map<String, String> firstHeaderValues(Map<String, List<String>> headers) {
        Map<String, String> flatMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (entry.getKey() != null && entry.getValue().get(0) != null) {
                flatMap.put(entry.getKey(), entry.getValue().get(0));
            }
        }
        return flatMap;
    }

    public static Map<String, List<String>> readHeaders(HttpURLConnection con) {
        return con.getHeaderFields();
    }

    public boolean containsEtag() {
        // The TreeMap ignores case, so "ETag", "Etag" and "etag" all count.
        Map<String, String> headers = firstHeaderValues(this.headers);
        return headers != null && headers.containsKey("ETag");
    }

    public int getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }

    public String getEtag() {
        Map<String, String> headers = firstHeaderValues(this.headers);
        if (headers != null && headers.containsKey("ETag")) {
            return headers.get("ETag");
        }
        // Callers get an empty string, not null, when no ETag header is present.
        return "";
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    /**
     * The charset that the Content-Type names, or "UTF-8" when it names none; kept in charset.
     */
    protected String getResponseCharset() {
        // Once set, the field is never null again, so Content-Type is parsed at most once.
        if (charset == null) {
            // This reads the raw header map rather than the case-insensitive copy, so the key has
            // to match the way the connection stores it.
            List<String> ct = headers.get("Content-Type");
            if (ct != null) {
                String contentType = ct.get(0);
                if (contentType != null) {
                    // Example: "text/html; charset=iso-8859-1" splits into "text/html" and "
                    // charset=iso-8859-1". The second piece splits on "=" into " charset" and
                    // "iso-8859-1", whose trimmed name matches, so charset becomes "iso-8859-1".
                    // If several pieces name a charset, the last one wins.
                    String[] values = contentType.split(";");
                    for (String value : values) {
                        String[] charsetValue = value.split("=");
                        if (charsetValue.length > 1 && charsetValue[0].trim().equalsIgnoreCase("charset")) {
                            this.charset = charsetValue[1];
                        }
                    }
                }
            }
        }
        if (this.charset == null) {
            this.charset = "UTF-8";
        }
        return this.charset;
    }

    public boolean isCompressed() {
        Map<String, String> headers = firstHeaderValues(this.headers);
        // The value must be exactly "gzip" in lower case; any other encoding is read as plain
        // bytes.
        return headers != null && "gzip".equals(headers.get("Content-Encoding"));
    }

    public boolean isSuccess() {
        // True for the whole 2xx range, e.g. 204 / 100 = 2.
        return code / 100 == 2;
    }

    public boolean notModified() {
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
