/*
 * Signs the salesman in. On launch, a stored API key skips the form: the user goes to
 * UpdateActivity once app_synchronized exists, and to RegulationsActivity before that. Otherwise
 * the form posts login and password without auth headers. The overridden asyncResponse then stores
 * each listed salesman field from the reply and moves on to the regulations.
 */
package com.zalnevik.mati.secondarysalesforce;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in screen, the launcher. A salesman already signed in goes on to the version check, or
 * to the regulations while the first sync has not ended.
 */
public class LoginActivity extends BaseActivity {

    // The salesman's fields of the sign-in reply, stored as "salesman_" + name.
    static final String[] SALESMAN_FIELDS = {"id", "apikey", "name", "lastname", "email", "phone",
            "street", "home_nr", "city", "post_code", "admin_id"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A key written by an earlier sign-in marks the user as signed in; logout clears it.
        if (sharedpreferences.contains("salesman_apikey")) {
            // the regulations and the first sync go on where they stopped
            Class<?> next = sharedpreferences.contains("app_synchronized") ? UpdateActivity.class : RegulationsActivity.class;
            startActivity(new Intent(this, next));
            // Finished so Back does not return to the sign-in screen.
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        EditText login = (EditText) findViewById(R.id.login);
        EditText password = (EditText) findViewById(R.id.password);
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("login", login.getText().toString()));
        parameters.add(new BasicNameValuePair("password", password.getText().toString()));
        // No auth headers are sent, since the key only arrives with the reply; the label is
        // "login".
        new CallRestApi(this, "POST", parameters, "login").execute(API_url + "salesmen/login.json");
    }

    @Override
    public void asyncResponse(String response, String label) {
        try {
            JSONObject json = new JSONObject(response);
            // An errors reply shows its message in a dialog and leaves the form open for another
            // try.
            if (!json.isNull("errors")) {
                show_json_response_dialog(response);
                return;
            }
            JSONObject salesman = json.getJSONObject("data");
            SharedPreferences.Editor editor = sharedpreferences.edit();
            for (String field : SALESMAN_FIELDS) {
                // Each value is stored as a string, so id becomes salesman_id. A missing field
                // throws before commit, so nothing is saved.
                editor.putString("salesman_" + field, salesman.getString(field));
            }
            editor.commit();
            startActivity(new Intent(this, RegulationsActivity.class));
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
