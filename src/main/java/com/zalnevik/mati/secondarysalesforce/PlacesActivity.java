/*
 * Lists points of sale from the local database as tappable rows with address, distance and two
 * per-shop action counts, topped by a strip that opens a map of all shops. onCreate puts a waiting
 * view with two navigation buttons into the placeholder, wires the drawer, and then handleIntent
 * records any search query and builds the list. Each location update reaches updateUI, which
 * stores the coordinates in MyPrefs and rebuilds the list; a sync does the same through
 * updateViewAfterSync. The searchQuery field is shared state: once a search intent sets it, every
 * later rebuild shows only matching shops. Subclasses change only the order, through sortShops.
 */
package com.zalnevik.mati.secondarysalesforce;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class PlacesActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    private NavigationDrawerFragment mNavigationDrawerFragment;
    private CharSequence mTitle;
    /**
     * Null until an ACTION_SEARCH intent arrives, and nothing here sets it back to null, so one
     * search filters every later rebuild for the rest of this activity's life; while null, the
     * list shows Shop.getAll.
     */
    private String searchQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Wczytaj layout z pliku
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_places);

        sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        init();

        // znajdź widoki z layoutu
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.listaWiadomosci);

        // Display a "waiting for location" view first, until the first location is obtained
        viewGroup.removeAllViews();

        ViewGroup empty_placeholder = (ViewGroup) findViewById(R.id.empty_placeholder);
        LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with the placeholder as parent only for its layout params (attach is false); it
        // is added explicitly below, once both buttons are wired.
        View view = vi.inflate(R.layout.waiting_for_gps, empty_placeholder, false);
        Button messagesButton = (Button) view.findViewById(R.id.messagesbutton);
        Button posButton = (Button) view.findViewById(R.id.posbutton);

        // The waiting view's POS button goes through goToPlaces, and its messages button leaves
        // for the messages screen.
        posButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToPlaces();
            }
        });

        messagesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToMessages();
            }
        });
        empty_placeholder.addView(view);
        empty_placeholder.setVisibility(View.VISIBLE);

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        // Runs the first list build at once, before any location is known: if the database has
        // shops, the placeholder with its waiting view is hidden; if not, the placeholder is
        // emptied and refilled with the no-places view.
        handleIntent(getIntent());

        Button alphabetButton;
        Button nearButton;

        alphabetButton = (Button) findViewById(R.id.alphabet);
        nearButton = (Button) findViewById(R.id.near);


        // Only the A-Z tab is highlighted and it gets no listener, marking the current order; the
        // near tab leaves for the distance-sorted screen instead.
        alphabetButton.setBackgroundResource(R.drawable.button_highlight_rectangle);

        nearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), R.string.loading_please_wait, Toast.LENGTH_SHORT).show();
                goToPlaces2();
            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.options_menu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Get the SearchView and set the searchable configuration
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();

