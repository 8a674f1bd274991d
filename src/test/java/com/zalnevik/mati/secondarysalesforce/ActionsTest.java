/*
 * Robolectric tests for the actions list and an action's details, run against data synced from the
 * test server. Each test signs in and syncs, starts a screen, reads row titles and follows taps by
 * checking the next intent the app starts. Rows are found by their title view. Titles are
 * collected sorted, so a check does not depend on the row order within a group.
 */
package com.zalnevik.mati.secondarysalesforce;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The actions list with its labels and search, and an action's details with its shops and landing page.
 */
public class ActionsTest extends AppTest {

    /**
     * Group headers, action rows, action cards and shop rows are all read through this one title
     * view id.
     */
    static String title(View row) {
        return ((TextView) row.findViewById(R.id.tytulWiadomosci)).getText().toString();
    }

    /**
     * Returns the first child whose title matches exactly. It throws instead of returning null, so
     * a missing row fails the test at the lookup and names the row.
     */
    static View row(ViewGroup rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (title(rows.getChildAt(i)).equals(name)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The titles of the rows of a container from the given child on, sorted. */
    static List<String> titles(ViewGroup rows, int from) {
        List<String> names = new ArrayList<>();
        for (int i = from; i < rows.getChildCount(); i++) {
            names.add(title(rows.getChildAt(i)));
        }
        // Sorting lets each check compare against an alphabetical list, whatever order the screen
        // used.
        Collections.sort(names);
        return names;
    }

    /**
     * Opens an action's details by id directly, without passing through the list.
     */
    static ActionActivity showAction(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActionActivity.class).putExtra("id", id);
        return start(ActionActivity.class, intent);
    }

    @Test
    public void listShowsEachLabelWithItsActionsThenTheOthers() {
        signInAndSync();
        ActionsActivity actions = start(ActionsActivity.class);
        ViewGroup list = (ViewGroup) actions.findViewById(R.id.listaWiadomosci);
        // The group order is checked exactly: the labels in order, then the group of actions that
        // have no label, which comes last.
        assertEquals(asList("Napoje", "Nowości", "Pozostałe akcje"), asList(title(list.getChildAt(0)), title(list.getChildAt(1)), title(list.getChildAt(2))));
        // Exactly three children means no empty group was added beyond these.
        assertEquals(3, list.getChildCount());
        // An action with two labels is listed under each of them, as the shelf photo action is
        // here.
        assertEquals(asList("Promocja kawy Poranek", "Zdjęcie półki z napojami"), titles((ViewGroup) list.getChildAt(0).findViewById(R.id.actions_contener), 0));
        assertEquals(asList("Degustacja soków", "Zdjęcie półki z napojami"), titles((ViewGroup) list.getChildAt(1).findViewById(R.id.actions_contener), 0));
        assertEquals(asList("Informacja: nowa dostawa"), titles((ViewGroup) list.getChildAt(2).findViewById(R.id.actions_contener), 0));
        assertEquals(View.GONE, actions.findViewById(R.id.noactions).getVisibility());
        View coffee = row((ViewGroup) list.getChildAt(0).findViewById(R.id.actions_contener), "Promocja kawy Poranek");
        // count and realcount both show 1 for this action after the first sync.
        assertEquals("1", ((TextView) coffee.findViewById(R.id.count)).getText().toString());
        assertEquals("1", ((TextView) coffee.findViewById(R.id.realcount)).getText().toString());
        assertEquals("Sugerowany bonus: 12 PLN", ((TextView) coffee.findViewById(R.id.bonus)).getText().toString());

        // Checks the link model in both directions: labels() and actions() resolve to the same
        // label and action the link row points at.
        LabelAction link = new Select().from(LabelAction.class).executeSingle();
        assertEquals(link.label.name, link.labels().get(0).name);
        assertEquals(link.action.name, link.actions().get(0).name);

        // A query with no match must empty the list and show the noactions view, not keep the
        // earlier rows.
        actions.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "nic takiego"));
        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, actions.findViewById(R.id.noactions).getVisibility());
    }

    @Test
    public void searchShowsOnlyMatchingActionsAndARowOpensThatActionWithExactlyItsShops() {
        signInAndSync();
        // The search intent is given at creation, which covers a screen started for a search,
        // unlike the onNewIntent path above.
        Intent search = new Intent(RuntimeEnvironment.getApplication(), ActionsActivity.class)
                .setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "soków");
        ViewGroup list = (ViewGroup) start(ActionsActivity.class, search).findViewById(R.id.listaWiadomosci);
        // The result is a single action row with no group header, so titles starts counting at
        // child 0.
        assertEquals(asList("Degustacja soków"), titles(list, 0));

        list.getChildAt(0).performClick();
        Intent details = nextStarted();
        assertEquals(ActionActivity.class.getName(), details.getComponent().getClassName());
        ActionActivity action = start(ActionActivity.class, details);
        ViewGroup shops = (ViewGroup) action.findViewById(R.id.listaWiadomosci);
        assertEquals("Degustacja soków", title(shops.getChildAt(0)));
        // the action's card, the "action in" strip, then one row per shop
        assertEquals(asList("ABC Kazimierz", "Kiosk Rynek"), titles(shops, 2));

        // Child 2 is the first shop row. Tapping it starts the shop screen, and the test checks
        // that the shop id is carried in the "id" extra.
        shops.getChildAt(2).performClick();
        Intent shop = nextStarted();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(4, shop.getIntExtra("id", 0));
    }

    @Test
    public void landingButtonOpensTheLandingPageOnlyWhenTheActionHasOne() {
        signInAndSync();
        showAction(1).findViewById(R.id.seelanding).performClick();
        Intent web = nextStarted();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        // The expected landing URL carries the salesman id and the tracking parameters appended to
        // the action's page.
        assertEquals("http://app.fieldsales.example/landing/kawa?ph_id=7&ssf=1&utm_source=ssf_app&utm_medium=android&utm_content=ph_id_7",
                web.getStringExtra("url"));

        // Action 4 has no landing page, so its button is hidden rather than left to open an empty
        // page.
        assertEquals(View.GONE, showAction(4).findViewById(R.id.seelanding).getVisibility());
    }
}
