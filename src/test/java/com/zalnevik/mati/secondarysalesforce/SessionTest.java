/*
 * Follows a session from the sign-in form through the regulations, the first sync and the version
 * check in UpdateActivity to logout. At each step it checks which screen nextStarted() reports and
 * what is left in the shared preferences. signInWith() fills the form and waits for the request,
 * while the other tests use signIn() and signInAndSync() to start further along.
 */
package com.zalnevik.mati.secondarysalesforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Sign in, regulations, first sync, version gate and the end of a session.
 */
public class SessionTest extends AppTest {

    private static LoginActivity signInWith(String password) {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login)).setText("jan.kowalski");
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        // Lets the sign-in request and its response finish before the caller checks the outcome.
        idle();
        return login;
    }

    @Test
    public void wrongPasswordIsRefusedAndStays() {
        LoginActivity login = signInWith("zle-haslo");
        assertEquals("Nieprawidłowy login lub hasło", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(login.isFinishing());
        assertNull(nextStarted());
        // A refused sign-in stores no API key.
        assertFalse(prefs().contains("salesman_apikey"));
    }

    @Test
    public void signInAcceptRegulationsAndFirstSyncLeadToDashboard() {
        signInWith("tajne123");
        assertEquals(API_KEY, prefs().getString("salesman_apikey", null));
        assertEquals("Kowalski", prefs().getString("salesman_lastname", null));

        // A successful sign-in starts the regulations screen, which renders its text with
        // loadDataWithBaseURL.
        RegulationsActivity regulations = start(RegulationsActivity.class, nextStarted());
        WebView web = (WebView) regulations.findViewById(R.id.regulationsWeb);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Regulamin programu"));
        // Accepting the regulations starts SyncActivity.
        regulations.findViewById(R.id.accept).performClick();
        idle();

        SyncActivity sync = start(SyncActivity.class, nextStarted());
        assertEquals(sync.getString(R.string.sync_complete), ((TextView) sync.findViewById(R.id.sync_label)).getText().toString());
        assertEquals(5, Shop.getAll().size());
        assertEquals(4, Action.getAll().size());
        assertEquals(2, Label.getAll().size());
        Shop shop = Shop.getAll().get(0);
        // Each synced shop stores the sine of its latitude and the cosine of its longitude, both
        // taken in radians. The first shop is checked against Math to within 1e-12.
        assertEquals(Math.sin(Math.toRadians(shop.lat)), shop.sinlat, 1e-12);
        assertEquals(Math.cos(Math.toRadians(shop.lng)), shop.coslng, 1e-12);

        sync.findViewById(R.id.sync_button).performClick();
        assertEquals(DashboardActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Once a sync has finished, starting SyncActivity again forwards straight to the dashboard
        // and hides the sync button.
        SyncActivity again = start(SyncActivity.class);
        assertEquals(DashboardActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.sync_button).getVisibility());
    }

    @Test
    public void signedInStartResumesTheRegulationsOrPassesTheVersionGateOnlyWhenCurrent() throws Exception {
        signIn();
        // With only signIn() done, the start screen resumes at the regulations.
        start(LoginActivity.class);
        assertEquals(RegulationsActivity.class.getName(), nextStarted().getComponent().getClassName());

        signInAndSync();
        start(LoginActivity.class);
        Intent gate = nextStarted();
        // After a full sync, the start screen passes through the version gate.
        assertEquals(UpdateActivity.class.getName(), gate.getComponent().getClassName());
        UpdateActivity current = start(UpdateActivity.class, gate);
        assertEquals(DashboardActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A later empty check_user response also goes on to the dashboard.
        current.asyncResponse("", "check_user");
        assertEquals(DashboardActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Once the server reports app_version 15, the gate starts nothing and stays open.
        restartServer("app_version", "15");
        UpdateActivity update = start(UpdateActivity.class, gate);
        assertNull(nextStarted());
        assertFalse(update.isFinishing());
    }

    @Test
    public void rejectedKeyEndsTheSessionAtTheRegulations() {
        signIn();
        // With a key the server rejects, the regulations screen ends the session: it returns to
        // sign-in and removes salesman_id.
        prefs().edit().putString("salesman_apikey", "stary-klucz").commit();
        start(RegulationsActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(prefs().contains("salesman_id"));
    }

    @Test
    public void logoutClearsPrefsAndReturnsToSignIn() {
        signInAndSync();
        DashboardActivity dashboard = start(DashboardActivity.class);
        dashboard.findViewById(R.id.logout_button).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Logout empties the preferences entirely and finishes the dashboard.
        assertTrue(prefs().getAll().isEmpty());
        assertTrue(dashboard.isFinishing());
    }
}
