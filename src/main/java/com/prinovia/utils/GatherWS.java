package com.prinovia.utils;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.prinovia.classes.App;
import com.prinovia.classes.Utils;
import com.prinovia.consumer.MainActivity;
import com.prinovia.consumer.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Class to send requests to master via REST.
 */
public class GatherWS {

    /**
     * Every registered listener receives every response, whichever request produced it. Listeners
     * must filter by requestTAG. A listener that is already registered is not added again.
     */
    private static ArrayList<GatherWSListener> gatherWSListeners = new ArrayList<>();

    /**
     * Set by the public send methods and read by sendRequest. The request object captures the
     * value when it is built.
     */
    private static int reqMethod;
    private static String SEND_REQUEST_LOG_TAG = "sendRequest";
    /**
     * Guards the listener list. Listener callbacks run while this lock is held, over a copy of the
     * list, so a listener may remove itself in its callback.
     */
    private static Object syncObj = new Object();
    private static RequestQueue qRequest;

    /**
     * Interface for all implementing classes to handle the response from master.
     */
    public interface GatherWSListener {
        void OnResultReceived(JSONObject jsonObject, String requestTAG);

        void OnErrorReceived(JSONObject jsonObject, int statusCode, String requestTAG);

        void OnGatherWSComplete(String requestTAG);
    }


    /**
     * Sets the object that will handle the response from master.
     *
     * @param newGatherWSListener Object that will handle the response.
     */
    public static void setOnGatherWSResponse(GatherWSListener newGatherWSListener) {
        // A null or an already registered listener is ignored.
        synchronized (syncObj) {
            if (newGatherWSListener != null && !gatherWSListeners.contains(newGatherWSListener)) {
                gatherWSListeners.add(newGatherWSListener);
            }
        }
    }

    /**
     * Removes the object that was handling the response from master.
     *
     * @param newGatherWSListener Object that was handling the response.
     */
    public static void removeOnGatherWSResponse(GatherWSListener newGatherWSListener) {
        synchronized (syncObj) {
            if (newGatherWSListener != null) {
                // ArrayList.remove drops only the first matching entry.
                gatherWSListeners.remove(newGatherWSListener);
            }
        }
    }

    /**
     * Sends a POST request to master via REST.
     *
     * @param strURL             URL of the request.
     * @param objRequestJsonData Json object with data of the request.
     * @param requestTAG         Tag of the request.
     * @param newGatherWSListener     Object that will handle the response.
     */
    public static void sendPOSTRequest(String strURL, JSONStringer objRequestJsonData, String requestTAG, GatherWSListener newGatherWSListener) {
        // Must be assigned before sendRequest, which reads the method from this static field.
        reqMethod = Request.Method.POST;

        // The listener stays registered after this request completes, until
        // removeOnGatherWSResponse is called.
        setOnGatherWSResponse(newGatherWSListener);

        sendRequest(strURL, objRequestJsonData, requestTAG);
    }

    /**
     * Sends a POST request to master via REST.
     *
     * @param strURL             URL of the request.
     * @param objRequestJsonData Json object with data of the request.
     * @param requestTAG         Tag of the request.
     */
    public static void sendPOSTRequest(String strURL, JSONStringer objRequestJsonData, String requestTAG) {
        reqMethod = Request.Method.POST;
        sendRequest(strURL, objRequestJsonData, requestTAG);
    }

    /**
     * Sends a DELETE request to master via REST.
     *
     * @param strURL             URL of the request.
     * @param objRequestJsonData Json object with data of the request.
     * @param requestTAG         Tag of the request.
     * @param newGatherWSListener     Object that will handle the response.
     */
    public static void sendDELETERequest(String strURL, JSONStringer objRequestJsonData, String requestTAG, GatherWSListener newGatherWSListener) {
        reqMethod = Request.Method.DELETE;

        setOnGatherWSResponse(newGatherWSListener);

        sendRequest(strURL, objRequestJsonData, requestTAG);
    }

    /**
     * Sends a PUT request to master via REST.
     *
     * @param strURL             URL of the request.
     * @param objRequestJsonData Json object with data of the request.
     * @param requestTAG         Tag of the request.
     */
    public static void sendPUTRequest(String strURL, JSONStringer objRequestJsonData, String requestTAG) {
        reqMethod = Request.Method.PUT;
        sendRequest(strURL, objRequestJsonData, requestTAG);
    }

