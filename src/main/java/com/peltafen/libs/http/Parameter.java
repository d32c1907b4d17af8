/*
 * Carries everything HttpUtils needs for one call: URL, endpoint method name, GET or POST, a
 * string parameter map, a timeout and a parameter type. BaseRequest fills one per send through its
 * setters, and a RequestCodec builds one for RequestTask.
 */
package com.peltafen.libs.http;

import java.util.HashMap;

public class Parameter {

    public enum RequestMethod {
        GET,
        POST
    }

    public enum ParamType {
        TEXT,
        JSON;
    }

    public enum ContentType {
        /**
         * The only content type defined.
         */
        Octet("application/octet-stream");
        public String mimeType;

        ContentType(String s) {
            mimeType = s;
        }

        public String getMimeType() {
            return mimeType;
        }
    }

    private String methodName;
    private String url;
    private ParamType paramType;
    private RequestMethod requestMethod;
    private HashMap<String, String> params;
    public static final int DEFAULT_TIMEOUT = 10 * 1000;
    /**
     * Same 10 * 1000 default that BaseRequest.getRequestTimeout returns.
     */
    private int timeout = DEFAULT_TIMEOUT;
    private int requestCount = 1;

    /**
     * Public and left null by both constructors.
     */
    public Object payload;

    public Parameter() {
        this.params = new HashMap<>();
        this.paramType = Parameter.ParamType.TEXT;
        this.requestMethod = Parameter.RequestMethod.GET;
    }

    /**
     * Stores the caller's map by reference, so addParam writes into it, and addParam throws
     * NullPointerException if null was passed. The timeout and request count keep their field
     * defaults.
     */
    public Parameter(String url, String methodName, HashMap<String, String> params) {
        this.paramType = Parameter.ParamType.TEXT;
        this.requestMethod = Parameter.RequestMethod.GET;
        this.url = url;
        this.methodName = methodName;
        this.params = params;
    }


    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public ParamType getParamType() {
        return paramType;
    }

    public String getMethodName() {
        return methodName;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public RequestMethod getRequestMethod() {
        return requestMethod;
    }

    public int getRequestCount() {
        return requestCount;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getUrl() {
        return url;
    }

    public void setParamType(ParamType paramType) {
        this.paramType = paramType;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public void setRequestMethod(RequestMethod requestMethod) {
        this.requestMethod = requestMethod;
    }

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
