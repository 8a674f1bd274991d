/*
 * Lets the user reach the dashboard only when the installed app meets a minimum version supplied
 * by the server. onCreate wires the update button to the store and calls checkUser, which sends a
 * GET to the salesmen check endpoint. CallRestApi returns the reply through asyncResponse with the
 * "check_user" tag. parseSysData stores the reply's app_version as "minAppVersion", and
 * checkAppVersion then compares the installed versionCode with the stored value. It either opens
 * the dashboard or leaves this screen open with its update button.
 */
package com.zalnevik.mati.secondarysalesforce;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateActivity extends AppCompatActivity implements
        CallRestApi.OnAsyncRequestComplete {

    /**
     * The "MyPrefs" file holds both the API key read by checkUser and the minimum version written
     * by parseSysData.
     */
    SharedPreferences sharedpreferences;
    String API_url; //URL to use for API

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        API_url = getString(R.string.API_URL);

        // Get preferences
        sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);


        Button updateButton = (Button) findViewById(R.id.updateButton);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPlayStore();
            }
        });

        checkUser();
    }

    private void goToPlayStore() {
        final String appPackageName = getPackageName();
        try {
            // The market: scheme opens the store app; if no activity can handle it, the catch
            // opens the same listing on the web instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    // Checks if the current app version is at least the min app version
    // if so, continue to the dashboard
    public void checkAppVersion() {
        sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int appVersion = pInfo.versionCode;
        // With no stored value the minimum defaults to 14; for example, versionCode 13 stays on
        // this screen, while 14 or higher goes to the dashboard.
        int minAppVersion = Integer.parseInt(sharedpreferences.getString("minAppVersion", "14"));

        Log.i("AppVer", appVersion +"");
        Log.i("MinAppVer", minAppVersion +"");

        // When the check fails nothing else happens here, so the activity stays open and the
        // update button is the only way forward.
        if(appVersion >= minAppVersion) {
            goToDashboard();
        }
    }

    // Opens dashboard and closes current activity
    public void goToDashboard() {
        // Update was not needed, continue to the dashboard
        Intent intent = new Intent(this, DashboardActivity.class);
        startActivity(intent);
        this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        // finish removes this screen from the back stack, so pressing Back on the dashboard does
        // not return here.
        finish();
    }

    public void checkUser() {
        ArrayList<NameValuePair> headers = new ArrayList<>();
        // The stored API key is sent as-is in the Authorization header, and "0" is sent when no
        // key has been saved.
        headers.add(new BasicNameValuePair("Authorization", sharedpreferences.getString("salesman_apikey", "0")));
        String userLanguage = Locale.getDefault().getLanguage();
        headers.add(new BasicNameValuePair("Accept-Language", userLanguage));
        // The request runs asynchronously; its reply arrives in asyncResponse tagged "check_user",
        // and parseSysData uses that tag to tell replies apart.
        new CallRestApi(this, "GET", null, "check_user", headers).execute(API_url + "salesmen/check.json");
    }

    @Override
    public void asyncResponse(String result, String callTag) {
        parseSysData(result, callTag);
    }

    public void parseSysData(String result, String callTag) {
        try {
            JSONObject json = new JSONObject(result);
            switch (callTag) {
                case "check_user":
                    // A reply counts as a success only when "errors" is absent or JSON null.
                    if(json.isNull("errors")) {
                        JSONObject checkData = json.getJSONObject("data");

                        // Each getString throws JSONException when its key is absent. That skips
                        // storing the minimum, and the check uses the last stored one.
                        String rules_version = checkData.getString("rules_version");
                        String user_active = checkData.getString("user_active");
                        String user_banned = checkData.getString("user_banned");
                        String min_app_version = checkData.getString("app_version");

                        // Store the minimum app version
                        sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        // The version is stored as a string, and checkAppVersion parses it back
                        // with Integer.parseInt.
                        editor.putString("minAppVersion", min_app_version);
                        editor.commit();
                    }
                    else {
                        JSONObject error = json.getJSONObject("errors");
                        Log.i("JSON ERROR", error.getString("message"));
                    }
                    // This runs after both branches, so a server error still lets the check go
                    // ahead with the stored or default minimum.
                    checkAppVersion();
                    break;
            }
        } catch(JSONException e) {
            e.printStackTrace();
            // An empty or broken reply is checked against the last stored minimum as well.
            checkAppVersion();
        }
    }
}