    /**
     * Sends a PUT request to master via REST.
     *
     * @param strURL             URL of the request.
     * @param objRequestJsonData Json object with data of the request.
     * @param requestTAG         Tag of the request.
     * @param newGatherWSListener     Object that will handle the response.
     */
    public static void sendPUTRequest(String strURL, JSONStringer objRequestJsonData, String requestTAG, GatherWSListener newGatherWSListener) {
        reqMethod = Request.Method.PUT;

        setOnGatherWSResponse(newGatherWSListener);

        sendRequest(strURL, objRequestJsonData, requestTAG);
    }

    /**
     * Sends a DELETE request to master via REST.
     *
     * @param strURL             URL of the request.
     * @param objRequestJsonData Json object with data of the request.
     * @param requestTAG         Tag of the request.
     */
    public static void sendDELETERequest(String strURL, JSONStringer objRequestJsonData, String requestTAG) {
        reqMethod = Request.Method.DELETE;
        sendRequest(strURL, objRequestJsonData, requestTAG);
    }

    /**
     * Sends a GET request to master via REST.
     *
     * @param strURL     URL of the request.
     * @param requestTAG Tag of the request.
     */
    public static void sendGETRequest(String strURL, String requestTAG) {
        reqMethod = Request.Method.GET;
        // GET sends no body, so no "Json Request" line is logged.
        sendRequest(strURL, null, requestTAG);
    }

    /**
     * Sends a GET request to master via REST.
     *
     * @param strURL     URL of the request.
     * @param requestTAG Tag of the request.
     * @param newGatherWSListener Object that will handle the response.
     */
    public static void sendGETRequest(String strURL, String requestTAG, GatherWSListener newGatherWSListener) {
        reqMethod = Request.Method.GET;

        setOnGatherWSResponse(newGatherWSListener);

        sendRequest(strURL, null, requestTAG);
    }

