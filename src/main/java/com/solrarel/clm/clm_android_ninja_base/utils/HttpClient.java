/*
 * Sends HTTP GET, HEAD and POST requests through HttpURLConnection and returns each exchange as an
 * HttpResponse, which reads the status, headers and whole body before the connection is
 * disconnected. GET and HEAD go through doRequest, while POST builds its own connection so it can
 * write a plain or gzip-compressed body first. The static followRedirects flag is copied into
 * HttpURLConnection's process-wide default before every connection is opened. HTTP error statuses
 * still return a response, with the error body as content; connection, timeout and I/O failures
 * are rethrown as RuntimeException.
 */
package com.solrarel.clm.clm_android_ninja_base.utils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class HttpClient {
    /**
     * Shared by all requests; it is applied through the static
     * HttpURLConnection.setFollowRedirects, so the setting also reaches other HttpURLConnection
     * users in the process.
     */
    private static boolean followRedirects = true;

    /**
     * Standard HTTP GET
     *
     * @param url requested
     * @return response content
     */
    public static String GET(String url) {
        // An empty header map means no extra request properties; doRequest gives a timeout of 0,
        // which HttpURLConnection treats as waiting without limit.
        return GET(url, new HashMap<String, Object>());
    }

    /**
     * Standard HTTP GET
     *
     * @param url     requested
     * @param headers Request Headers
     * @return response body string
     */
    public static String GET(String url, Map<String, Object> headers) {
        // Only the body is returned; the status code and headers are dropped, so a 404 or 500
        // hands back the server's error body as if it were content.
        return iGET(url, headers).getContent();
    }

    /**
     * Standard HTTP HEAD
     *
     * @param url     requested
     * @param headers Request Headers
     * @return response body string
     */
    public static String HEAD(String url, Map<String, Object> headers) {
        // Goes through iHEAD with timeout 0 and returns whatever body text HttpResponse read.
        return iHEAD(url, headers).getContent();
    }

    /**
     * Standard HTTP POST with no additional headers
     *
     * @param url  requested
     * @param body to post
     * @return response body string
     */
    public static String POST(String url, String body) {
        // Uses an empty header map, so only Content-Length is set on the request.
        return POST(url, body, new HashMap<String, Object>());
    }

    /**
     * Standard HTTP POST
     *
     * @param url     requested
     * @param body    content to post
     * @param headers headers map
     * @return response body string
     */
    public static String POST(String url, String body, Map<String, Object> headers) {
        // Delegates with timeout 0, UTF-8 and no compression.
        return iPOST(url, body, headers).getContent();
    }

    /**
     * Returns an appropriate error message
     */
    private static String buildErrorMessage(HttpURLConnection connection, URL url,
                                            HttpResponse httpResponse) throws IOException {
        // Stays "-" when the URL could not be parsed; getPort() gives -1 for a URL with no
        // explicit port, so the text reads like "host:-1".
        String hostname = "-";
        if (url != null)
            hostname = url.getHost() + ":" + url.getPort();
        InputStream errorStream = null;
        String errorString;

        // No connection means the failure came before openConnection returned, for example from a
        // malformed address, so there is no stream to inspect.
        if (connection == null) {
            return "Could not connect to " + url;
        }

        // A response object exists only if the HttpResponse constructor finished; its
        // Content-Encoding decides whether the error stream has to be unzipped.
        if (httpResponse != null) {
            if (httpResponse.isCompressed()) {
                errorStream = new GZIPInputStream(connection.getErrorStream());
            } else {
                errorStream = connection.getErrorStream();
            }
        }

        // With no error stream, a description is built from host, method and URL instead of a
        // server body.
        if (errorStream != null) {
            errorString = FileUtils.read(errorStream);
        } else {
            StringBuilder sb = new StringBuilder("Couldn't connect to Server [");
            sb.append(hostname).append("]").append(" Request [")
                    .append(connection.getRequestMethod()).append(" ").append(url)
                    .append("]");
            // getResponseMessage can throw on a broken connection; in that case the exception's
            // message takes its place in the text.
            try {
                String message = connection.getResponseMessage();
                sb.append(" Response Message [").append(message).append("]");
            } catch (Exception e) {
                String message = e.getMessage();
                sb.append(" Response Message [").append(message).append("]");
            }
            errorString = sb.toString();
        }
        return errorString;
    }

    /**
     * Describes a {@link Throwable} using its message followed by
     * each element of its {@link Throwable#getStackTrace()}
     *
     * @param e {@link Throwable} to describe
     * @return human readable message string
     */
    private static String describeThrowable(Throwable e) {
        // Produces the message followed by each stack frame, each ending in " // ", for example
        // "timeout // a.B.c(B.java:1) // ".
        StringBuilder sb = new StringBuilder();
        sb.append(e.getMessage()).append(" // ");

        StackTraceElement[] stackTrace = e.getStackTrace();

        for (StackTraceElement ste : stackTrace) {
            sb.append(ste.toString()).append(" // ");
        }
        return sb.toString();
    }

    /**
     * Makes an Http request
     */
    private static HttpResponse doRequest(final String method, String urlAddress, final int timeout,
                                          final Map<String, Object> headers) {
        // Declared outside the try block so the catch blocks can report the URL, connection and
        // response reached before the failure.
        URL url = null;
        HttpURLConnection connection = null;
        long startTime = -1;
        HttpResponse httpResponse = null;
        try {
            url = new URL(urlAddress);
            HttpURLConnection.setFollowRedirects(followRedirects);
            connection = (HttpURLConnection) url.openConnection();
            // A timeout of 0 means no limit for both connect and read.
            connection.setConnectTimeout(timeout);
            connection.setRequestMethod(method);
            connection.setReadTimeout(timeout);
            // A null header map counts as no headers, and a null header value is sent as an empty
            // string.
            Map<String, Object> extendedHeaders = headers != null ? headers : new HashMap<String, Object>();
            for (Map.Entry<String, Object> entry : extendedHeaders.entrySet()) {
                String value = entry.getValue() != null ? entry.getValue().toString() : "";
                connection.setRequestProperty(entry.getKey(), value);
            }
            // The measured time covers building the HttpResponse, which sends the request and
            // reads the whole body.
            startTime = new Date().getTime();
            httpResponse = new HttpResponse(connection);
            Logger.i("HttpClient", String.format(method + " [%s] Status Code [%d] in [%d]",
                    url, httpResponse.getCode(), (new Date().getTime() - startTime)));
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is caught before the general handler so a timeout gets its
            // own message, without reading any error stream.
            throw new RuntimeException("The Request URL " + url + " timed out after." + timeout, e);
        } catch (Exception e) {
            // Building the error message can itself fail while reading the error stream; that
            // IOException is wrapped with a plainer message instead.
            try {
                throw new RuntimeException(buildErrorMessage(connection, url, httpResponse), e);
            } catch (IOException ioe) {
                throw new RuntimeException("Error while trying to " + method + " [" + url + "]", ioe);
            }
        } finally {
            // Runs on every path; the returned HttpResponse has already buffered its content, so
            // it does not need the connection afterwards.
            if (connection != null)
                connection.disconnect();
        }
        return httpResponse;
    }

    public static boolean getFollowRedirects() {
        return followRedirects;
    }

    /**
     * timeout is in milliseconds and is used for both connect and read.
     */
    public static HttpResponse iGET(String urlAddress, int timeout, Map<String, Object> headers) {
        return doRequest("GET", urlAddress, timeout, headers);
    }

    public static HttpResponse iGET(String urlAddress, Map<String, Object> headers) {
        return iGET(urlAddress, 0, headers);
    }

    public static HttpResponse iHEAD(String urlAddress, int timeout, Map<String, Object> headers) {
        return doRequest("HEAD", urlAddress, timeout, headers);
    }

    public static HttpResponse iHEAD(String urlAddress, Map<String, Object> headers) {
        return iHEAD(urlAddress, 0, headers);
    }

    /**
     * Standard HTTP POST with no additional headers
     *
     * @param url  requested
     * @param body to post
     * @return HttpResponse
     */
    public static HttpResponse iPOST(String url, String body) {
        // An empty map adds no headers; a non-null map is needed because the full iPOST iterates
        // the headers directly.
        return iPOST(url, body, new TreeMap<String, Object>());
    }

    public static HttpResponse iPOST(String url, String body, Map<String, Object> headers) {
        return iPOST(url, body, headers, 0, false);
    }

    public static HttpResponse iPOST(String urlAddress, String body, Map<String, Object> headers,
                                     int timeout) {
        // Sends the body as UTF-8 bytes without compression.
        return iPOST(urlAddress, body, headers, timeout, "UTF-8", false);
    }

    public static HttpResponse iPOST(String urlAddress, String body, Map<String, Object> headers,
                                     boolean gzip) {
        return iPOST(urlAddress, body, headers, 0, gzip);
    }

    public static HttpResponse iPOST(String urlAddress, String body, Map<String, Object> headers,
                                     int timeout, boolean gzip) {
        return iPOST(urlAddress, body, headers, timeout, "UTF-8", gzip);
    }

    /**
     * Standard HTTP POST
     */
    public static HttpResponse iPOST(String urlAddress, String body, Map<String, Object> headers,
                                     int timeout, String charset, boolean gzip) {
        // headers and body must not be null: a null headers map throws NullPointerException at the
        // header loop, and none of the catch blocks below handle it.
        URL url = null;
        HttpURLConnection connection = null;
        HttpResponse httpResponse = null;
        try {
            url = new URL(urlAddress);
            HttpURLConnection.setFollowRedirects(followRedirects);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setReadTimeout(timeout);

            // With gzip, the compressed size is not known before writing, so only Content-Encoding
            // is set and no Content-Length.
            if (gzip) {
                connection.setRequestProperty(HttpResponse.CONTENT_ENCODING_HEADER,
                        HttpResponse.CONTENT_ENCODING_VALUE);
            } else {
                // The length counts encoded bytes, not characters: "é" in UTF-8 is 2 bytes, giving
                // "2". A null charset falls back to the platform default for both the length and
                // the body.
                connection.setRequestProperty("Content-Length", Integer.toString((charset != null
                        ? body.getBytes(charset) : body.getBytes()).length));
            }

            // Caller headers are applied after the defaults above, so a caller's Content-Length or
            // Content-Encoding replaces them.
            for (Map.Entry<String, Object> entry : headers.entrySet()) {
                String value = entry.getValue() != null ? entry.getValue().toString() : "";
                connection.setRequestProperty(entry.getKey(), value);
            }

            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            OutputStream out = new DataOutputStream(connection.getOutputStream());
            if (gzip) {
                // Wrapping last means the encoded bytes pass through the compressor before
                // reaching the connection.
                out = new GZIPOutputStream(out);
            }
            if (charset != null) {
                out.write(body.getBytes(charset));
            } else {
                out.write(body.getBytes());
            }

            // Closing before the response is read finishes the body; for gzip, close also writes
            // the gzip trailer.
            out.flush();
            out.close();
            httpResponse = new HttpResponse(connection);
            // The request body is left out of the log, since it may carry personal data.
            Logger.i("HttpClient", String.format("POST [%s] Status Code [%d]",
                    url, httpResponse.getCode()));

        } catch (SocketTimeoutException e) {
            // SocketTimeoutException and MalformedURLException are both IOException subclasses, so
            // they must be caught before the IOException block or it would handle them.
            Logger.e("HttpClient", "The Request URL " + url + " timed out after." + timeout
                    + " " + describeThrowable(e));
            throw new RuntimeException(e);
        } catch (MalformedURLException mue) {
            Logger.e("HttpClient", "The Request URL " + url + " is malformed. "
                    + describeThrowable(mue));
            throw new RuntimeException(mue);

        } catch (IOException ioe) {
            Logger.e("HttpClient", "Error while connecting to "
                    + url + " " + describeThrowable(ioe));
            throw new RuntimeException(ioe);

        } finally {
            if (connection != null)
                connection.disconnect();
        }

        return httpResponse;
    }

    /**
     * Takes effect on the next request made by any caller, since the flag is static.
     */
    public static void setFollowRedirects(boolean followRedirects) {
        HttpClient.followRedirects = followRedirects;
    }
}
