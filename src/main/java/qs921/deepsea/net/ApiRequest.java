package qs921.deepsea.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the SDK server. The request id is the API path (for example "user/login"); it is
 * added to the base URL, and the form params are POSTed with it.
 */
public class ApiRequest {

    private final String requestID;
    private String baseUrl = "";
    private final Map<String, String> formParams = new LinkedHashMap<String, String>();

    public ApiRequest(String requestID) {
        this.requestID = requestID;
    }

    public String getRequestID() {
        return requestID;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Adding a name again replaces its value; a null value is sent as an empty one.
     */
    public void addRequestFormParam(String name, String value) {
        formParams.put(name, value == null ? "" : value);
    }

    public Map<String, String> getRequestFormParams() {
        return formParams;
    }
}
