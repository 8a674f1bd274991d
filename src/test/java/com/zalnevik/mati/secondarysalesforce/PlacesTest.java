/*
 * Covers the shop screens after a signed-in sync: the alphabetical list in PlacesActivity with its
 * search intents, the distance-sorted list in Places2Activity, the ShopActivity card with its
 * actions, and the MapsActivity markers. Lists are read through rows() and maps through markers(),
 * so the same five shop names can be compared across screens. Distance checks depend on fix()
 * being called with a position before the list or card is read. A nested shadow supplies
 * SearchableInfo so that SearchView can submit queries; only the near-tab test installs it.
 */
package com.zalnevik.mati.secondarysalesforce;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xmlpull.v1.XmlPullParser;

/**
 * Points of sale: the A-Z list with search, the near list, a shop's details and the maps.
 */
public class PlacesTest extends AppTest {

    /** The titles of the shop rows (after the "show on map" row) of a list screen. */
    static List<String> rows(ViewGroup list) {
        List<String> names = new ArrayList<>();
        // Index 0 is the map row, so counting starts at 1; a list holding only that row, or no
        // rows at all, gives an empty result.
        for (int i = 1; i < list.getChildCount(); i++) {
            names.add(ActionsTest.title(list.getChildAt(i)));
        }
        return names;
    }

