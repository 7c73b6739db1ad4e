/*
 * Sends a BaseRequest over HttpURLConnection and returns the response body as a string.
 * executeByMethod picks a path from the request's getMethod. postRequest builds the signed bundle,
 * writes either a multipart body of parameters or the encoded data field, and hands the connection
 * to readResponse. Network and protocol failures in postRequest and readResponse are not thrown;
 * they come back as text starting with "Exception:", so callers tell success from failure by that
 * prefix. buildQuery is a separate helper that turns a map into a query string with an optional
 * sign.
 */
package com.alrerix.package_.request;

import android.os.Bundle;

import com.alrerix.xiaomi.activation.Logger;
import com.alrerix.xiaomi.activation.SignUtil;
import com.alrerix.xiaomi.net.IoUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 执行请求的帮助类
 */
public class HttpRequests {

    /**
     * Each multipart part opens with "--******" plus CRLF, and the body closes with "--******--".
     * These are public non-final statics, so reassigning them changes every later multipart body.
     */
    public static String LINE_BREAK = "\r\n";
    public static String BOUNDARY = "******";
    public static String BOUNDARY_PREFIX = "--";

    /**
     * 默认使用 method = 1 进行请求
     */
    public static String execute(BaseRequest request){
        // Method 1 selects the urlencoded branch in postRequest.
        return executeByMethod(request, 1);
    }

    /**
     * 按请求的方法 (POST / POST_ANTI / GET) 进行请求
     *
     * @param method 0 表示以 multipart/form-data 提交参数，
     *               其他值表示以 application/x-www-form-urlencoded 提交 data；
     *               POST_ANTI 请求始终使用 0
     */
    public static String executeByMethod(BaseRequest request, int method) {

        // An unrecognised method name sends nothing and returns an empty string.
        String requestMethod = request.getMethod();
        String response = "";
        if ("POST".equals(requestMethod)) {
            response = postRequest(request, method);
        } else if ("POST_ANTI".equals(requestMethod)) {
            // POST_ANTI always uses the multipart branch, whatever the method argument.
            response = postRequest(request, 0);
        } else if ("GET".equals(requestMethod)) {
            response = getRequest(request, method);
        }

        return response;
    }

    public static String postRequest(BaseRequest request, int method) {
        String requestUrl = request.getRequestUrl();

        // The bundle is built for both branches; in the multipart branch its values only feed the
        // log line.
        Bundle bundle = request.buildBundle();
        String data = bundle.getString("data");
        String rawRequest = bundle.getString("rawRequest");

        HttpURLConnection conn = null;
        OutputStream outputStream = null;
        DataOutputStream ds = null;
        try {

            String response;

            conn = (HttpURLConnection) new URL(requestUrl).openConnection();

            conn.setDoInput(true);
            conn.setDoOutput(true);
            // The connect and read timeouts are each 30 000 ms.
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setRequestMethod("POST");

            if (method == 0) {
                conn.setRequestProperty("Connection", "Keep-alive");// 维持长连接
                conn.setRequestProperty("Content-Type",
                        "multipart/form-data; boundary=" + BOUNDARY);
                outputStream = conn.getOutputStream();
                ds = new DataOutputStream(outputStream);

                StringBuilder sb = new StringBuilder();

                // Multipart fields come from a fresh buildParams call, so they are plain values
                // without the sign field or the password hashing that buildSignedParams applies.
                // HashMap iteration order decides the order of the parts.
                HashMap<String, String> params = request.buildParams();
                for (String key : params.keySet()) {
                    String value = params.get(key);
                    // Each part is a boundary line, a Content-Disposition naming the field, a
                    // content-type line, a blank line, and then the value followed by CRLF.
                    sb.append(BOUNDARY_PREFIX);
                    sb.append(BOUNDARY);
                    sb.append(LINE_BREAK);
                    sb.append("Content-Disposition: form-data; name=\"")
                            .append(key).append("\"").append(LINE_BREAK);
                    sb.append("Content-Type: text/plain; charset=")
                            .append("UTF-8").append(LINE_BREAK);
                    sb.append(LINE_BREAK);
                    sb.append(value).append(LINE_BREAK);
                }

                // The closing delimiter adds a trailing "--" after the boundary.
                sb.append(BOUNDARY_PREFIX);
                sb.append(BOUNDARY);
                sb.append(BOUNDARY_PREFIX);
                sb.append(LINE_BREAK);

                ds.write(sb.toString().getBytes());
            } else {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                outputStream = conn.getOutputStream();
                ds = new DataOutputStream(outputStream);
                // The body is the "data=..." string from buildBundle, which is already
                // URL-encoded.
                ds.write(data.getBytes());
            }

            ds.flush();
            // Flushing first makes sure the written body has reached the connection before
            // readResponse asks for the response code.
            response = readResponse(conn);

            Logger.debug(String.format("requestUrl : %s \n" +
                            "rawRequest : %s \n" +
                            "requestParams : %s \n" +
                            "response : %s ",
                    requestUrl, rawRequest, data, response));
            return response;
        } catch (ProtocolException e) {
            e.printStackTrace();
            return "Exception:没有指定通信协议异常，" + e.getLocalizedMessage();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "Exception:URL 异常，" + e.getLocalizedMessage();
        } catch (IOException e) {
            e.printStackTrace();
            return "Exception:" + e.getLocalizedMessage();
        } catch (Exception e) {
            e.printStackTrace();
            return "Exception:" + e.getLocalizedMessage();
        } finally {
            // Both streams are closed and the connection is dropped on every path, including the
            // returns from the catch blocks.
            IoUtil.closeStream(outputStream);
            IoUtil.closeStream(ds);
            if (conn != null)
                conn.disconnect();
        }
    }

