/*
 * Gatekeeper screen that makes the salesman accept the regulations before reaching sync. If the
 * acceptRegulations key is already in MyPrefs it forwards straight to SyncActivity. Otherwise it
 * GETs the regulations text through CallRestApi and later POSTs the acceptance to the same
 * endpoint. Both requests report back through asyncResponse, which dispatches on the label given
 * at call time, so the labels passed to CallRestApi must match its switch cases. A 401 answer to
 * either request wipes the stored preferences and returns to login.
 */
package com.zalnevik.mati.secondarysalesforce;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegulationsActivity extends AppCompatActivity implements CallRestApi.OnAsyncRequestComplete {

    String API_url;
    SharedPreferences sharedpreferences;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_regulations);

        sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        // Only the presence of the key is checked, not its value.
        if (sharedpreferences.contains("acceptRegulations")) {
            goToSync();
            // Returning here keeps the download below from starting once the screen has already
            // been handed off to sync.
            return;
        }
        // API_url is set only on this path, and both requests build their URL from it, so it must
        // be assigned before downloadRegulations runs.
        API_url = getString(R.string.API_URL);
        downloadRegulations();
        Toast.makeText(getApplicationContext(), R.string.regulation_download_please_wait, Toast.LENGTH_SHORT).show();
    }

    public void goToSync(){
        Intent intent = new Intent(this, SyncActivity.class);
        startActivity(intent);
        // The fade transition is set right after startActivity so it applies to this switch;
        // finish removes this screen so back does not return to it.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        finish();
    }

    private void downloadRegulations(){
        sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        final ArrayList<NameValuePair> headers = new ArrayList<>();
        // The stored API key is sent as the Authorization header, or "0" when none is stored; the
        // device language goes along so the server can choose the language of the text.
        headers.add(new BasicNameValuePair("Authorization", sharedpreferences.getString("salesman_apikey", "0")));
        String currentLang = Locale.getDefault().getLanguage();
        headers.add(new BasicNameValuePair("Accept-Language", currentLang));

        // Runs asynchronously; the result arrives in asyncResponse with the label get_regulations.
        new CallRestApi(this, "GET", null, "get_regulations", headers).execute(API_url + "regulations.json");
    }

    private void acceptRegulations(){
        Toast.makeText(getApplicationContext(), R.string.sending_data_please_wait, Toast.LENGTH_SHORT).show();
        sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        final ArrayList<NameValuePair> headers = new ArrayList<>();
        headers.add(new BasicNameValuePair("Authorization", sharedpreferences.getString("salesman_apikey", "0")));
        String currentLang = Locale.getDefault().getLanguage();
        headers.add(new BasicNameValuePair("Accept-Language", currentLang));

        // Same headers and URL as the download but sent as a POST; the answer comes back labelled
        // accept_regulations.
        new CallRestApi(this, "POST", null, "accept_regulations", headers).execute(API_url + "regulations.json");
    }

    @Override
    public void asyncResponse(String response, String label) {
        // parse json
        try {
            // Any JSONException, including a response that is not JSON, is only printed in the
            // catch, so the screen stays as it was.
            Log.i("SSF", "Response: "+response + ", label: "+label);
            JSONObject json = new JSONObject(response);
            switch (label){
                case "get_regulations":
                    // A non-null code field marks a server error; only 401 is acted on, and other
                    // codes are just logged.
                    if(!json.isNull("code")) {
                        Log.i("JSON ERROR", json.getString("code"));
                        if (json.getString("code").equals("401")) {
                            Toast.makeText(getApplicationContext(), R.string.session_over, Toast.LENGTH_LONG).show();
                            sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            editor.remove("salesman_id");
                            editor.remove("acceptRegulations");
                            // clear empties every key in MyPrefs, so the whole stored session is
                            // dropped, not only the two keys removed above.
                            editor.clear();
                            editor.commit();
                            Intent intent = new Intent(this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }else{
                        if(json.isNull("errors")) {
                            JSONObject data = json.getJSONObject("data");
                            TextView regulations = (TextView) findViewById(R.id.regulations);
                            Button accept = (Button) findViewById(R.id.accept);

                            // The server text is treated as HTML: it is wrapped in a grey-text
                            // style block, and plain newlines become <br> so its line breaks
                            // survive rendering.
                            String yourHtmlText = data.getString("Regulations");
                            String text = "<style> " +
                                    "div,p,body { color:#888; } " +
                                    ".message { margin:10px; } " +
                                    "</style>" +
                                    "<div class=message> " + yourHtmlText + " </div>";
                            text = text.replace("\n", "<br>");
                            WebView webView = (WebView) findViewById(R.id.regulationsWeb);
                            webView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);

                            // The TextView also receives the text but is hidden, so the user reads
                            // the WebView; the same view is reused for the error message below.
                            regulations.setText(data.getString("Regulations"));
                            regulations.setVisibility(View.GONE);

                            sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

                            accept.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    acceptRegulations();
                                }
                            });
                        }else{
                            // When errors is non-null, the accept button becomes a retry button
                            // that calls downloadRegulations again.
                            TextView regulations = (TextView) findViewById(R.id.regulations);
                            regulations.setText(getString(R.string.cant_download_regulations));
                            Button accept = (Button) findViewById(R.id.accept);
                            accept.setText(getString(R.string.download_regulations));
                            accept.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    downloadRegulations();
                                }
                            });
                        }
                    }
                    break;

                case "accept_regulations":
                    if(!json.isNull("code")) {
                        Log.i("JSON ERROR", json.getString("code"));
                        if (json.getString("code").equals("401")) {
                            Toast.makeText(getApplicationContext(), R.string.session_over, Toast.LENGTH_LONG).show();
                            sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            editor.remove("salesman_id");
                            editor.remove("acceptRegulations");
                            editor.clear();
                            editor.commit();
                            Intent intent = new Intent(this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }else{
                        // A null errors field is the success signal for both requests.
                        if(json.isNull("errors")) {
                            // Acceptance is stored locally once the server has recorded it, and
                            // the next onCreate goes straight to sync.
                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            editor.putString("acceptRegulations", "yes");
                            editor.commit();
                            Toast.makeText(getApplicationContext(), R.string.regulations_accept_ok, Toast.LENGTH_SHORT).show();
                            goToSync();
                        }else{
                            // A failed accept stores nothing, so the user can press accept again.
                            Toast.makeText(getApplicationContext(), getString(R.string.cant_save_regulations_accept), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