    /**
     * Handles and sends the request to master.
     *
     * @param strURL             URL of the request.
     * @param objRequestJsonData Json object with data of the request.
     * @param requestTAG         Tag of the request.
     */
    private static void sendRequest(String strURL, JSONStringer objRequestJsonData, final String requestTAG) {
        String MethodName;
        // The cases are Volley's Request.Method constants; any other method is logged by its number.
        switch (reqMethod) {
            case Request.Method.GET:
                MethodName = "GET";
                break;
            case Request.Method.POST:
                MethodName = "POST";
                break;
            case Request.Method.PUT:
                MethodName = "PUT";
                break;
            case Request.Method.DELETE:
                MethodName = "DELETE";
                break;
            default:
                MethodName = String.valueOf(reqMethod);
                break;
        }

        LogSendRequest("Method", MethodName, requestTAG, false);

        LogSendRequest("URL", strURL, requestTAG, false);

        Response.Listener<JSONObject> jsonObjectResponseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    synchronized (syncObj) {
                        // toString(4) pretty-prints with a four-space indent. If it throws, the
                        // catch below runs before any listener is called.
                        LogSendRequest("Json Reply", jsonObject.toString(4), requestTAG, false);

                        for (GatherWSListener gatherWSListener : new ArrayList<>(gatherWSListeners)) {
                            // Each listener has its own try, so one failing listener does not stop
                            // the rest. If OnResultReceived throws, OnGatherWSComplete is skipped
                            // for that listener.
                            try {
                                gatherWSListener.OnResultReceived(jsonObject, requestTAG);
                                gatherWSListener.OnGatherWSComplete(requestTAG);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException ex) {
                    LogSendRequest("Json Exception", ex.getMessage(), requestTAG, true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        Response.ErrorListener errResponseListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                synchronized (syncObj) {
                    for (GatherWSListener gatherWSListener : new ArrayList<>(gatherWSListeners)) {
                        try {
                            // networkResponse is null for timeouts and lost connections. Listeners
                            // then get status 0 and an empty message, as the network alert is
                            // shown below. Otherwise the body must be a JSON object with an
                            // "error" object, or the listener is skipped. The body is parsed again
                            // for each listener.
                            String json = error.networkResponse != null ? new String(error.networkResponse.data, "utf-8") : "{\"error\": {\"message\": \"\"}}";
                            JSONObject obj = new JSONObject(json.toString());
                            LogSendRequest("Json Reply", obj.toString(4), requestTAG, false);
                            JSONObject myJsonObj = obj.getJSONObject("error");
                            gatherWSListener.OnErrorReceived(myJsonObj, error.networkResponse != null ? error.networkResponse.statusCode : 0, requestTAG);
                            gatherWSListener.OnGatherWSComplete(requestTAG);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                // Logged only after all listeners have run.
                LogSendRequest("Error Response", error.getMessage(), requestTAG, true);

                // Shows the network alert for timeouts and lost connections, and logs the raw
                // error body.
                HandleResponseError(error, requestTAG);
            }
        };

        JSONObject jsonObject = null;

        if (objRequestJsonData != null) {
            try {
                // The JSONStringer text is re-parsed because JsonObjectRequest takes a JSONObject.
                // On failure, listeners get only OnGatherWSComplete, an alert is shown, and the
                // request is not sent.
                jsonObject = new JSONObject(objRequestJsonData.toString());
                LogSendRequest("Json Request", jsonObject.toString(4), requestTAG, false);
            } catch (JSONException ex) {
                synchronized (syncObj) {
                    for (GatherWSListener gatherWSListener : new ArrayList<>(gatherWSListeners)) {
                        try {
                            gatherWSListener.OnGatherWSComplete(requestTAG);
                        } catch (Exception ex2) {
                            ex2.printStackTrace();
                        }
                    }
                }

                Utils.showAlert(App.getContext(), "Request JSON not formatted correctly.");
                LogSendRequest("Request Json Error", ex.getMessage(), requestTAG, true);
                return;
            }
        }

        JsonObjectRequest request = new JsonObjectRequest(reqMethod, strURL, jsonObject, jsonObjectResponseListener, errResponseListener) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // Overriding getHeaders replaces Volley's empty default map. The value is
                // "APPNAME/BuildNumber " followed by the system http.agent.
                headers.put("User-Agent", App.APPNAME + "/" + App.BuildNumber + " " + System.getProperty("http.agent"));
                return headers;
            }
        };

        // 45000 ms first timeout, 2 retries. With Volley's default multiplier of 1, each retry
        // doubles the timeout: 45 s, 90 s, 180 s. That is up to three attempts, about 315 s in
        // total.
        request.setRetryPolicy(new DefaultRetryPolicy(45000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // One queue, built on first use, serves every request, so its worker threads are shared.
        if (qRequest == null)
            qRequest = Volley.newRequestQueue(App.getContext());
        qRequest.add(request);
    }

    /**
     * Handles the response from master.
     *
     * @param error      VolleyError from master.
     * @param requestTAG Tag of the request.
     */
    private static void HandleResponseError(VolleyError error, String requestTAG) {
        NetworkResponse response = error.networkResponse;
        // Only timeouts and lost connections show an alert here. Other errors are just logged.
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            Utils.showAlert(MainActivity.getInstance(), R.string.error_network);
        }
        if (response != null) {
            try {
                String json = new String(response.data, "utf-8");

                Log.d("error response", json);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                LogSendRequest("HandleResponseError UnsupportedEncodingException", e.getMessage(), requestTAG, true);

                Utils.showAlert(MainActivity.getInstance(), R.string.MSG_WENT_WRONG_H);
            }
        }
    }

    /**
     * Adds data to the log.
     *
     * @param messageTitle Title of the data being logged.
     * @param messageValue Value of the data being logged.
     * @param requestTAG   Tag of the request.
     * @param isError      If it is or not an error.
     */
    private static void LogSendRequest(String messageTitle, String messageValue, String requestTAG, boolean isError) {
        // With tag "login", an entry reads "sendRequest [login] ::: URL : <url>".
        String postMessage = "sendRequest [" + requestTAG + "] ::: " + messageTitle + " : ";

        if (isError) {
            Log.e(SEND_REQUEST_LOG_TAG, postMessage + messageValue);
        }
        else {
            Log.d(SEND_REQUEST_LOG_TAG, postMessage + messageValue);
        }
    }
}
