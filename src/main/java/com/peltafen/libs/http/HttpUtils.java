/*
 * Sends HTTP GET and POST requests through HttpURLConnection, builds their URLs and bodies, reads
 * responses as text or bytes, and packs byte payloads into Base64 frames keyed by random XOR keys.
 * The request methods take a Parameter that supplies the base URL, method name, parameter map and
 * timeout; buildUrl and encodeParams turn it into a URL query (form format) or a JSON body, and
 * readString collects the response. A refused or timed-out connection or a non-200 response
 * becomes an FTExceptions, and sneakyThrow lets checked exceptions leave methods that do not
 * declare them. The encode and decode methods share one frame layout: a length header, two random
 * keys, then the payload XORed with a key combined from both.
 */
package com.peltafen.libs.http;

import android.util.Base64;
import android.util.Log;

import com.peltafen.bushanoi.application.App;
import com.peltafen.libs.exception.ErrorCode;
import com.peltafen.libs.exception.FTExceptions;
import com.peltafen.libs.utils.LogUtils;
import com.peltafen.libs.utils.ToastUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.ByteUtils;

/**
 * Every field is a static final constant, so calls share no mutable state; each request method
 * opens its own connection and disconnects it in a finally block.
 */
public class HttpUtils {

    /** encoding for string */
    public static final String ENCODING = "UTF-8";

    /** form format */
    public static final int FORMAT_FORM = 0;

    /** json format */
    public static final int FORMAT_JSON = 1;

    /** buffer size */
    public static final int BUFFER_SIZE = 1024;

    /** tag for logging */
    public static final String TAG = "ServiceUtils";

    /**
     * The call order is openPostConnection, then writeBody, then reading the response code;
     * request properties must be set before writeBody calls getOutputStream, because that call
     * opens the connection.
     */
    public static String getServiceByPost(Parameter param) {
        try {
            // Starts as an empty string, so a malformed URL returns "" here, while getServiceByGet
            // returns null in the same case.
            String result = "";
            HttpURLConnection urlConnection = null;
            InputStream is = null;
            FTExceptions fte = null;
            try {
                urlConnection = openPostConnection(param);
                writeBody(urlConnection, param);
                // check response code
                urlConnection.connect();
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    is = urlConnection.getInputStream();
                    result = readString(is);
                }
                else {
                    AppLog.logError("getServiceByPost Response Code:" + responseCode);
                    fte = new FTExceptions(ErrorCode.REFUSE_CONNECTION);
                }
            }
            catch (MalformedURLException e) {
                // an invalid url gives an empty result
            }
            catch (ConnectException e1) {
                fte = new FTExceptions(ErrorCode.REFUSE_CONNECTION);
            }
            catch (SocketTimeoutException e3) {
                fte = new FTExceptions(ErrorCode.TIMEOUT_CONNECTION);
            }
            finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (is != null) {
                    is.close();
                }
            }
            // The FTExceptions is thrown only after the finally block has disconnected and closed
            // the stream; throwing it inside the catch blocks would have the same effect but could
            // not carry the non-200 case.
            if (fte != null) {
                throw fte;
            }
            return result;
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static String getServiceByGet(Parameter param) {
        try {
            String result = null;
            HttpURLConnection urlConnection = null;
            InputStream is = null;
            FTExceptions fte = null;
            try {
                // true puts the parameters into the query string in form format, e.g. base B,
                // method m and params {a=1} give B/m?a=1.
                URL url = new URL(buildUrl(param, true, FORMAT_FORM));
                LogUtils.logMessage(url.toString());

                urlConnection = (HttpURLConnection)url.openConnection();
                urlConnection.setConnectTimeout(param.getTimeout());
                urlConnection.setReadTimeout(param.getTimeout());
                urlConnection.setRequestMethod("GET");

                urlConnection.connect();
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    is = urlConnection.getInputStream();
                    result = readString(is);
                }
                else {
                    AppLog.logError("Response Code:" + responseCode);
                    fte = new FTExceptions(ErrorCode.REFUSE_CONNECTION);
                }
            }
            catch (MalformedURLException e) {
                // an invalid url gives a null result
            }
            catch (ConnectException e1) {
                fte = new FTExceptions(ErrorCode.REFUSE_CONNECTION);
            }
            catch (SocketTimeoutException e3) {
                fte = new FTExceptions(ErrorCode.TIMEOUT_CONNECTION);
            }
            finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }

