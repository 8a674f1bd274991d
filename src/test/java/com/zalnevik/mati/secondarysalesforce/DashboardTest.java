/*
 * Tests the dashboard: the greeting and counters from synced data, the extra link rows, the screen
 * or page each button and drawer entry opens, and sales info hidden without a sync or for admin id
 * 2. Most checks tap a view, then compare the next started intent's class and its "url" extra.
 */
package com.zalnevik.mati.secondarysalesforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The dashboard, its navigation drawer and the operator's web pages.
 */
public class DashboardTest extends AppTest {

    /**
     * The tracking suffix expected on the operator's pages. ph_id_7 matches the salesman id 7 that
     * signIn writes. It starts with "&" to follow an existing query. Where the URL ends in "/?",
     * substring(1) drops that "&".
     */
    private static final String UTM = "&ssf=1&utm_source=ssf_app&utm_medium=android&utm_content=ph_id_7";

    private static String text(DashboardActivity dashboard, int id) {
        return text(dashboard.findViewById(R.id.drawer_layout), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Passing url null asserts that the intent has no "url" extra, as with app screens.
     */
    private static void assertOpens(Class<?> screen, String url) {
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
    }

    @Test
    public void dashboardShowsCountersAndLinkRowsThatOpenTheirPage() {
        signInAndSync();
        DashboardActivity dashboard = start(DashboardActivity.class);
        assertEquals("Witaj, Jan Kowalski", text(dashboard, R.id.dashboardText));
        assertEquals("2", text(dashboard, R.id.ssf_clicks_count_val));
        assertEquals("2", text(dashboard, R.id.real_sales_count_val));
        assertEquals("Zarobione w SSF: 42 PLN", text(dashboard, R.id.ssfpoints_button));
        assertEquals("Dane sprzedaży z dnia: 2026-12-12", text(dashboard, R.id.dateofsalestext));

        // Links are laid out two to a row. Three links give two rows, and the second row's right
        // button is gone.
        ViewGroup rows = (ViewGroup) dashboard.findViewById(R.id.dashboard_additional_url);
        assertEquals(2, rows.getChildCount());
        assertEquals("Katalog produktów", text(rows.getChildAt(0), R.id.left_button));
        assertEquals("Promocje miesiąca", text(rows.getChildAt(0), R.id.right_button));
        assertEquals("Kontakt z opiekunem", text(rows.getChildAt(1), R.id.left_button));
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.right_button).getVisibility());

        // Both the intent's extra and the URL the web view actually loads must equal the link with
        // the suffix appended.
        rows.getChildAt(1).findViewById(R.id.left_button).performClick();
        Intent page = nextStarted();
        assertEquals("http://app.fieldsales.example/kontakt?ph_id=7" + UTM, page.getStringExtra("url"));
        WebviewActivity web = start(WebviewActivity.class, page);
        assertEquals("http://app.fieldsales.example/kontakt?ph_id=7" + UTM,
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void eachDashboardButtonOpensItsScreenOrPage() {
        signInAndSync();
        DashboardActivity dashboard = start(DashboardActivity.class);
        // buttons and screens are paired by index. profile_button and graphicStrip both open the
        // profile screen.
        int[] buttons = {R.id.location_button, R.id.pos_button, R.id.actions_button, R.id.msg_button, R.id.profile_button, R.id.graphicStrip};
        Class<?>[] screens = {MainActivity.class, Places2Activity.class, ActionsActivity.class, MessagesActivity.class, ProfileActivity.class, ProfileActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            dashboard.findViewById(buttons[i]).performClick();
            // nextStarted() removes the intent it returns, so each loop step sees only the intent
            // its own tap started.
            assertOpens(screens[i], null);
        }
        int[] pages = {R.id.ufs_button, R.id.operators_button, R.id.rules_button, R.id.privacy_button, R.id.help_button,
                R.id.loyalpoints_button, R.id.ssfpoints_button};
        // The URLs come in three shapes: the operator pages get ph_id plus the suffix, the help
        // pages get nothing, and the two salesman pages get an encoded path segment, then "/?" and
        // the suffix.
        String[] urls = {"https://www.foodpartner.example/?ph_id=7" + UTM, "http://203.0.113.10/~partnerprofile/?ph_id=7" + UTM,
                "http://app.fieldsales.example/help/rules/MQ==\n", "http://app.fieldsales.example/help/policy/MQ==\n",
                "http://app.fieldsales.example/help/", "http://app.fieldsales.example/salesmen/loyalty/Nw==\n/?" + UTM.substring(1),
                "http://app.fieldsales.example/salesmen/realdoneactions/Nw==\n/?" + UTM.substring(1)};
        for (int i = 0; i < pages.length; i++) {
            dashboard.findViewById(pages[i]).performClick();
            assertOpens(WebviewActivity.class, urls[i]);
        }

        dashboard.findViewById(R.id.click_counts).performClick();
        // The counts dialog joins the clicks, real sales and earnings lines with newlines, the
        // same values shown on the dashboard.
        assertEquals("Kliknięcia SSF: 2\nSprzedaż rzeczywista: 2\nZarobione w SSF: 42 PLN",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void eachDrawerEntryOpensItsScreenAndNothingIsSelectedOnStart() {
        signInAndSync();
        DashboardActivity dashboard = start(DashboardActivity.class);
        // Starting the dashboard must not open any drawer entry on its own.
        assertNull(nextStarted());
        // The drawer fragment's root view is the ListView of its entries.
        ListView list = (ListView) dashboard.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        Class<?>[] screens = {DashboardActivity.class, MainActivity.class, Places2Activity.class, MessagesActivity.class,
                ActionsActivity.class, AddshopActivity.class, ProfileActivity.class, null, WebviewActivity.class, LoginActivity.class};
        for (int pos = 0; pos < screens.length; pos++) {
            // Taps the entry at pos using a row built by the list's own adapter. idle() then runs
            // the click handling.
            list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
            idle();
            // Entry 7 starts nothing, entry 8 opens the help page in the web view and entry 9 goes
            // to sign-in.
            if (pos == 7) {
                assertNull(nextStarted());
            } else {
                assertOpens(screens[pos], pos == 8 ? "http://app.fieldsales.example/help/" : null);
            }
        }
    }

    @Test
    public void withoutSalesOrForAdminTwoTheSalesAreHidden() {
        // Without a sync there are no sales data: the date line is hidden and real sales read 0,
        // but the counts block stays visible.
        signIn();
        DashboardActivity dashboard = start(DashboardActivity.class);
        assertEquals(View.GONE, dashboard.findViewById(R.id.dateofsales).getVisibility());
        assertEquals("0", text(dashboard, R.id.real_sales_count_val));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.click_counts).getVisibility());

        // The screen is started again so that it reads admin id 2. That id hides the counts block
        // and the sales row.
        prefs().edit().putString("salesman_admin_id", "2").commit();
        dashboard = start(DashboardActivity.class);
        assertEquals(View.GONE, dashboard.findViewById(R.id.click_counts).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.sales_row).getVisibility());
    }
}
