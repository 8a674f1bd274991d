/*
 * Background HTTP helper built on AsyncTask and the Apache HttpClient: execute takes the URL,
 * doInBackground sends a GET with parameters in the query string or a POST with them as a form
 * body, and the response body comes back as a String. The constructors fix method, parameters,
 * label and headers before execute is called. The Context passed in is cast to
 * OnAsyncRequestComplete, and on the UI thread the result is handed to its asyncResponse with the
 * label, so one activity can route several requests. Network failures become error strings rather
 * than exceptions.
 */
package com.zalnevik.mati.secondarysalesforce;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class CallRestApi extends AsyncTask<String, Integer, String> {

    /**
     * Implemented by the starting context; label echoes the value given to the constructor so
     * replies can be told apart.
     */
    public interface OnAsyncRequestComplete {
        public void asyncResponse(String response, String label);
    }

    OnAsyncRequestComplete caller;
    Context context;

    /**
     * Defaults kept by the shorter constructors: GET, an empty label, and no parameters or
     * headers.
     */
    String method = "GET";
    String label = "";
    List<NameValuePair> parameters = null;
    List<NameValuePair> headers = null;
    ProgressDialog pDialog = null;

    String TAG = "CallRestAPI";

    public CallRestApi(Context context) {
        // Throws ClassCastException at construction if the context does not implement
        // OnAsyncRequestComplete.
        this.caller = (OnAsyncRequestComplete)context;
        this.context = context;
    }

    public CallRestApi(Context context, String method) {
        this.caller = (OnAsyncRequestComplete)context;
        this.context = context;
        this.method = method;
    }

    public CallRestApi(Context context, String method, List<NameValuePair> parameters) {
        this.caller = (OnAsyncRequestComplete)context;
        this.context = context;
        this.method = method;
        this.parameters = parameters;
    }

    public CallRestApi(Context context, String method, List<NameValuePair> parameters, String label) {
        this.caller = (OnAsyncRequestComplete)context;
        this.context = context;
        this.method = method;
        this.parameters = parameters;
        this.label = label;
    }

    public CallRestApi(Context context, String method, List<NameValuePair> parameters, String label, List<NameValuePair> headers) {
        this.caller = (OnAsyncRequestComplete)context;
        this.context = context;
        this.method = method;
        this.parameters = parameters;
        this.label = label;
        this.headers = headers;
    }

    @Override
    public void onPreExecute() {
        if(pDialog != null) {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Pobieranie danych..");
            pDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;

        // Only the first argument of execute is used as the URL; any further ones are ignored.
        String url = params[0];
        if (method == "POST") {
            result = post(url);
        } else if (method == "GET") {
            // by default it is GET so simply call the api
            result = call(url);
        } else {
            // Any method value not matched above is also sent as a GET.
            result = call(url);
        }

        return result;
    }

    @Override
    public void onPostExecute(String result) {
        if(pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        // A null result, from a failed body read, gets no callback, so the caller hears nothing in
        // that case.
        if(result != null) {
            Log.i(TAG, result);
            caller.asyncResponse(result, label);
        }
    }

    @Override
    protected void onCancelled(String result) {
        if(pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        if(result != null) {
            Log.i(TAG, result);
            caller.asyncResponse(result, label);
        }
    }

    private String call(String url) {
        HttpResponse response = null;

        try {
            // convert NameValuePair to encoded url
            if (parameters != null) {
                String paramString = "";
                for (NameValuePair param : parameters) {
                    // Each pair becomes name=value& with only the value URL-encoded; e.g. a=1 and
                    // b="x y" give "?a=1&b=x+y&", trailing & included.
                    paramString += param.getName()+"="+ URLEncoder.encode(param.getValue(), "utf8") +"&";
                }
                if (paramString != "") {
                    url += "?" + paramString;
                }
            }

            // call rest api
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(url);
            if (headers != null) {
                // set headers; only names are logged, values may hold credentials
                for (NameValuePair header : headers) {
                    // setHeader replaces any earlier header of the same name, so with duplicate
                    // names the last value in the list wins.
                    httpGet.setHeader(header.getName(), header.getValue());
                    Log.i(TAG, header.getName());
                }
            }
            Log.i(TAG, url);

            response = httpClient.execute(httpGet);

            return stringifyResponse(response);

        } catch (ClientProtocolException e) {
            Log.i("ClientProtocolException", e.getMessage());
            // Failures are turned into a JSON-shaped error string with code 505 and empty data, so
            // the caller gets text to parse instead of an exception.
            return "{\n" +
                    "    \"data\": [],\n" +
                    "    \"errors\": {\n" +
                    "        \"code\": 505,\n" +
                    "        \"name\": \"ClientProtocolException\",\n" +
                    "        \"message\": '" + e.getMessage() + "'\n" +
                    "    }\n" +
                    "}";
        } catch (IOException e) {
            Log.i(TAG+" IOException", e.getMessage() );
            return "{\n" +
                    "    \"data\": [],\n" +
                    "    \"errors\": {\n" +
                    "        \"code\": 505,\n" +
                    "        \"name\": \"IOException\",\n" +
                    "        \"message\": 'Brak połączenia z internetem. " + e.getMessage() + "'\n" +
                    "    }\n" +
                    "}";
        }
    }

    private String post(String url) {
        HttpResponse response = null;

        try {
            // call rest api
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);

            if(parameters != null) {
                // Parameters go into the body as application/x-www-form-urlencoded in UTF-8; the
                // URL is left unchanged.
                httpPost.setEntity(new UrlEncodedFormEntity(parameters,"UTF-8"));
                // display params
                for (NameValuePair param : parameters) {
                    Log.i(TAG, param.getName() + ":" + param.getValue());
                }
            }

            if (headers != null) {
                // set headers; only names are logged, values may hold credentials
                for (NameValuePair header : headers) {
                    // As in call, the last header with a given name wins.
                    httpPost.setHeader(header.getName(), header.getValue());
                    Log.i(TAG, header.getName());
                }
            }
            Log.i(TAG, url);

            // The HTTP status is not checked, so an error body from the server is returned just
            // like a success.
            response = httpClient.execute(httpPost);

            return stringifyResponse(response);

        } catch (ClientProtocolException e) {
            Log.i("ClientProtocolException", e.getMessage());
            return "{\n" +
                    "    \"data\": [],\n" +
                    "    \"errors\": {\n" +
                    "        \"code\": 505,\n" +
                    "        \"name\": \"ClientProtocolException\",\n" +
                    "        \"message\": '" + e.getMessage() + "'\n" +
                    "    }\n" +
                    "}";
        } catch (IOException e) {
            Log.i(TAG+" IOException", e.getMessage() );
            return "{\n" +
                    "    \"data\": [],\n" +
                    "    \"errors\": {\n" +
                    "        \"code\": 505,\n" +
                    "        \"name\": \"IOException\",\n" +
                    "        \"message\": 'Brak połączenia z internetem. " + e.getMessage() + "'\n" +
                    "    }\n" +
                    "}";
        }

    }

    private String stringifyResponse(HttpResponse response) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuffer sb = new StringBuffer("");
            String line = "";
            // readLine strips line breaks and they are not added back, so a body spread over
            // several lines comes back joined into one line.
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
            in.close();
            Log.i(TAG, "Response: " + sb.toString());
            return sb.toString();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only after a read failure; null here makes onPostExecute skip the callback.
        return null;
    }

}
