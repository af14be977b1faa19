/*
 * Performs blocking HTTP requests over HttpURLConnection through static methods. GET and HEAD go
 * through executeRequest, which sets headers, builds an HttpResponse from the open connection and
 * logs the status and elapsed time. POST and PUT each write a body, optionally gzip-compressed,
 * before building the response. The String-returning wrappers give back only the response content,
 * while the i-prefixed methods return the whole HttpResponse. Failures surface as
 * RuntimeException, and the only shared state is the followRedirects flag applied before each
 * connection is opened.
 */
package com.solrarel.clm.clm_android_ninja_base.data.network;

import com.solrarel.clm.clm_android_ninja_base.data.network.responses.HttpResponse;
import com.solrarel.clm.clm_android_ninja_base.utils.FileUtils;
import com.solrarel.clm.clm_android_ninja_base.utils.Logger;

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
     * Static and unsynchronized. Each request passes it to HttpURLConnection.setFollowRedirects,
     * which is JVM-wide, so a change affects every later connection in the process, not just this
     * class's.
     */
    private static boolean followRedirects = true;

    /**
     * Builds the message for a failed GET or HEAD. With no connection it names only the URL. If a
     * response object exists and the server sent an error body, that body is returned as-is,
     * unzipped first when the response is compressed. Otherwise it assembles the host, method, URL
     * and response message.
     */
    private static String describeFailure(HttpURLConnection connection, URL requestURL, HttpResponse httpResponse) throws IOException {
        String host = requestURL != null ? requestURL.getHost() + ":" + requestURL.getPort() : "-";

        if (connection == null)
            return "Could not connect to " + requestURL;

        InputStream inputStream = null;
        // executeRequest assigns httpResponse only after HttpResponse is built, so the error body
        // is read only for failures that happen after that point.
        if (httpResponse != null) {
            inputStream = httpResponse.isCompressed() ? new GZIPInputStream(connection.getErrorStream()) : connection.getErrorStream();
        }

        if (inputStream != null) {
            return FileUtils.read(inputStream);
        }

        StringBuilder builder = new StringBuilder();
        builder.append("Couldn't connect to Server [");
        builder.append(host);

        builder.append("] Request [");
        builder.append(connection.getRequestMethod());
        builder.append(" ").append(requestURL);

        builder.append("]");

        // getResponseMessage throws IOException if the response can't be read. Catching it here
        // keeps describeFailure from failing on top of the original error.
        try {
            String responseMessage = connection.getResponseMessage();
            builder.append(" Response Message [");
            builder.append(responseMessage);
            builder.append("]");
        } catch (Exception e) {
            // Fall back to the exception message when the response message can't be read.
            String message = e.getMessage();
            builder.append(" Response Message [");
            builder.append(message);
            builder.append("]");
        }
        return builder.toString();
    }

    /**
     * Flattens a throwable into one line for the log: its message, then each stack frame, with
     * every part followed by " // ". A null message appears as "null", and the cause chain is not
     * included.
     */
    private static String throwableToString(Throwable throwable) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(throwable.getMessage());
        stringBuilder.append(" // ");

        for (StackTraceElement stackTraceElement : throwable.getStackTrace()) {
            stringBuilder.append(stackTraceElement.toString());
            stringBuilder.append(" // ");
        }

        return stringBuilder.toString();
    }

    public static String GET(final String url) {
        return GET(url, new HashMap<String, Object>());
    }
    /**
     * Reaches iGET with timeout 0, which HttpURLConnection treats as waiting indefinitely.
     */
    public static String GET(final String url, final Map<String, Object> headers) {
        return iGET(url, headers).getContent();
    }

    public static String HEAD(final String url, final Map<String, Object> headers) {
        return iHEAD(url, headers).getContent();
    }

    /**
     * Reaches the six-argument iPOST with an empty header map, timeout 0, UTF-8 and gzip off.
     */
    public static String POST(final String url, final String body) {
        return POST(url, body, new HashMap<String, Object>());
    }

    public static String POST(final String url, final String body, final Map<String, Object> headers) {
        return iPOST(url, body, headers).getContent();
    }

    /**
     * Shared path for GET and HEAD. No body is sent, so only the timeouts and headers are set
     * before HttpResponse is built from the connection. requestTimeout applies to both connecting
     * and reading, and 0 means wait indefinitely.
     */
    private static HttpResponse executeRequest(final String requestMethod,final String url, final int requestTimeout, Map<String, Object> headers) {

        HttpURLConnection connection = null;
        URL requestURL = null;
        HttpResponse httpResponse = null;

        try {
            requestURL = new URL(url);
            // Must run before openConnection, because a new connection takes its redirect setting
            // from the static flag when it is created.
            HttpURLConnection.setFollowRedirects(followRedirects);
            connection = (HttpURLConnection) requestURL.openConnection();
            connection.setConnectTimeout(requestTimeout);
            connection.setRequestMethod(requestMethod);
            connection.setReadTimeout(requestTimeout);

            // A null header map is allowed here, unlike in iPOST and iPUT, and is treated as
            // empty.
            final Map<String, Object> requestHeaders = headers != null ? headers : new HashMap<String, Object>();

            for (final Map.Entry<String, Object> entry : requestHeaders.entrySet()) {
                // A null header value is sent as an empty string rather than skipped, so the
                // header name still goes out.
                String headerValue = entry.getValue() != null ? entry.getValue().toString() : "";
                connection.setRequestProperty(entry.getKey(), headerValue);
            }


            // The timer starts after the headers are set, so the logged duration covers only
            // building HttpResponse from the connection.
            long startTime = new Date().getTime();

            httpResponse = new HttpResponse(connection);

            // requestMethod is joined into the format pattern, and the three placeholders take the
            // URL, the status code and the elapsed milliseconds, as in "GET [url] Status Code
            // [200] in [135]".
            Logger.i("HTTPCLIENT", String.format(requestMethod + " [%s] Status Code [%d] in [%d]",
                    requestURL,
                    httpResponse.getCode(),
                    new Date().getTime() - startTime));

        } catch (final SocketTimeoutException e) {
            // Timeouts skip describeFailure and get a message naming the URL and the timeout value
            // in milliseconds, with the timeout exception kept as the cause.
            throw new RuntimeException("The Request URL " + requestURL + " timed out after." + requestTimeout, e);
        } catch (final Exception e) {
            // Any other failure, runtime ones included, is described from whatever state was
            // reached. Depending on which step threw, connection, requestURL and httpResponse may
            // still be null.
            String failureMessage;
            try {
                failureMessage = describeFailure(connection, requestURL, httpResponse);
            } catch (IOException describeException) {
                // If reading the error body fails, that IOException becomes the cause and the
                // original exception is not attached.
                throw new RuntimeException("Error while trying to " + requestMethod + " [" + requestURL + "]", describeException);
            }
            throw new RuntimeException(failureMessage, e);
        } finally {
            // disconnect also runs on success, before the return below, so callers use the
            // returned HttpResponse after its connection is closed.
            if (connection != null)
                connection.disconnect();
        }

        return httpResponse;
    }

    /**
     * requestTimeout is in milliseconds and applies separately to connecting and to each read.
     */
    public static HttpResponse iGET(final String url, final int requestTimeout, final Map<String, Object> headers) {
        return executeRequest("GET", url, requestTimeout, headers);
    }

    public static HttpResponse iGET(final String url, final Map<String, Object> headers) {
        return iGET(url, 0, headers);
    }

    public static HttpResponse iHEAD(final String url, final int requestTimeout, final Map<String, Object> headers) {
        return executeRequest("HEAD", url, requestTimeout, headers);
    }

    public static HttpResponse iHEAD(final String url, final Map<String, Object> headers) {
        return iHEAD(url, 0, headers);
    }

    /**
     * An empty TreeMap is passed on, so the header loop in the full iPOST always gets a non-null
     * map.
     */
    public static HttpResponse iPOST(final String url, final String body) {
        return iPOST(url, body, new TreeMap<String, Object>());
    }

    public static HttpResponse iPOST(final String url, final String body, final Map<String, Object> headers) {
        return iPOST(url, body, headers, 0, false);
    }

    /**
     * Fixes the encoding at UTF-8 and turns gzip off.
     */
    public static HttpResponse iPOST(final String url, final String body, final Map<String, Object> headers, final int requestTimeout) {
        return iPOST(url, body, headers, requestTimeout, "UTF-8", false);
    }

    /**
     * A null encoding uses the platform default for the body and its Content-Length. The headers
     * map must not be null.
     */
    public static HttpResponse iPOST(final String url, final String body, final Map<String, Object> headers, final int requestTimeout, final String encoding, final boolean GZIP) {
        HttpURLConnection connection = null;
        URL requestURL = null;
        try {

            requestURL = new URL(url);
            HttpURLConnection.setFollowRedirects(followRedirects);
            connection = (HttpURLConnection) requestURL.openConnection();
            connection.setConnectTimeout(requestTimeout);
            connection.setRequestMethod("POST");
            connection.setReadTimeout(requestTimeout);
            // Without gzip, the value is the byte count of the encoded body: "héllo" in UTF-8 is 6
            // bytes, so the header is "6". With gzip the compressed size isn't known in advance,
            // so "gzip" is sent as Content-Encoding instead and no length header is set here.
            String contentLengthValue = GZIP ? "gzip" : Integer.toString((encoding != null ? body.getBytes(encoding) : body.getBytes()).length);
            // Set before the caller's headers, so a Content-Length or Content-Encoding entry in
            // headers replaces this value.
            connection.setRequestProperty(GZIP ? "Content-Encoding" : "Content-Length", contentLengthValue);

            for (final Map.Entry<String, Object> entry : headers.entrySet()) {
                String headerValue = entry.getValue() != null ? entry.getValue().toString() : "";
                connection.setRequestProperty(entry.getKey(), headerValue);
            }
            connection.setUseCaches(false);
            connection.setDoInput(true);
            // setDoOutput must be true before getOutputStream, or HttpURLConnection refuses to
            // hand out a stream for the body.
            connection.setDoOutput(true);
            // getOutputStream connects, so every request property has to be set before this line;
            // setting one afterwards throws IllegalStateException.
            OutputStream stream = new DataOutputStream(connection.getOutputStream());
            if (GZIP) {
                // Wrapping the connection stream means every byte written below is compressed on
                // the way out.
                stream = new GZIPOutputStream(stream);
            }
            if (encoding != null) {
                stream.write(body.getBytes(encoding));
            } else {
                stream.write(body.getBytes());
            }

            stream.flush();
            // close finishes the gzip stream by writing its trailer and closes the connection's
            // output. This has to happen before HttpResponse reads the reply.
            stream.close();

            HttpResponse httpResponse = new HttpResponse(connection);
            // The body is left out of the log, since it may carry personal data.
            Logger.i("HttpClient", String.format("POST [%s] Status Code [%d]",
                    requestURL,
                    httpResponse.getCode()));

            return httpResponse;

        } catch (final SocketTimeoutException e) {
            // SocketTimeoutException and MalformedURLException are IOException subclasses, so they
            // are caught ahead of the general IOException branch. Each branch logs the flattened
            // trace and rethrows with the original as cause.
            Logger.e("HttpClient", "The Request URL " + requestURL + " timed out after." + requestTimeout + " " + throwableToString(e));
            throw new RuntimeException(e);
        } catch (MalformedURLException e) {
            Logger.e("HttpClient", "The Request URL " + requestURL + " is malformed. " + throwableToString(e));
            throw new RuntimeException(e);
        } catch (IOException e) {
            // Also reached by UnsupportedEncodingException when getBytes is given an unknown
            // encoding name, and by any other I/O failure while writing or reading.
            Logger.e("HttpClient", "Error while connecting to " + requestURL + " " + throwableToString(e));
            throw new RuntimeException(e);
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Same as the six-argument form with timeout 0 and UTF-8.
     */
    public static HttpResponse iPOST(final String url, final String body, final Map<String, Object> headers, final boolean GZIP) {
        return iPOST(url, body, headers, 0, GZIP);
    }

    public static HttpResponse iPOST(final String url, final String body, final Map<String, Object> headers, final int requestTimeout, final boolean GZIP) {
        return iPOST(url, body, headers, requestTimeout, "UTF-8", GZIP);
    }

    /**
     * Mirrors the matching iPOST overload: UTF-8 and gzip off.
     */
    public static HttpResponse iPUT(final String url, final String body, final Map<String, Object> headers, final int requestTimeout) {
        return iPUT(url, body, headers, requestTimeout, "UTF-8", false);
    }

    /**
     * Follows the same steps as the six-argument iPOST but with method PUT. The length or gzip
     * header is set first and caller headers may replace it. The caller's map must not be null,
     * and the body is written and closed before the reply is read.
     */
    public static HttpResponse iPUT(final String url, final String body, final Map<String, Object> headers, final int requestTimeout, final String encoding, final boolean GZIP) {
        HttpURLConnection connection = null;
        URL requestURL = null;
        try {

            requestURL = new URL(url);
            HttpURLConnection.setFollowRedirects(followRedirects);
            connection = (HttpURLConnection) requestURL.openConnection();
            connection.setConnectTimeout(requestTimeout);
            connection.setRequestMethod("PUT");
            connection.setReadTimeout(requestTimeout);
            // With gzip off and UTF-8, a 6-byte body gives "6"; with gzip on, the value is "gzip"
            // under Content-Encoding.
            String contentLengthValue = GZIP ? "gzip" : Integer.toString((encoding != null ? body.getBytes(encoding) : body.getBytes()).length);

            connection.setRequestProperty(GZIP ? "Content-Encoding" : "Content-Length", contentLengthValue);

            for (final Map.Entry<String, Object> entry : headers.entrySet()) {
                String headerValue = entry.getValue() != null ? entry.getValue().toString() : "";
                connection.setRequestProperty(entry.getKey(), headerValue);
            }
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            OutputStream stream = new DataOutputStream(connection.getOutputStream());
            if (GZIP) {
                stream = new GZIPOutputStream(stream);
            }
            if (encoding != null) {
                stream.write(body.getBytes(encoding));
            } else {
                stream.write(body.getBytes());
            }

            stream.flush();
            // Closing finishes the gzip trailer before the reply is read, as in iPOST.
            stream.close();

            HttpResponse httpResponse = new HttpResponse(connection);
            Logger.i("HttpClient", String.format("PUT [%s] Status Code [%d]",
                    requestURL,
                    httpResponse.getCode()));

            return httpResponse;

        } catch (final SocketTimeoutException e) {
            // As in iPOST, the two IOException subclasses are caught before the general branch,
            // and each branch rethrows the original as cause.
            Logger.e("HttpClient", "The Request URL " + requestURL + " timed out after." + requestTimeout + " " + throwableToString(e));
            throw new RuntimeException(e);
        } catch (MalformedURLException e) {
            Logger.e("HttpClient", "The Request URL " + requestURL + " is malformed. " + throwableToString(e));
            throw new RuntimeException(e);
        } catch (IOException e) {
            Logger.e("HttpClient", "Error while connecting to " + requestURL + " " + throwableToString(e));
            throw new RuntimeException(e);
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Takes effect from the next request, since each request method copies it into
     * HttpURLConnection.setFollowRedirects just before opening its connection.
     */
    public static void setFollowRedirects(final boolean redirects) {
        followRedirects = redirects;
    }

    /**
     * Reports this class's flag, not HttpURLConnection's JVM-wide setting, which other code can
     * change between requests.
     */
    public static boolean getFollowRedirects() {
        return followRedirects;
    }
}
