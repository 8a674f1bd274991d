/*
 * Gives every screen its shared plumbing. onCreate loads the private preferences, the API base
 * address and the badges flag. init starts fused location updates, whose fixes pass through
 * onLocationChanged into mCurrentLocation and then to the overridable updateUI. Server calls go
 * out through CallRestApi with the salesman's key and the device language as headers. Replies come
 * back to asyncResponse, which by default hands them to parseSysData. There a 401 code logs out,
 * an errors object is toasted, and the labels "sync" and "history" rebuild local ActiveAndroid
 * tables before updateViewAfterSync redraws the screen.
 */
package com.zalnevik.mati.secondarysalesforce;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Toast;

import com.activeandroid.Model;
import com.activeandroid.query.Select;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What every screen shares: the preferences, the API address, the location, the navigation, and
 * the synchronisation of the server's data into the local database.
 */
public abstract class BaseActivity extends AppCompatActivity implements CallRestApi.OnAsyncRequestComplete,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    // A fix less accurate than this, in metres, is reported by checkGPSaccuracy.
    static final float GPS_ACCURACY_LIMIT = 50;
    // A shop nearer than this, in kilometres, is announced once by notifyAboutPOS.
    static final double NOTIFY_DISTANCE = 0.1;

    /**
     * Private "MyPrefs" store that every screen reads. It holds the salesman fields, the rank, the
     * server's display values and the notified_shop_ flags, and logout clears all of it.
     */
    SharedPreferences sharedpreferences;
    /**
     * Base address of the REST API; each request appends a relative path such as "sync.json" to
     * it.
     */
    String API_url;
    /**
     * Latest fix from the fused provider; it stays null until the first fix arrives after init.
     */
    Location mCurrentLocation;
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;
    /**
     * 1 when the badge feature is on. It starts from the stored value (default 1) and is replaced
     * by each sync.
     */
    int badges_feature_on;
    /**
     * Created on the first speakWords call and shut down in onDestroy.
     */
    TextToSpeech textToSpeech;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here, so subclasses must call super.onCreate before touching sharedpreferences,
        // API_url or badges_feature_on.
        sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        API_url = getString(R.string.API_URL);
        badges_feature_on = sharedpreferences.getInt("badges_feature_on", 1);
    }

    @Override
    protected void onDestroy() {
        // On screens that never called init the client is null; only a connected client is
        // disconnected.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        if (textToSpeech != null) {
            // Releases the speech engine created in speakWords.
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Starts the location updates; each fix is stored in mCurrentLocation and drawn by updateUI.
     */
    public void init() {
        // Asks for high-accuracy fixes about every 10 s, and takes them no more often than every 5
        // s when other requesters produce them sooner.
        mLocationRequest = LocationRequest.create().setInterval(10000).setFastestInterval(5000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        // Connecting is asynchronous; the updates are only requested once onConnected runs.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Registers this activity as the listener, so each fix arrives at onLocationChanged.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects at once; onConnected then requests the updates again.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i("GPS", "Connection failed: " + result);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored before updateUI runs, so overrides read the new fix.
        mCurrentLocation = location;
        updateUI();
    }

    /**
     * Draws the screen for mCurrentLocation; the screens that use the location override it.
     */
    public void updateUI() {
    }

    /**
     * Redraws the screen after a sync or a history download; the screens override it.
     */
    public void updateViewAfterSync() {
        Toast.makeText(getApplicationContext(), R.string.sync_complete, Toast.LENGTH_SHORT).show();
    }

    public void checkGPSaccuracy() {
        // getAccuracy is a radius in metres. For example, 72.4 exceeds the 50 m limit and is shown
        // as 72 after the int cast.
        if (mCurrentLocation.getAccuracy() > GPS_ACCURACY_LIMIT) {
            Toast.makeText(getApplicationContext(), getString(R.string.low_gps_accuracy, (int) mCurrentLocation.getAccuracy()), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tells the user once about each shop that a fix comes near to.
     */
    public void notifyAboutPOS() {
        // A NOTIFY_DISTANCE of 0.1 km means shops within about 100 m. Only the first shop in the
        // returned list is considered.
        List<Shop> shops = Shop.getNear(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), NOTIFY_DISTANCE);
        // The key notified_shop_<remoteId> marks the shop as announced. Coming near it again stays
        // silent until logout clears the prefs; a sync does not remove these keys.
        if (shops.size() > 0 && !sharedpreferences.contains("notified_shop_" + shops.get(0).remoteId)) {
            // commit writes the flag at once, before the text is spoken and shown.
            sharedpreferences.edit().putBoolean("notified_shop_" + shops.get(0).remoteId, true).commit();
            String text = getString(R.string.closest_point_of_sale) + ": " + shops.get(0).name;
            speakWords(text);
            Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
        }
    }

    public void speakWords(final String text) {
        // An engine already created speaks at once; QUEUE_FLUSH drops whatever is still being
        // spoken.
        if (textToSpeech != null) {
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            return;
        }
        // The first call only builds the engine. Speech is possible only after onInit, so the text
        // is captured and spoken there.
        textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Polish is set before the first utterance; when init fails nothing is spoken.
                if (status == TextToSpeech.SUCCESS) {
                    textToSpeech.setLanguage(new Locale("pl"));
                    textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                }
            }
        });
    }

    public void goToGPSSettings() {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * Opens the screen without finishing the current one and replaces the default transition with
     * a fade.
     */
    private void goTo(Class<?> screen) {
        startActivity(new Intent(this, screen));
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    public void goToDashboard() {
        goTo(DashboardActivity.class);
    }

    public void goToApp() {
        goTo(MainActivity.class);
    }

    public void goToPlaces() {
        goTo(PlacesActivity.class);
    }

    public void goToPlaces2() {
        goTo(Places2Activity.class);
    }

    public void goToMessages() {
        goTo(MessagesActivity.class);
    }

    public void goToActions() {
        goTo(ActionsActivity.class);
    }

    public void goToAddShop() {
        goTo(AddshopActivity.class);
    }

    public void goToProfile() {
        goTo(ProfileActivity.class);
    }

    public void goToWebview(String url) {
        // The webview screen gets the address in the "url" extra; unlike goTo, no fade is applied.
        Intent intent = new Intent(this, WebviewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    public void goToHelp() {
        // The help page sits under the admin address's "help/" path.
        goToWebview(getString(R.string.ADMIN_URL) + "help/");
    }

    /**
     * Opens a badge; the extra "name" carries its remote id.
     */
    public void showBadge(String id) {
        Intent intent = new Intent(this, BadgeActivity.class);
        intent.putExtra("name", id);
        startActivity(intent);
    }

    public void scaleAnim(View view) {
        // Grows the view from zero to full size around its centre (pivot 0.5, 0.5 of itself) over
        // 700 ms.
        Animation scale = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(700);
        view.startAnimation(scale);
    }

    public void rotateAnim(View view) {
        // One full turn around the view's centre in 700 ms.
        Animation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(700);
        view.startAnimation(rotate);
    }

    /**
     * The salesman's counters: done actions, real sales and the sum earned.
     */
    public void showSalesInfo() {
        // The counts are the row numbers of the local DoneAction and RealDoneAction tables, as
        // last filled by a sync or history download. intValue cuts the sum to whole units, so
        // 149.9 shows as 149.
        new AlertDialog.Builder(this).setTitle(R.string.real_sales)
                .setMessage(getString(R.string.ssf_clicks_count) + " " + DoneAction.getAll().size() + "\n"
                        + getString(R.string.real_sales) + " " + RealDoneAction.getAll().size() + "\n"
                        + getString(R.string.earned_in_ssf) + " " + RealDoneAction.getAllSumValue().intValue() + " PLN")
                .setPositiveButton(R.string.ok, null).show();
    }

    public void showLoadingToast(String text, boolean longer) {
        Toast.makeText(getApplicationContext(), text, longer ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public void logout() {
        // Clears every preference, including salesman_apikey, so LoginActivity shows the form
        // again instead of skipping ahead.
        sharedpreferences.edit().clear().commit();
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to a signed-in
        // screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * A reply with the top-level code 401 ends the session.
     */
    private boolean sessionOver(JSONObject json) throws JSONException {
        // isNull covers replies with no code or a JSON null code; any other code, such as 200,
        // returns false.
        if (!json.isNull("code") && json.getInt("code") == 401) {
            Toast.makeText(getApplicationContext(), R.string.session_over, Toast.LENGTH_LONG).show();
            // Logging out finishes this screen, so callers stop handling the reply when true comes
            // back.
            logout();
            return true;
        }
        return false;
    }

    /**
     * Shows the message of a reply: the error's, or else the data's.
     */
    public AlertDialog show_json_response_dialog(String response) {
        // Keeps the raw reply text as the message when it is not JSON or lacks the expected keys.
        String message = response;
        try {
            JSONObject json = new JSONObject(response);
            // A 401 also logs out as a side effect; its dialog shows the top-level message.
            if (sessionOver(json)) {
                message = json.getString("message");
            } else if (!json.isNull("errors")) {
                message = json.getJSONObject("errors").getString("message");
            } else {
                // With neither a 401 nor errors, the text comes from data.message.
                message = json.getJSONObject("data").getString("message");
            }
        } catch (JSONException e) {
            // Each assignment happens only after its getString succeeds, so on failure message
            // still holds the raw response.
            e.printStackTrace();
        }
        // Returned so callers can attach listeners to the dialog or dismiss it.
        AlertDialog dialog = new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.ok, null).create();
        dialog.show();
        return dialog;
    }

    public void show_json_response(String response) {
        show_json_response_dialog(response);
    }

    List<NameValuePair> authHeaders() {
        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        // The stored API key is the Authorization value, and "0" is sent when none is stored.
        // Accept-Language carries only the language code, such as "pl".
        headers.add(new BasicNameValuePair("Authorization", sharedpreferences.getString("salesman_apikey", "0")));
        headers.add(new BasicNameValuePair("Accept-Language", Locale.getDefault().getLanguage()));
        return headers;
    }

    public void syncDatabase() {
        // The reply comes back labelled "sync", which parseSysData turns into a full reload
        // through saveSysData.
        new CallRestApi(this, "GET", null, "sync", authHeaders()).execute(API_url + "sync.json");
    }

    /**
     * Downloads the salesman's done actions.
     */
    public void getHistory() {
        // The label "history" makes parseSysData replace only the DoneAction rows.
        new CallRestApi(this, "GET", null, "history", authHeaders()).execute(API_url + "done_actions.json");
    }

    public void markBadgeAsSeen(long remoteId) {
        // The local row is marked viewed before the request goes out, so screens reflect it
        // without waiting for the server.
        Badge badge = new Select().from(Badge.class).where("remote_id = ?", remoteId).executeSingle();
        badge.viewed = 1;
        badge.save();
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("badge_id", "" + remoteId));
        new CallRestApi(this, "POST", parameters, "badge_seen", authHeaders()).execute(API_url + "badges/seen.json");
    }

    @Override
    public void asyncResponse(String response, String label) {
        // Default handler; LoginActivity overrides it for the sign-in reply.
        parseSysData(response, label);
    }

    public void parseSysData(String result, String label) {
        try {
            // The order matters. The 401 check runs first because it logs out, then errors are
            // toasted, and only a clean reply reaches the switch.
            JSONObject json = new JSONObject(result);
            if (sessionOver(json)) {
                return;
            }
            if (!json.isNull("errors")) {
                Toast.makeText(getApplicationContext(), json.getJSONObject("errors").getString("message"), Toast.LENGTH_LONG).show();
                return;
            }
            // Other labels, such as "badge_seen", get no handling past the two checks above.
            switch (label) {
                case "sync":
                    // A sync reply carries an object under data; a history reply carries an array.
                    saveSysData(json.getJSONObject("data"));
                    updateViewAfterSync();
                    break;
                case "history":
                    saveDoneActions(json.getJSONArray("data"));
                    updateViewAfterSync();
                    break;
            }
        } catch (JSONException e) {
            // A parse failure part way through keeps whatever saveSysData has already written, and
            // updateViewAfterSync is not called.
            e.printStackTrace();
        }
    }

    /**
     * Empties a table before the server's copy is written; an empty list does nothing.
     */
    private static void deleteAll(List<? extends Model> rows) {
        for (Model row : rows) {
            row.delete();
        }
    }

    // JSON null is stored as null, not as the text "null".
    private static String text(JSONObject json, String key) throws JSONException {
        return json.isNull(key) ? null : json.getString(key);
    }

    /**
     * Replaces the local data with the server's and stores the prefs that the screens read.
     */
    private void saveSysData(JSONObject data) throws JSONException {
        // These tables are emptied first so the server's lists replace local data; DoneAction is
        // emptied inside saveDoneActions.
        deleteAll(Shop.getAll());
        deleteAll(Action.getAll());
        deleteAll(Label.getAll());
        deleteAll(RealDoneAction.getAll());
        deleteAll(Badge.getAll());
        deleteAll(Message.getAll());

        // Maps each remote id to its saved Shop, so actions can link to shops through the ids the
        // server sends.
        Map<Long, Shop> shops = new HashMap<Long, Shop>();
        JSONArray rows = data.getJSONArray("shops");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            Shop shop = new Shop();
            shop.remoteId = row.getLong("id");
            shop.name = text(row, "name");
            shop.street = text(row, "street");
            shop.street_nr = text(row, "street_nr");
            shop.city = text(row, "city");
            shop.postal = text(row, "postal");
            shop.nip = text(row, "nip");
            shop.description = text(row, "description");
            shop.lat = row.getDouble("lat");
            shop.lng = row.getDouble("lng");
            // Trigonometric values of the coordinates are stored with each shop. For example, lat
            // 52.0 gives coslat about 0.616 and sinlat about 0.788.
            shop.coslat = Math.cos(Math.toRadians(shop.lat));
            shop.coslng = Math.cos(Math.toRadians(shop.lng));
            shop.sinlat = Math.sin(Math.toRadians(shop.lat));
            shop.sinlng = Math.sin(Math.toRadians(shop.lng));
            // Saved before it is mapped, so it has a local id that ShopAction rows can reference.
            shop.save();
            shops.put(shop.remoteId, shop);
        }

        // Label rows are built the same way, so actions can find them by remote id.
        Map<Long, Label> labels = new HashMap<Long, Label>();
        rows = data.getJSONArray("labels");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            Label label = new Label();
            label.remoteId = row.getLong("id");
            label.name = text(row, "name");
            label.description = text(row, "description");
            label.save();
            labels.put(label.remoteId, label);
        }

        // Actions come after shops and labels because their shop_ids and label_ids are resolved
        // through the two maps.
        rows = data.getJSONArray("actions");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            Action action = new Action();
            action.remoteId = row.getLong("id");
            action.name = text(row, "name");
            action.description = text(row, "description");
            action.dateFrom = text(row, "date_from");
            action.dateTo = text(row, "date_to");
            action.landing = text(row, "landing");
            action.callbackurl = text(row, "callback_url");
            action.photo = text(row, "photo");
            action.type = row.getLong("type");
            action.viewed = row.getLong("viewed");
            // Saved before its link rows, which reference it.
            action.save();
            JSONArray ids = row.getJSONArray("shop_ids");
            for (int j = 0; j < ids.length(); j++) {
                // One ShopAction row per listed shop id; a repeated id gives a repeated row.
                ShopAction link = new ShopAction();
                link.shop = shops.get(ids.getLong(j));
                link.action = action;
                link.save();
            }
            ids = row.getJSONArray("label_ids");
            for (int j = 0; j < ids.length(); j++) {
                LabelAction link = new LabelAction();
                link.label = labels.get(ids.getLong(j));
                link.action = action;
                link.save();
            }
        }

        // Done actions take the same path as a history download, which empties and rewrites that
        // table.
        saveDoneActions(data.getJSONArray("done_actions"));

        rows = data.getJSONArray("real_done_actions");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            RealDoneAction done = new RealDoneAction();
            done.remoteId = row.getLong("id");
            done.actionid = row.getLong("action_id");
            done.shopid = row.getLong("shop_id");
            done.date = text(row, "date");
            // A JSON null value stays null rather than becoming 0.
            done.value = row.isNull("value") ? null : row.getDouble("value");
            done.save();
        }

        rows = data.getJSONArray("badges");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            Badge badge = new Badge();
            badge.remoteId = row.getLong("id");
            badge.badgetype = row.getLong("badgetype");
            badge.codename = text(row, "codename");
            badge.date = text(row, "date");
            badge.name = text(row, "name");
            badge.description = text(row, "description");
            badge.beforedesc = text(row, "beforedesc");
            badge.additional = text(row, "additional");
            badge.photo = text(row, "photo");
            badge.completed = row.getLong("completed");
            badge.viewed = row.getLong("viewed");
            badge.points = row.getLong("points");
            badge.landing = text(row, "landing");
            badge.ordernumber = row.getLong("ordernumber");
            badge.badgelevel = row.getLong("badgelevel");
            badge.save();
        }

        rows = data.getJSONArray("messages");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            Message message = new Message();
            message.remoteId = row.getLong("id");
            message.date = text(row, "date");
            message.name = text(row, "name");
            message.description = text(row, "description");
            message.save();
        }

        JSONObject rank = data.getJSONObject("rank");
        // A first sync only stores the rank; a later one that brings a higher rank shows it.
        boolean rankReached = sharedpreferences.contains("rank_id") && rank.getInt("id") > sharedpreferences.getInt("rank_id", 0);
        // The field is updated too, so this activity sees the new flag without rereading the
        // prefs.
        badges_feature_on = data.getInt("badges_feature_on");
        // All values of one sync go out in a single commit; dashboard_urls is kept as JSON text.
        sharedpreferences.edit()
                .putInt("rank_id", rank.getInt("id"))
                .putString("rank_name", rank.getString("name"))
                .putString("rank_description", rank.getString("description"))
                .putString("rank_points", rank.getString("points"))
                .putString("rank_image", rank.getString("image"))
                .putString("rank_next_points", rank.getString("next_points"))
                .putString("user_points", data.getString("user_points"))
                .putString("dashboard_urls", data.getJSONArray("dashboard_urls").toString())
                .putString("logo_url", data.getString("logo_url"))
                .putString("picture_url", data.getString("picture_url"))
                .putString("color", data.getString("color"))
                .putInt("badges_feature_on", badges_feature_on)
                .commit();
        // Example: a stored rank_id of 2 and a new rank id of 3 opens RankActivity with 3, while a
        // stored 3 and a new 3 does not.
        if (rankReached) {
            Intent intent = new Intent(this, RankActivity.class);
            intent.putExtra("rank_id", rank.getInt("id"));
            startActivity(intent);
        }
    }

    private void saveDoneActions(JSONArray rows) throws JSONException {
        // Emptied first, so an empty array leaves no done actions.
        deleteAll(DoneAction.getAll());
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            DoneAction done = new DoneAction();
            done.remoteId = row.getLong("id");
            done.actionid = row.getLong("action_id");
            done.shopid = row.getLong("shop_id");
            done.date = text(row, "date");
            done.save();
        }
    }
}