    public static String getRequest(BaseRequest request, int method) {
        return null;
    }

    /**
     * Reads the body only on HTTP 200. Any other code returns text holding the code and reason
     * phrase, and any error becomes "Exception:" text.
     */
    public static String readResponse(HttpURLConnection conn) {

        int responseCode;
        InputStream inputStream = null;
        ByteArrayOutputStream bos = null;
        try {
            responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = conn.getInputStream();
                bos = new ByteArrayOutputStream();
                byte[] data = new byte[1024];
                int length;
                // read returns -1 at end of stream, which ends the loop; chunks of up to 1024
                // bytes are appended to the buffer.
                while ((length = inputStream.read(data)) > 0) {
                    bos.write(data, 0, length);
                }
                // The bytes are decoded as UTF-8 only after the full body is collected, so
                // multi-byte characters split across chunks still decode correctly.
                return new String(bos.toByteArray(), "utf-8");
            } else {
                return "Exception:\n响应码：" + responseCode + "\n返回信息：" + conn.getResponseMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "Exception:" + e.getLocalizedMessage();
        } finally {
            IoUtil.closeStream(inputStream);
            IoUtil.closeStream(bos);
        }
    }

    /**
     * Joins entries as key=value with '&', URL-encoding each value in UTF-8, in the map's
     * iteration order. With useSign it also appends sign=, computed over the values in sorted-key
     * order, unencoded and with no salt. For example, with a iterated before b, {a:"1", b:"x y"}
     * gives "a=1&b=x+y", and the sign is taken over "1x y".
     */
    public static String buildQuery(Map<String, String> requestParams, boolean useSign) {
        StringBuilder sb = new StringBuilder();
        // index counts the entries already written, so '&' goes only between them.
        int index = 0;
        for (String key : requestParams.keySet()) {
            if (index > 0)
                sb.append("&");
            try {
                sb.append(String.format("%s=%s",
                        key, URLEncoder.encode(requestParams.get(key), "utf-8")));
            } catch (UnsupportedEncodingException e) {
                // A UTF-8 encoding failure is rethrown unchecked instead of being returned as
                // text.
                throw new RuntimeException(e);
            }
            index++;
        }

        if (useSign) {
            List<String> keys = new ArrayList<String>(requestParams.keySet());
            Collections.sort(keys);
            String key, value;
            StringBuilder signSb = new StringBuilder();
            for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {
                key = it.next();
                value = requestParams.get(key);
                signSb.append(value);
            }
            String sign = SignUtil.sign(signSb.toString());

            // On an empty map no '&' is added, giving just "sign=...".
            if (index > 0)
                sb.append("&");
            sb.append(String.format("sign=%s", sign));
        }

        return sb.toString();
    }
}
