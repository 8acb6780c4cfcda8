/*
 * Callers take a BatchRequest from newRequest, fill it through its chained setters, then call
 * getRequests to turn every request into one JSON array, in creation order. The builder keeps each
 * request by reference, so changes made after newRequest still appear in the output, and
 * getRequests can be called more than once.
 */
package cir.ca.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects the sub-requests of one call to the "batch" endpoint, in the order they are made.
 */
public class BatchBuilder {

    private final List<BatchRequest> requests = new ArrayList<BatchRequest>();

    public BatchRequest newRequest() {
        BatchRequest request = new BatchRequest();
        requests.add(request);
        return request;
    }

    /**
     * The batch: [{"method":"POST","path":"/story/follow","params":{"story_id":"1","auth_token":"t"}}, ...]
     */
    public JSONArray getRequests() {
        JSONArray batch = new JSONArray();
        for (BatchRequest request : requests) {
            Map<String, Object> json = new LinkedHashMap<String, Object>();
            json.put("method", request.method);
            json.put("path", request.path);
            // A name put twice keeps only its last value, because the map's put replaces it.
            json.put("params", new JSONObject(request.params));
            batch.put(new JSONObject(json));
        }
        return batch;
    }

    /**
     * One sub-request. setMethod, setEndpoint and putParam are other names for method, path and param.
     */
    public static class BatchRequest {

        private String method;
        private String path;
        /**
         * LinkedHashMap keeps params in the order their names were first put.
         */
        private final Map<String, String> params = new LinkedHashMap<String, String>();

        public BatchRequest method(String method) {
            this.method = method;
            return this;
        }

        public BatchRequest path(String path) {
            this.path = path;
            return this;
        }

        public BatchRequest param(String name, String value) {
            params.put(name, value);
            return this;
        }

        public BatchRequest setMethod(String method) {
            return method(method);
        }

        public BatchRequest setEndpoint(String path) {
            return path(path);
        }

        public BatchRequest putParam(String name, String value) {
            return param(name, value);
        }
    }
}