    /**
     * Returns the text of every child of the map view in child order; each child must be a
     * TextView holding one marker title, or the cast fails.
     */
    static List<String> markers(MapsActivity maps) {
        ViewGroup map = (ViewGroup) maps.findViewById(R.id.map);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            titles.add(((TextView) map.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    @Test
    public void alphabetListShowsEveryShopInNameOrderAndItsMapShowsThemAll() {
        signInAndSync();
        PlacesActivity places = start(PlacesActivity.class);
        ViewGroup list = (ViewGroup) places.findViewById(R.id.listaWiadomosci);
        // All five synced shops, sorted by name.
        List<String> az = asList("ABC Kazimierz", "Delikatesy Mokotów", "Kiosk Rynek", "Market Praga", "Sklep Pod Arkadami");
        assertEquals(az, rows(list));
        // With shops present, the empty placeholder stays hidden.
        assertEquals(View.GONE, places.findViewById(R.id.empty_placeholder).getVisibility());

        // Row 0 asks for all shops through the showAll extra, and the map then carries one marker
        // per shop in the same name order.
        list.getChildAt(0).performClick();
        Intent map = nextStarted();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertTrue(map.getBooleanExtra("showAll", false));
        assertEquals(az, markers(start(MapsActivity.class, map)));
    }

    @Test
    public void searchForACityShowsJustItsShopsAndNoMatchShowsNone() {
        signInAndSync();
        // The controller is kept so that later searches reach this same activity instance through
        // newIntent.
        ActivityController<PlacesActivity> controller = Robolectric.buildActivity(PlacesActivity.class).setup();
        PlacesActivity places = controller.get();
        // The search matches on city: "Kraków" leaves just the two shops there, still in name
        // order.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Kraków"));
        idle();
        ViewGroup list = (ViewGroup) places.findViewById(R.id.listaWiadomosci);
        assertEquals(asList("ABC Kazimierz", "Kiosk Rynek"), rows(list));

        // A query with no match swaps in the placeholder, whose first child holds the nothinghere
        // view. It also leaves the list with no children at all, not even the map row.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Gdańsk"));
        idle();
        ViewGroup empty = (ViewGroup) places.findViewById(R.id.empty_placeholder);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(empty.getChildAt(0).findViewById(R.id.nothinghere) != null);
        assertEquals(0, list.getChildCount());
    }

    /** The system's search service, which Robolectric leaves out: an activity's searchable meta-data. */
    @Implements(SearchManager.class)
    public static class SearchService {
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName name) throws Exception {
            // Reads the activity's android.app.searchable meta-data through the package manager.
            // An activity without it yields null, which SearchView treats as not searchable.
            Context app = RuntimeEnvironment.getApplication();
            ActivityInfo info = app.getPackageManager().getActivityInfo(name, PackageManager.GET_META_DATA);
            XmlPullParser xml = info.loadXmlMetaData(app.getPackageManager(), "android.app.searchable");
            // SearchableInfo has no public factory, so its hidden static getActivityMetaData is
            // called by reflection with the context, the parser and the component.
            return xml == null ? null : ReflectionHelpers.<SearchableInfo>callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                    ClassParameter.from(Context.class, app), ClassParameter.from(XmlPullParser.class, xml), ClassParameter.from(ComponentName.class, name));
        }
    }

    @Test
    @Config(shadows = SearchService.class)
    public void nearTabListsShopsByDistanceAfterAFixAndItsSearchNarrowsThem() {
        signInAndSync();
        // Tapping the near tab starts Places2Activity, and the controller built from that captured
        // intent is kept for the later search.
        start(PlacesActivity.class).findViewById(R.id.near).performClick();
        Intent near = nextStarted();
        assertEquals(Places2Activity.class.getName(), near.getComponent().getClassName());
        ActivityController<Places2Activity> controller = Robolectric.buildActivity(Places2Activity.class, near).setup();
        Places2Activity places = controller.get();
        idle();
        // The list is read only after the position fix. The nearest shop, 300 m away, then comes
        // first and the two Kraków shops come last.
        fix(52.2297, 21.0122);
        ViewGroup list = (ViewGroup) places.findViewById(R.id.listaWiadomosci);
        assertEquals(asList("Sklep Pod Arkadami", "Delikatesy Mokotów", "Market Praga", "Kiosk Rynek", "ABC Kazimierz"), rows(list));
        // Child 1 is the first shop row, because child 0 is the map row.
        assertEquals("300 m", ((TextView) list.getChildAt(1).findViewById(R.id.odleglosc)).getText().toString());

        // The search view sits in the options menu's search item. Submitting a query makes it
        // start a search intent aimed back at Places2Activity, which is captured and delivered to
        // the same instance.
        MenuItem item = shadowOf(places).getOptionsMenu().findItem(R.id.search);
        ((SearchView) MenuItemCompat.getActionView(item)).setQuery("Kraków", true);
        Intent search = nextStarted();
        assertEquals(Places2Activity.class.getName(), search.getComponent().getClassName());
        controller.newIntent(search);
        idle();
        // The filtered list keeps the distance order: Kiosk Rynek comes before ABC Kazimierz, as
        // in the full list.
        assertEquals(asList("Kiosk Rynek", "ABC Kazimierz"), rows(list));

        // From the near list, the alphabet tab leads back to PlacesActivity.
        places.findViewById(R.id.alphabet).performClick();
        assertEquals(PlacesActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void shopRowOpensItsDetailsWhereDoneReachesTheStandInAndTheMapShowsIt() {
        signInAndSync();
        PlacesActivity places = start(PlacesActivity.class);
        // The fix comes before the tap so that the details screen has a position to measure from.
        fix(52.2297, 21.0122);
        ((ViewGroup) places.findViewById(R.id.listaWiadomosci)).getChildAt(5).performClick();
        Intent details = nextStarted();
        assertEquals(1, details.getIntExtra("id", 0));

        ShopActivity shop = start(ShopActivity.class, details);
        assertEquals("Sklep Pod Arkadami", ((TextView) shop.findViewById(R.id.sklepNazwa)).getText().toString());
        // The shop lies at 52.2324 and the fix at 52.2297 on the same longitude, a gap of 0.0027
        // degrees of latitude, about 300 m.
        assertEquals("300 m", ((TextView) shop.findViewById(R.id.odleglosc)).getText().toString());
        ViewGroup card = (ViewGroup) shop.findViewById(R.id.listaWiadomosci);
        // card, header, then the rows of "Napoje" (actions 1 and 2) and "Nowości" (action 2)
        ViewGroup napoje = (ViewGroup) card.getChildAt(2).findViewById(R.id.actions_contener);
        assertEquals(2, napoje.getChildCount());
        ViewGroup nowosci = (ViewGroup) card.getChildAt(3).findViewById(R.id.actions_contener);
        assertEquals("Zdjęcie półki z napojami", ActionsTest.title(nowosci.getChildAt(0)));

        // Marking an action done asks for confirmation. The positive button saves it, and after
        // idle a second dialog reports the saved count.
        ActionsTest.row(napoje, "Promocja kawy Poranek").findViewById(R.id.done).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Zapisano wykonanie akcji (1)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The card's map button opens a map with only this shop, and the map view's content
        // description gives its coordinates as "lat,lng".
        card.getChildAt(0).findViewById(R.id.map).performClick();
        MapsActivity map = start(MapsActivity.class, nextStarted());
        assertEquals(asList("Sklep Pod Arkadami"), markers(map));
        assertEquals("52.2324,21.0122", map.findViewById(R.id.map).getContentDescription().toString());
    }
}