// Assumes current activity is the searchable activity
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        return true;
    }

    @Override
    public void updateViewAfterSync() {
        updateUI();
    }

    @Override
    public void updateUI() {
        // Nothing happens until a location exists, so the saved coordinates and the per-row
        // distances always come from a real fix.
        if (mCurrentLocation != null) {
            checkGPSaccuracy();

            SharedPreferences.Editor editor;
            // If the store is still null, MyPrefs is fetched again so the editor is never taken
            // from null.
            if (sharedpreferences != null) {
                editor = sharedpreferences.edit();
            } else {
                sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                editor = sharedpreferences.edit();
            }

            // Coordinates are saved as decimal strings through Double.toString; commit writes
            // synchronously, so they are stored before notifyAboutPOS and the rebuild run.
            editor.putString("latitude", Double.toString(mCurrentLocation.getLatitude()));
            editor.putString("longitude", Double.toString(mCurrentLocation.getLongitude()));
            editor.commit();

            // Check if we are close enough to notify user about the POS
            notifyAboutPOS();
            // Load and show other POS from the database
            updateViewFromDB();
        }
    }

    private void updateViewFromDB() {
        List<Shop> shops;
        // A non-null query goes through Shop.search, otherwise every shop is read; either list
        // then passes through sortShops, the one hook subclasses override for ordering.
        if (searchQuery != null) {
            shops = Shop.search(searchQuery);
        } else {
            shops = Shop.getAll();
        }
        shops = sortShops(shops);
        int shopsCount = shops.size();
        // With at least one shop, the placeholder, whether it holds the waiting view or the empty
        // view, is hidden and the list is rebuilt from scratch: map strip first, then one row per
        // shop in sorted order.
        if (shopsCount > 0) {
            ViewGroup empty_placeholder = (ViewGroup) findViewById(R.id.empty_placeholder);
            empty_placeholder.setVisibility(View.GONE);
            ViewGroup viewGroup = (ViewGroup) findViewById(R.id.listaWiadomosci);
            // Clearing first keeps a second update from appending a duplicate set of rows under
            // the old ones.
            if (viewGroup != null && viewGroup.getChildCount() > 0) {
                viewGroup.removeAllViews();
            }
            LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = vi.inflate(R.layout.label_strip_rounded, viewGroup, false);

            TextView description = (TextView) view.findViewById(R.id.description);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            description.setText(getString(R.string.show_on_map));
            icon.setImageResource(R.drawable.ic_map_white_24dp);

            // The strip opens the map with the showAll flag set, through show_map.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show_map();
                }
            });

            viewGroup.addView(view);

            for (int i = 0; i < shops.size(); i++) {
                Shop shop = shops.get(i);

                //inflacja widoku
                view = vi.inflate(R.layout.list_row_with_distance, viewGroup, false);
                // The row carries the shop's remoteId as its tag; the listener parses it back with
                // Integer.parseInt, so the same listener code serves every row.
                view.setTag(shop.remoteId);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int shopid = Integer.parseInt(v.getTag().toString());
                        show_shop(shopid);
                    }
                });

                ImageView obraz = (ImageView) view.findViewById(R.id.obrazWiadomosci);
                TextView tytul = (TextView) view.findViewById(R.id.tytulWiadomosci);
                TextView tresc = (TextView) view.findViewById(R.id.trescWiadomosci);
                TextView odleglosc = (TextView) view.findViewById(R.id.odleglosc);
                TextView count = (TextView) view.findViewById(R.id.count);
                TextView realcount = (TextView) view.findViewById(R.id.realcount);


                //wypełnienie widoku
                tytul.setText(shop.name);
                tytul.setVisibility(View.VISIBLE);

                tresc.setText(shop.getAddress());
                tresc.setVisibility(View.VISIBLE);
                // Distance is filled only when a location is known; otherwise the field keeps
                // whatever text the layout gives it.
                if (mCurrentLocation != null) {
                    odleglosc.setText(shop.getDistanceString(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
                }

                // The two counts come from separate tables, DoneAction and RealDoneAction, both
                // keyed by the shop's remoteId; concatenating with an empty string turns each int
                // into text.
                count.setText("" + DoneAction.getForShopCount(shop.remoteId));
                count.setVisibility(View.VISIBLE);
                realcount.setText("" + RealDoneAction.getForShopCount(shop.remoteId));
                realcount.setVisibility(View.VISIBLE);

                //dodawanie widoku do layoutu
                viewGroup.addView(view);
            }
        } else {
            // No POS found: show the empty placeholder
            ViewGroup empty_placeholder = (ViewGroup) findViewById(R.id.empty_placeholder);
            // This also clears the waiting view added in onCreate; the rows of an earlier list go too.
            empty_placeholder.removeAllViews();
            ((ViewGroup) findViewById(R.id.listaWiadomosci)).removeAllViews();
            LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = vi.inflate(R.layout.no_places_yet, empty_placeholder, false);
            ImageView background_image = (ImageView) view.findViewById(R.id.background_image);

            TextView label = (TextView) view.findViewById(R.id.nothinghere);
            // The ExtraBold font is loaded from assets on each empty render and applied to the
            // label.
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-ExtraBold.ttf");
            label.setTypeface(font);

            sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            // The id is stored as a string; a missing key falls back to "0", which parses to 0 and
            // keeps the default background. Only the value 2 swaps the background image, and only
            // if the inflated layout has that ImageView.
            int salesman_admin_id = Integer.parseInt(sharedpreferences.getString("salesman_admin_id", "0"));

            if (salesman_admin_id == 2) {
                if (background_image != null) {
                    background_image.setImageResource(R.drawable.background_vertical_full_ufs);
                }
            }
            empty_placeholder.addView(view);
            empty_placeholder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The order of the list: A-Z here; Places2Activity sorts by distance.
     */
    protected List<Shop> sortShops(List<Shop> shops) {
        // Returns the same list unchanged, so this screen shows the order that Shop.getAll or
        // Shop.search returned.
        return shops;
    }

    public void show_shop(Integer shopid) {
        // The shop's remoteId travels under the key "id" in the extras bundle, and the fade
        // animations replace the default transition.
        Intent intent = new Intent(this, ShopActivity.class);

        Bundle b = new Bundle();
        b.putInt("id", shopid); //Your id
        intent.putExtras(b); //Put your id to your next Intent

        startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    public void show_map() {
        // Unlike show_shop, this applies no custom transition.
        Intent intent = new Intent(this, MapsActivity.class);

        Bundle b = new Bundle();
        b.putBoolean("showAll", true);
        intent.putExtras(b);

        startActivity(intent);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Positions 0 to 9 map to fixed destinations and any other position does nothing; position
        // 2 opens the distance-sorted list, not this A-Z screen.
        switch (position) {
            case 0:
                goToDashboard();
                break;
            case 1:
                goToApp();
                break;
            case 2:
                goToPlaces2();
                break;
            case 3:
                goToMessages();
                break;
            case 4:
                goToActions();
                break;
            case 5:
                goToAddShop();
                break;
            case 6:
                goToProfile();
                break;
            case 7:
                syncDatabase();
                break;
            case 8:
                goToHelp();
                break;
            case 9:
                logout();
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A search intent delivered to the running instance takes the same path as in onCreate, so
        // the list rebuilds with the new query.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // A non-search intent leaves searchQuery as it was and only rebuilds the list.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            searchQuery = intent.getStringExtra(SearchManager.QUERY);
        }
        updateViewFromDB();
    }
}
