/*
 * Tests the GPS-driven main screen. Each test signs in, syncs, starts MainActivity and sends
 * fixes, and the screen shows the nearest shop with its actions grouped under label rows. Helpers
 * gather the visible texts under a view and find an action row by its label and action text.
 * serverDone asks the test server directly what was recorded as done. The tests cover reporting an
 * action done with a count, callback pages, photo actions through a camera result, info actions,
 * the nearest-shop announcement, the accuracy warning, the empty view and full-size photos.
 */
package com.zalnevik.mati.secondarysalesforce;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** The nearest point of sale from GPS fixes, its actions reported done, its map, action photos. */
public class LocationTest extends AppTest {

    /**
     * Each call does a full sign-in and sync and starts a new screen, so it is meant to be called
     * once per test. Later fixes go through fix().
     */
    private static MainActivity at(double lat, double lng) {
        signInAndSync();
        MainActivity main = start(MainActivity.class);
        fix(lat, lng);
        return main;
    }

    /** The texts of the visible TextViews under a view. */
    private static List<String> shown(View view) {
        List<String> texts = new ArrayList<String>();
        // isShown() is true only if the view and all its ancestors are visible, so text under a
        // hidden parent is left out.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        // The instanceof check is part of the loop condition, so a view that is not a group adds
        // no more texts.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(shown(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** An action's row under a label row of the shop panel. */
    private static View row(Activity main, String label, String action) {
        ViewGroup place = (ViewGroup) main.findViewById(R.id.infoPsd);
        for (int i = 0; i < place.getChildCount(); i++) {
            ViewGroup list = (ViewGroup) place.getChildAt(i).findViewById(R.id.actions_contener);
            // A group matches only if the label is its first visible text. Children without an
            // actions container are skipped. If no row is found the method returns null, which
            // assertNotNull relies on.
            for (int j = 0; list != null && shown(place.getChildAt(i)).indexOf(label) == 0 && j < list.getChildCount(); j++) {
                // contains, not equality: a row matches if any of its visible texts is the action
                // name.
                if (shown(list.getChildAt(j)).contains(action)) {
                    return list.getChildAt(j);
                }
            }
        }
        return null;
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** "has_photo" of the stand-in's done actions of an action at a shop. */
    private static List<Boolean> serverDone(int action, int shop) throws Exception {
        // Bypasses the app and calls the server with the API key as the Authorization header. The
        // "\A" delimiter makes next() read the whole body.
        URLConnection http = new URL(RuntimeEnvironment.getApplication().getString(R.string.API_URL) + "done_actions.json").openConnection();
        http.setRequestProperty("Authorization", API_KEY);
        JSONArray rows = new org.json.JSONObject(new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getJSONArray("data");
        List<Boolean> found = new ArrayList<Boolean>();
        for (int i = 0; i < rows.length(); i++) {
            // A "has_photo" value is collected for each matching record, so the list's size is the
            // number of done records for that action and shop.
            if (rows.getJSONObject(i).getInt("action_id") == action && rows.getJSONObject(i).getInt("shop_id") == shop) {
                found.add(rows.getJSONObject(i).getBoolean("has_photo"));
            }
        }
        return found;
    }

    @Test
    public void beforeAnyFixTheWaitingViewOpensLocationSettings() {
        signInAndSync();
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.gpssettingsbutton).performClick();
        // Before any fix the waiting view is showing, and its button opens the system location
        // settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void fixNearAShopShowsItsDistanceAndActionsUnderTheirLabels() {
        // These coordinates put one shop nearest. The panel shows its distance and the number of
        // other shops nearby.
        MainActivity main = at(52.2297, 21.0122);
        assertFalse(main.findViewById(R.id.empty_placeholder).isShown());
        List<String> panel = shown(main.findViewById(R.id.infoPsd));
        assertTrue(panel.containsAll(java.util.Arrays.asList("Sklep Pod Arkadami", "300 m", "Inne punkty sprzedaży w pobliżu (2)")));
        assertTrue(shown(row(main, "Napoje", "Promocja kawy Poranek")).contains("1"));
        assertNotNull(row(main, "Nowości", "Zdjęcie półki z napojami"));
    }

    @Test
    public void doneThreeTimesRaisesTheStandInsAndTheScreensCount() throws Exception {
        MainActivity main = at(52.2297, 21.0122);
        row(main, "Napoje", "Promocja kawy Poranek").findViewById(R.id.done).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setValue(3);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Zapisano wykonanie akcji (3)", message());
        // The row showed 1 before, so after reporting 3 the server holds four records and the row
        // shows 4.
        assertEquals(4, serverDone(1, 1).size());
        assertTrue(shown(row(main, "Napoje", "Promocja kawy Poranek")).contains("4"));
    }

    @Test
    public void doneOfAnActionWithACallbackAlsoOpensItsPage() {
        // A point where another shop is nearest. Its action has a callback page that carries the
        // shop id as well as ph_id.
        row(at(50.0514, 19.9450), "Nowości", "Degustacja soków").findViewById(R.id.done).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent page = nextStarted();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://app.fieldsales.example/callback/degustacja/?ph_id=7&shop_id=4&ssf=1&utm_source=ssf_app"
                + "&utm_medium=android&utm_content=ph_id_7", page.getStringExtra("url"));
    }

    @Test
    public void photoActionWithACameraResultStoresThePhotoAndCountsIt() throws Exception {
        MainActivity main = at(52.2297, 21.0122);
        row(main, "Nowości", "Zdjęcie półki z napojami").findViewById(R.id.done).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the done dialog started the photo screen. Its setup() runs onCreate with no
        // saved state, so the screen asks for the camera.
        PhotoActionActivity photo = Robolectric.buildActivity(PhotoActionActivity.class, nextStarted()).setup().get();
        // An 8×8 bitmap in the "data" extra plays the camera's thumbnail, which is compressed and
        // sent.
        shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        idle();
        assertEquals("Zapisano wykonanie akcji (1)", message());
        // One record with has_photo true shows that the photo reached the server.
        assertEquals(java.util.Collections.singletonList(true), serverDone(2, 1));
        // Dismissing the reply dialog finishes the photo screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(photo.isFinishing());
        // A new fix rebuilds the panel, which then shows the count 1.
        fix(52.2297, 21.0122);
        assertTrue(shown(row(main, "Nowości", "Zdjęcie półki z napojami")).contains("1"));
    }

    @Test
    public void infoActionHasNoDoneAndACancelledCameraSendsNothing() throws Exception {
        MainActivity main = at(52.2297, 21.0298);
        View info = row(main, "Pozostałe akcje", "Informacja: nowa dostawa");
        assertFalse(info.findViewById(R.id.done).isShown());
        info.findViewById(R.id.nameAndDesc).performClick();
        // An info action has no done button, and tapping its name opens a dialog without a confirm
        // button.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).isShown());

        // Starts the photo flow directly for action 2 at shop 1 with count 1. The camera is then
        // cancelled with null data.
        main.showPhotoAction("2", "1", "1");
        PhotoActionActivity photo = Robolectric.buildActivity(PhotoActionActivity.class, nextStarted()).setup().get();
        shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(photo.isFinishing());
        // A cancelled camera finishes the screen before anything reads the data, and the server
        // records nothing.
        assertTrue(serverDone(2, 1).isEmpty());
    }

    @Test
    public void fixAtAShopAnnouncesItOnceAndAPoorFixWarns() {
        // Arriving at a shop shows a toast with the announcement.
        at(52.2297, 21.0298);
        String text = "Najbliższy punkt sprzedaży: Delikatesy Mokotów";
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // onInit is called by hand so the speech engine counts as ready, after which the queued
        // text is spoken.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(text, shadowOf(tts).getLastSpokenText());
        shadowOf(tts).clearLastSpokenText();
        // A second fix at the same shop speaks nothing: the announcement comes once per arrival.
        fix(52.2297, 21.0298);
        assertNull(shadowOf(tts).getLastSpokenText());

        Location poor = new Location(LocationManager.GPS_PROVIDER);
        poor.setAccuracy(80);
        // The fix is set an hour ahead so it comes later than this test's earlier fixes and is not
        // dropped. Its 80 m accuracy sets off the warning.
        poor.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + Duration.ofHours(1).toNanos());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(poor);
        idle();
        assertEquals("Słaba dokładność GPS (80 m)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fixFarFromEveryShopShowsTheNothingHereView() {
        MainActivity main = at(52.2297, 21.0122);
        // 0.45° of latitude is about 50 km north, far from every shop, so the panel empties.
        fix(52.2297 + 0.45, 21.0122);
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.infoPsd)).getChildCount());
        // the waiting view is gone: the nothing-here view is the first text
        assertEquals("Brak punktów sprzedaży w pobliżu", shown(main.findViewById(R.id.empty_placeholder)).get(0));
    }

    @Test
    public void tappingAnActionsImageShowsItFullSize() throws Exception {
        row(at(52.2297, 21.0122), "Napoje", "Promocja kawy Poranek").findViewById(R.id.obrazWiadomosci).performClick();
        ImageView photo = (ImageView) start(PhotoActivity.class, nextStarted()).findViewById(R.id.photo);
        // Picasso loads on its own threads and batches its replies
        for (int i = 0; i < 50 && photo.getDrawable() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        assertNotNull(photo.getDrawable());
    }
}
