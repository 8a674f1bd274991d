/*
 * Exercises the profile screens. openProfile() signs in through the form, runs a first sync and
 * reaches ProfileActivity from the dashboard button, and each test then reads the rank, the badge
 * grid, the history tab or the badge and rank screens from it. Server responses are changed with
 * restartServer() before the step that fetches them: before openProfile() when the first sync must
 * see the data, and before a tab click or sync for later data. Badge state is checked both on
 * screen and in the database through the Badge model.
 */
package com.zalnevik.mati.secondarysalesforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.activeandroid.query.Select;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Profile with rank and badges, the history tab, badge details and a rank reached by a sync.
 */
public class ProfileTest extends AppTest {

    @Before
    public void registerSound() {
        // Every media source gets info with a 100 ms duration and no preparation delay. Any
        // MediaPlayer the screens create can then prepare and play under Robolectric instead of
        // failing on unknown media.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** Signs in through the form, syncs, and opens the profile from the dashboard's button. */
    private static ProfileActivity openProfile() {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login)).setText("jan.kowalski");
        ((EditText) login.findViewById(R.id.password)).setText("tajne123");
        login.findViewById(R.id.login_button).performClick();
        idle();
        // Discards the intent started by the successful sign-in, so later nextStarted() calls see
        // only what follows.
        nextStarted();
        start(SyncActivity.class);
        // The first sync must not open RankActivity, since storing the initial rank does not count
        // as reaching a new one; the last test relies on this.
        assertNull("a first sync only stores the rank", nextStarted());
        start(DashboardActivity.class).findViewById(R.id.profile_button).performClick();
        Intent intent = nextStarted();
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        return start(ProfileActivity.class, intent);
    }

    private static String text(android.app.Activity screen, int id) {
        // Searches from the window's decor view, so ids outside the content view are found as
        // well.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static BadgeActivity tapBadge(ProfileActivity profile, int position) {
        GridView grid = (GridView) profile.findViewById(R.id.badgesgrid);
        // The position is passed as the item id as well.
        grid.performItemClick(grid.getChildAt(position), position, position);
        Intent intent = nextStarted();
        assertEquals(BadgeActivity.class.getName(), intent.getComponent().getClassName());
        return start(BadgeActivity.class, intent);
    }

    @Test
    public void profileShowsSalesmanRankPointsAndOneCellPerBadge() {
        ProfileActivity profile = openProfile();
        assertEquals("Jan Kowalski", text(profile, R.id.nameandlast));
        assertEquals("jan.kowalski@example.pl", text(profile, R.id.email_new));
        assertEquals("600 123 456", text(profile, R.id.phone));
        assertEquals("Nowy Świat 15/3 Warszawa 00-029", text(profile, R.id.address));
        assertEquals("2", text(profile, R.id.ssf_clicks_count_val));
        assertEquals("42 PLN", text(profile, R.id.ssf_bonus));
        assertEquals("Srebrny handlowiec", text(profile, R.id.ranking_name));
        assertEquals("Poziom: 2", text(profile, R.id.user_level));
        assertEquals("Punkty: 150 / 300", text(profile, R.id.user_points));
        // The bar shows the points against the next threshold: 150 of 300 gives 150 * 100 / 300 =
        // 50.
        assertEquals(50, ((ProgressBar) profile.findViewById(R.id.progress_bar)).getProgress());

        ImageView rank = (ImageView) profile.findViewById(R.id.rank_image);
        assertEquals(R.drawable.rank_star, shadowOf(rank.getDrawable()).getCreatedFromResId());

        GridView grid = (GridView) profile.findViewById(R.id.badgesgrid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The adapter holds one cell per synced badge, earned or not.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Pierwsza akcja", text(grid.getChildAt(0), R.id.badge_info));
        assertEquals("100 pkt", text(grid.getChildAt(1), R.id.badge_points));

        // The view built for badge 1 is passed back as convertView for badge 0. The checks below
        // show that reusing an unearned cell for an earned badge resets its colour filter, image
        // alpha and text alpha.
        View recycled = grid.getAdapter().getView(0, grid.getAdapter().getView(1, null, grid), grid);
        ImageView image = (ImageView) recycled.findViewById(R.id.badge_imageview);
        assertNull(image.getColorFilter());
        assertEquals(255, image.getImageAlpha());
        assertEquals(1f, recycled.findViewById(R.id.badge_info).getAlpha(), 0f);
        // Only the badge with remote id 1 counts as completed in the stored data.
        assertEquals(1, Badge.getAllCompleted().size());
        assertEquals(1, Badge.getAllCompleted().get(0).remoteId);
    }

    @Test
    public void badgesFeatureOffHidesTheGrid() throws Exception {
        // The flag is changed before openProfile so that the first sync already carries it; both
        // the grid and its title end up hidden.
        restartServer("badges_feature_on", 0);
        ProfileActivity profile = openProfile();
        assertEquals(View.GONE, profile.findViewById(R.id.badgesgrid).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.badgestitle).getVisibility());
    }

    @Test
    public void historyTabListsDoneActionsAndRefreshesFromTheServer() throws Exception {
        ProfileActivity profile = openProfile();
        // Two records have valid dates. The third has action_id 99, which matches no synced
        // action, and a date that cannot be parsed.
        JSONArray done = new JSONArray()
                .put(new JSONObject("{\"id\": 1, \"action_id\": 1, \"shop_id\": 1, \"date\": \"2026-12-03T09:30:00+0100\"}"))
                .put(new JSONObject("{\"id\": 2, \"action_id\": 4, \"shop_id\": 4, \"date\": \"2026-12-08T14:05:00+0100\"}"))
                .put(new JSONObject("{\"id\": 3, \"action_id\": 99, \"shop_id\": 3, \"date\": \"zła data\"}"));
        // The server is changed after the profile is open, so the rows can only come from the
        // fetch the history tab click starts.
        restartServer("done_actions", done);
        profile.findViewById(R.id.historyTab).performClick();
        idle();

        // The history tab hides the data panel and shows the history list in its place.
        assertEquals(View.GONE, profile.findViewById(R.id.dane).getVisibility());
        ViewGroup history = (ViewGroup) profile.findViewById(R.id.historia);
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals(3, history.getChildCount());
        // The last server record is listed first. An unknown action shows as "Usunięta akcja", and
        // an unparsable date appears as received, in parentheses.
        assertEquals("Usunięta akcja", text(history.getChildAt(0), R.id.tytulWiadomosci));
        assertEquals("Wykonano w Market Praga (zła data)", text(history.getChildAt(0), R.id.trescWiadomosci));
        assertEquals("Degustacja soków", text(history.getChildAt(1), R.id.tytulWiadomosci));
        // Only the text up to the date is compared, which leaves the formatted time out of the
        // check.
        assertTrue(text(history.getChildAt(1), R.id.trescWiadomosci).startsWith("Wykonano w ABC Kazimierz (2026-12-08 "));
        assertEquals("Promocja kawy Poranek", text(history.getChildAt(2), R.id.tytulWiadomosci));
        assertTrue(text(history.getChildAt(2), R.id.trescWiadomosci).startsWith("Wykonano w Sklep Pod Arkadami (2026-12-03 "));
    }

    @Test
    public void tappedBadgesOpenEarnedWithPointsUnearnedWithQuestionMarkAndStaySeen() {
        ProfileActivity profile = openProfile();
        // Position 0 is the earned badge, whose screen states the points gained and shows the
        // badge's own image.
        BadgeActivity earned = tapBadge(profile, 0);
        assertEquals("Pierwsza akcja", text(earned, R.id.badge_title));
        assertEquals("Uzyskałeś 50 punktów", text(earned, R.id.badge_points));
        assertEquals("Wykonałeś swoją pierwszą akcję.", text(earned, R.id.badge_info));
        ImageView image = (ImageView) earned.findViewById(R.id.badge_imageview);
        assertEquals(R.drawable.badge_star, shadowOf(image.getDrawable()).getCreatedFromResId());

        // An unearned badge shows the points still to gain, a progress label and the question-mark
        // image instead of its own.
        BadgeActivity unearned = tapBadge(profile, 1);
        assertEquals("Możesz zdobyć 100 punktów", text(unearned, R.id.badge_points));
        assertEquals("Wyślij 10 zdjęć półek z napojami.", text(unearned, R.id.badge_info));
        assertEquals("Postęp: 40%", text(unearned, R.id.progress_label));
        image = (ImageView) unearned.findViewById(R.id.badge_imageview);
        assertEquals(R.drawable.question_mark, shadowOf(image.getDrawable()).getCreatedFromResId());

        // Opening a badge marks it viewed in the database.
        assertEquals(1, badge(1).viewed);
        profile.syncDatabase();
        idle();
        // A sync after the taps leaves both viewed flags set, so badges already opened stay seen.
        assertEquals(1, badge(1).viewed);
        assertEquals(1, badge(2).viewed);
    }

    private static Badge badge(long remoteId) {
        // Looks a badge up by its server id; executeSingle gives null when no such row is stored.
        return new Select().from(Badge.class).where("remote_id = ?", remoteId).executeSingle();
    }

    @Test
    public void syncBringingAHigherRankOpensRankActivity() throws Exception {
        ProfileActivity profile = openProfile();
        JSONObject rank = new JSONObject("{\"id\": 3, \"name\": \"Złoty handlowiec\", \"description\": \"Zdobyłeś poziom Złoty handlowiec.\", \"points\": \"300\", \"image\": \"rank_star\", \"next_points\": \"600\"}");
        // The higher rank is served only after the profile is open, so the first sync stored the
        // lower one.
        restartServer("rank", rank);
        ListView drawer = (ListView) profile.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // The drawer click at position 7, followed by idle, must end in a start of RankActivity
        // carrying the new rank's id.
        drawer.performItemClick(drawer.getAdapter().getView(7, null, drawer), 7, 7);
        idle();

        Intent intent = nextStarted();
        assertEquals(RankActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("rank_id", 0));
        RankActivity reached = start(RankActivity.class, intent);
        assertEquals("Złoty handlowiec", text(reached, R.id.badge_title));
        // The text is built from the rank's points value, 300.
        assertEquals("Przekroczyłeś 300 punktów", text(reached, R.id.badge_points));

        // A second sync serving the same rank starts nothing, so each rank is shown once.
        profile.syncDatabase();
        idle();
        assertNull("the same rank again is not shown", nextStarted());
    }
}