                if (is != null) {
                    is.close();
                }
            }
            if (fte != null) {
                throw fte;
            }
            return result;
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Unlike fetchTextFromUrl, a malformed path surfaces here as a declared MalformedURLException,
     * because the URL is built before the catch in fetchTextFromUrl can see it.
     */
    public static String fetchText(String path) throws MalformedURLException {
        return fetchTextFromUrl(new URL(path));
    }

    /**
     * Differs from the other fetchers: a non-200 response is only logged and returns "", a plain
     * SocketException also maps to REFUSE_CONNECTION, and FTExceptions is declared instead of
     * being thrown through sneakyThrow.
     */
    public static String fetchTextWithTimeout(String path, int timeout)
            throws FTExceptions, IOException {
        String result = "";
        HttpURLConnection urlConnection = null;
        InputStream is = null;

        try {
            URL url = new URL(path);
            Log.d(TAG, url.toString());

            // No request method is set, so HttpURLConnection uses its default GET.
            urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setConnectTimeout(timeout);
            urlConnection.setReadTimeout(timeout);

            // check response code
            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = urlConnection.getInputStream();
                result = readString(is);
            }
            else {
                Log.d(TAG, "Response Code:" + responseCode);
            }
            // The stream is closed only on this success path; if readString throws, the finally
            // block disconnects without closing it.
            if (is != null) {
                is.close();
            }
        }
        catch (MalformedURLException e) {
            // an invalid url gives an empty result
        }
        catch (java.net.ConnectException e1) {
            throw new FTExceptions(ErrorCode.REFUSE_CONNECTION);
        }
        catch (java.net.SocketTimeoutException e3) {
            throw new FTExceptions(ErrorCode.TIMEOUT_CONNECTION);
        }
        catch (java.net.SocketException e4) {
            throw new FTExceptions(ErrorCode.REFUSE_CONNECTION);
        }
        finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Uses a fixed 10000 ms for both connect and read timeouts instead of a Parameter timeout.
     */
    public static String fetchTextFromUrl(URL url) {
        try {
            String result = null;
            HttpURLConnection urlConnection = null;
            InputStream is = null;
            FTExceptions fte = null;
            try {
                LogUtils.logMessage(url.toString());

                urlConnection = (HttpURLConnection)url.openConnection();
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(10000);
                urlConnection.setRequestMethod("GET");

                // check response code
                urlConnection.connect();
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    is = urlConnection.getInputStream();
                    result = readString(is);
                }
                else {
                    LogUtils.logMessage("Response Code:" + responseCode);
                    fte = new FTExceptions(ErrorCode.REFUSE_CONNECTION);
                }
            }
            catch (MalformedURLException e) {
                // an invalid url gives a null result
            }
            catch (ConnectException e1) {
                fte = new FTExceptions(ErrorCode.REFUSE_CONNECTION);
            }
            catch (SocketTimeoutException e3) {
                fte = new FTExceptions(ErrorCode.TIMEOUT_CONNECTION);
            }
            finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }

                if (is != null) {
                    is.close();
                }
            }

            if (fte != null) {
                throw fte;
            }
            return result;
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * readLine drops line terminators, so a response of "a", newline, "b" comes back as "ab", and
     * the joined text is then trimmed; the reader has no charset argument and uses the platform
     * default.
     */
    public static String readString(InputStream inputStream) {
        String result = "";
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    inputStream));
            StringBuffer buffer = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            result = buffer.toString().trim();

            // close reader
            reader.close();
        }
        catch (Exception e) {
            throw sneakyThrow(e);
        }

        return result;
    }

    /**
     * Copies the stream in BUFFER_SIZE chunks; on an IOException it returns null instead of
     * partial data, and it never closes the stream.
     */
    public static byte[] readBytes(InputStream inputStream) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int len;
        try {
            while ((len = inputStream.read(buffer, 0, BUFFER_SIZE)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            byteArrayOutputStream.flush();
        }
        catch (IOException e) {
            return null;
        }
        return byteArrayOutputStream.toByteArray();
    }

    public static void writeBody(HttpURLConnection urlConnection,
            Parameter param) throws IOException {
        // The body is encoded the same way as in openPostConnection, so it has the same bytes the
        // Content-Length header was computed from.
        String body = encodeParams(param.getParams(), FORMAT_JSON);

        OutputStream os = urlConnection.getOutputStream();

        OutputStreamWriter writer = new OutputStreamWriter(os, ENCODING);
        writer.write(body);
        writer.flush();
        // Closing the writer also closes the wrapped stream, so the os.close() after it has
        // nothing left to close.
        writer.close();
        os.close();
    }

    public static HttpURLConnection openPostConnection(Parameter param)
            throws IOException {
        // The body is computed here only to log it and to size the Content-Length header;
        // writeBody recomputes it when sending.
        String body = encodeParams(param.getParams(), FORMAT_JSON);
        // false leaves the query string off, so POST parameters travel only in the JSON body.
        String url = buildUrl(param, false, FORMAT_FORM);

        URL url_ = new URL(url);
        LogUtils.logMessage(url + "?" + body);
        ToastUtils.showBlackToast(App.context, url);

        HttpURLConnection urlConnection = (HttpURLConnection)url_
                .openConnection();
        urlConnection.setRequestMethod("POST");
        urlConnection.setDoOutput(true);
        urlConnection.setDoInput(true);
        // Chunk length 0 lets HttpURLConnection pick its default chunk size, so the body is
        // streamed instead of being buffered to learn its length.
        urlConnection.setChunkedStreamingMode(0);

        // set header params
        urlConnection
                .setRequestProperty("Accept-Charset", ENCODING.toUpperCase());
        urlConnection.setRequestProperty("Accept", "application/json");
        urlConnection.setRequestProperty("Content-Type", "application/json");
        urlConnection.setRequestProperty("Content-Length",
                String.valueOf(body.getBytes().length));

        // config connection
        urlConnection.setConnectTimeout(param.getTimeout());
        urlConnection.setReadTimeout(param.getTimeout());

        return urlConnection;
    }

    public static String buildUrl(Parameter param, boolean isEncodeParams,
            int format) {
        // A null param yields "", and a null parameter map with isEncodeParams true yields the URL
        // with no "?".
        StringBuffer result = new StringBuffer("");
        if (param != null) {
            result.append(param.getUrl());
            result.append("/" + param.getMethodName());
            // append parameter string
            HashMap<String, String> params = param.getParams();
            if (isEncodeParams && (params != null)) {
                result.append("?");
                // An empty map still appends "?", giving e.g. B/m? with nothing after it.
                result.append(encodeParams(params, format));
            }
        }
        return result.toString();
    }

    public static String encodeParams(HashMap<String, String> params,
            int format) {
        // A format other than FORMAT_FORM or FORMAT_JSON matches no case and returns "".
        String result = "";
        switch (format) {
        case FORMAT_FORM:
            result = toFormString(params);
            break;
        case FORMAT_JSON:
            result = toJsonString(params);
            break;
        }
        return result;
    }

    /**
     * Convert params to string with format: name=value&name2=value2
     */
    private static String toFormString(HashMap<String, String> params) {
        StringBuilder result = new StringBuilder();
        boolean fallbackFirst = true;
        boolean first = true;
        // Pairs come out in HashMap iteration order, which need not match the order they were put
        // in.
        Iterator<String> it = params.keySet().iterator();

        try {
            while (it.hasNext()) {
                String key = it.next();
                String value = params.get(key);

                if (first)
                    first = false;
                else
                    result.append("&");

                // Keys and values are percent-encoded as UTF-8, so a space becomes "+" and "&"
                // becomes %26.
                result.append(URLEncoder.encode(key, "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        catch (Exception e) {
            // the remaining params are appended without url encoding
            while (it.hasNext()) {
                String key = it.next();
                String value = params.get(key);

                if (fallbackFirst)
                    fallbackFirst = false;
                else
                    result.append("&");

                result.append(key);
                result.append("=");
                result.append(value);
            }
        }
        return result.toString();
    }

    /**
     * Convert params to json format
     */
    private static String toJsonString(HashMap<String, String> params) {
        String result = "";
        JSONObject jsonObject = new JSONObject();
        try {
            // A null map throws here; the exception is swallowed and the result is the empty
            // object "{}". Every value is put as a string.
            Iterator<String> it = params.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                String value = params.get(key);
                jsonObject.put(key, value);
            }
        }
        catch (Exception e) {
        }
        result = jsonObject.toString();
        return result;
    }

    /**
     * Reads byte 0 as the first key length, bytes 1 and 2 through ByteUtils.readShort as the
     * payload length, byte 3 as the second key length, then the first key, the second key and the
     * payload; bytes after the payload, such as the padding encodeXorPayload adds, are never read.
     */
    public static byte[] decodeXorPayload(String input) {
        byte[] data = Base64.decode(input, Base64.DEFAULT);
        byte la = (byte)data[0];
        short lb = ByteUtils.readShort(data, 1);
        byte lc = (byte)data[3];

        int offset = 4;
        byte[] A = new byte[la];
        for (int i = 0; i < la; ++i) {
            A[i] = data[offset + i];
        }

        offset += la;
        byte[] B = new byte[lc];
        for (int i = 0; i < lc; ++i) {
            B[i] = data[offset + i];
        }

        offset += lc;
        // A,B=>C
        byte[] C;
        // The combined key C is as long as the longer key: its first min(la, lc) bytes are A XOR B
        // and the rest are copied from the longer key, e.g. la=12, lc=10 gives C[0..9]=A^B and
        // C[10..11]=A[10..11].
        if (la >= lc) {
            C = new byte[la];
            int m = 0;
            while (m < lc) {
                C[m] = (byte)(A[m] ^ B[m]);
                ++m;
            }
            while (m < la) {
                C[m] = A[m];
                ++m;
            }
        }
        else {
            C = new byte[lc];
            int m = 0;
            while (m < la) {
                C[m] = (byte)(A[m] ^ B[m]);
                ++m;
            }
            while (m < lc) {
                C[m] = B[m];
                ++m;
            }

        }

        // extract data from data[]
        int nLen = C.length;
        byte[] result = new byte[lb];
        for (int m = 0; m < lb; ++m) {
            // The key repeats over the payload, so payload byte m is XORed with C[m % C.length],
            // the inverse of the XOR in encodeXorPayload.
            result[m] = (byte)(data[offset + m] ^ C[m % nLen]);
        }
        return result;
    }

    /**
     * Same decoding with a six-byte header: byte 0 is the first key length, the payload length is
     * read as a short from bytes 1 and 2, byte 5 is the second key length, and the keys start at
     * offset 6.
     */
    public static byte[] decodeXorPayloadWide(String input) {
        byte[] data = Base64.decode(input, Base64.DEFAULT);
        byte la = (byte)data[0];
        short lb = ByteUtils.readShort(data, 1);
        byte lc = (byte)data[5];

        int offset = 6;
        byte[] A = new byte[la];
        for (int i = 0; i < la; ++i) {
            A[i] = data[offset + i];
        }

        offset += la;
        byte[] B = new byte[lc];
        for (int i = 0; i < lc; ++i) {
            B[i] = data[offset + i];
        }

        offset += lc;
        // A,B=>C
        byte[] C;
        if (la >= lc) {
            C = new byte[la];
            int m = 0;
            while (m < lc) {
                C[m] = (byte)(A[m] ^ B[m]);
                ++m;
            }
            while (m < la) {
                C[m] = A[m];
                ++m;
            }
        }
        else {
            C = new byte[lc];
            int m = 0;
            while (m < la) {
                C[m] = (byte)(A[m] ^ B[m]);
                ++m;
            }
            while (m < lc) {
                C[m] = B[m];
                ++m;
            }

        }

        // extract data from data[]
        int nLen = C.length;
        byte[] result = new byte[lb];
        for (int m = 0; m < lb; ++m) {
            result[m] = (byte)(data[offset + m] ^ C[m % nLen]);
        }
        return result;
    }

    /**
     * Output layout: byte 0 holds la, bytes 1 and 2 the payload length, byte 3 lb, then key A, key
     * B, the XORed payload and any padding, all Base64-encoded.
     */
    public static String encodeXorPayload(byte[] line_data) {
        byte[] data = line_data;

        Random random = new Random();
        // pick 10-15 bytes
        int la = (random.nextInt(6) + 10);
        int lb = (random.nextInt(6) + 10);

        byte[] A = new byte[la];
        byte[] B = new byte[lb];

        // generate rand A,B
        random.nextBytes(A);
        random.nextBytes(B);

        // A,B=>C
        byte[] C;
        if (la >= lb) {
            C = new byte[la];
            int m = 0;
            while (m < lb) {
                C[m] = (byte)(A[m] ^ B[m]);
                ++m;
            }
            while (m < la) {
                C[m] = A[m];
                ++m;
            }
        }
        else {
            C = new byte[lb];
            int m = 0;
            while (m < la) {
                C[m] = (byte)(A[m] ^ B[m]);
                ++m;
            }
            while (m < lb) {
                C[m] = B[m];
                ++m;
            }

        }

        int nDataLen = data.length;
        int nTmpLen = la + lb + nDataLen + 4;
        // Frames shorter than 128 bytes are padded to exactly 131 bytes, e.g. la=10, lb=12 and 20
        // data bytes give nTmpLen=46, dataPadding=85 and a 131-byte frame; frames of 128 or more
        // get no padding.
        int dataPadding = (nTmpLen < 128) ? (128 + 3 - nTmpLen) : 0;

        // concatenate data into one array
        byte[] result = new byte[nTmpLen + dataPadding];
        int offset = 0;

        result[0] = (byte)la;
        // The (short) cast keeps only the low 16 bits of the payload length, so the header can
        // record lengths up to 65535.
        ByteUtils.writeShort(result, (short)nDataLen, 1);
        result[3] = (byte)lb;

        offset = 4;
        for (int i = 0; i < la; ++i) {
            result[offset + i] = A[i];
        }
        offset += la;
        for (int i = 0; i < lb; ++i) {
            result[offset + i] = B[i];
        }

        offset += lb;
        // encrypt data into result[]
        int nLen = C.length;
        for (int i = 0; i < nDataLen; ++i) {
            result[offset + i] = (byte)(data[i] ^ C[i % nLen]);
        }

        if (dataPadding > 0) {

            // padding
            offset += nDataLen;
            // The first padding byte stores the padding length, 85 in the example above, and the
            // remaining dataPadding - 1 bytes are random, filling the frame to its end.
            result[offset] = (byte)dataPadding;

            offset++;
            byte[] padding = new byte[dataPadding];
            random.nextBytes(padding);
            for (int i = 0; i < dataPadding - 1; ++i) {
                result[offset + i] = padding[i];
            }
        }

        return Base64.encodeToString(result, Base64.DEFAULT);
    }

    /**
     * Same scheme as encodeXorPayload, but the payload length goes into a four-byte int at bytes 1
     * to 4, lb moves to byte 5 and the keys start at offset 6.
     */
    public static String encodeXorPayloadWide(byte[] line_data) {
        byte[] data = line_data;

        Random random = new Random();
        // pick 10-15 bytes
        int la = (random.nextInt(6) + 10);
        int lb = (random.nextInt(6) + 10);

        byte[] A = new byte[la];
        byte[] B = new byte[lb];

        // generate rand A,B
        random.nextBytes(A);
        random.nextBytes(B);

        // A,B=>C
        byte[] C;
        if (la >= lb) {
            C = new byte[la];
            int m = 0;
            while (m < lb) {
                C[m] = (byte)(A[m] ^ B[m]);
                ++m;
            }
            while (m < la) {
                C[m] = A[m];
                ++m;
            }
        }
        else {
            C = new byte[lb];
            int m = 0;
            while (m < la) {
                C[m] = (byte)(A[m] ^ B[m]);
                ++m;
            }
            while (m < lb) {
                C[m] = B[m];
                ++m;
            }

        }

        int nDataLen = data.length;
        int nTmpLen = la + lb + nDataLen + 6;
        // With the two extra header bytes, frames under 128 bytes are padded to exactly 133, e.g.
        // nTmpLen 48 gives dataPadding 85.
        int dataPadding = (nTmpLen < 128) ? (128 + 5 - nTmpLen) : 0;

        // concatenate data into one array
        byte[] result = new byte[nTmpLen + dataPadding];
        int offset = 0;

        result[0] = (byte)la;
        ByteUtils.writeInt(result, nDataLen, 1);
        result[5] = (byte)lb;

        offset = 6;
        for (int i = 0; i < la; ++i) {
            result[offset + i] = A[i];
        }
        offset += la;
        for (int i = 0; i < lb; ++i) {
            result[offset + i] = B[i];
        }

        offset += lb;
        // encrypt data into result[]
        int nLen = C.length;
        for (int i = 0; i < nDataLen; ++i) {
            result[offset + i] = (byte)(data[i] ^ C[i % nLen]);
        }

        if (dataPadding > 0) {

            // padding
            offset += nDataLen;
            result[offset] = (byte)dataPadding;

            offset++;
            byte[] padding = new byte[dataPadding];
            random.nextBytes(padding);
            for (int i = 0; i < dataPadding - 1; ++i) {
                result[offset + i] = padding[i];
            }
        }

        return Base64.encodeToString(result, Base64.DEFAULT);
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the compiler accepts a checked
        // exception leaving without a throws clause; the method always throws, and its return type
        // only lets callers write "throw sneakyThrow(t)" to end a path.
        throw (T) thrown;
    }

}
