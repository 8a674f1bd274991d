/*
 * Shows the salesman's profile screen: contact details, action totals, a bonus sum, rank with
 * progress, and a badge grid, all read once in onCreate from MyPrefs and the local database. Two
 * tab buttons switch between the details panel and a history panel. Switching to history fills it
 * from stored DoneAction records and then calls getHistory, and updateViewAfterSync redraws that
 * history after a sync. setGridViewHeightBasedOnChildren gives the badge grid a fixed height so
 * all its rows show inside the outer ScrollView. The drawer maps positions 0 to 9 to navigation
 * actions.
 */
package com.zalnevik.mati.secondarysalesforce;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProfileActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    private NavigationDrawerFragment mNavigationDrawerFragment;
    private CharSequence mTitle;

    /**
     * Kept as a field so the Runnable posted at the end of onCreate can scroll it; showProfile
     * uses its own local lookup instead.
     */
    public ScrollView sv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        //Wczytaj layout z pliku
        setContentView(R.layout.activity_profile);

        // Every profile value below is read from this MyPrefs store with empty or zero defaults,
        // so a missing key shows blank text rather than failing.
        sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        init();

        TextView nameandlastname = (TextView) findViewById(R.id.nameandlast);
        TextView email = (TextView) findViewById(R.id.email_new);
        TextView address = (TextView) findViewById(R.id.address);
        TextView phone = (TextView) findViewById(R.id.phone);
        TextView apikey = (TextView) findViewById(R.id.apikey);
        sv = (ScrollView) this.findViewById(R.id.scrollview);

        // This ExtraBold font from assets is applied to the name, email, tabs, rank name and badge
        // title.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-ExtraBold.ttf");

        // The parts are joined with single spaces, so a missing part leaves a stray space; a name
        // with no stored last name, for instance, ends in a trailing space.
        nameandlastname.setText(sharedpreferences.getString("salesman_name", "") + " " + sharedpreferences.getString("salesman_lastname", ""));
        nameandlastname.setTypeface(font);

        email.setText(sharedpreferences.getString("salesman_email", ""));
        email.setTypeface(font);

        phone.setText(sharedpreferences.getString("salesman_phone", ""));

        address.setText(sharedpreferences.getString("salesman_street", "") + " " +
                        sharedpreferences.getString("salesman_home_nr", "") + " " +
                        sharedpreferences.getString("salesman_city", "") + " " +
                        sharedpreferences.getString("salesman_post_code", "")
        );

        apikey.setText(sharedpreferences.getString("salesman_apikey", ""));

        //identify views
        TextView ssf_clicks_count_lab = (TextView) findViewById(R.id.ssf_clicks_count);
        TextView ssf_clicks_count_val = (TextView) findViewById(R.id.ssf_clicks_count_val);
        TextView real_sales_count_lab = (TextView) findViewById(R.id.real_sales_count);
        TextView real_sales_count_val = (TextView) findViewById(R.id.real_sales_count_val);

        ssf_clicks_count_lab.setText(getString(R.string.ssf_clicks_count));
        // Both totals count every stored row of their table, across all shops.
        ssf_clicks_count_val.setText("" + DoneAction.getAll().size());

        real_sales_count_lab.setText(getString(R.string.real_sales));
        real_sales_count_val.setText("" + RealDoneAction.getAll().size());

        TextView ssf_bonus = (TextView) findViewById(R.id.ssf_bonus);
        // intValue truncates rather than rounds, so a sum of 12.9 is shown as 12 PLN.
        ssf_bonus.setText(RealDoneAction.getAllSumValue().intValue() + " PLN");

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        Button profiletab;
        Button historytab;

        profiletab = (Button) findViewById(R.id.profileTab);
        historytab = (Button) findViewById(R.id.historyTab);

        profiletab.setTypeface(font);
        historytab.setTypeface(font);

        profiletab.setBackgroundResource(R.drawable.button_highlight_rectangle);

        //listener na klik
        profiletab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showProfile();
            }

        });


        historytab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showHistory();
            }

        });

        //Get user's rank
        ImageView rankImageView = (ImageView) findViewById(R.id.rank_image);
        TextView rankName = (TextView) findViewById(R.id.ranking_name);
        TextView rankLevel = (TextView) findViewById(R.id.user_level);
        TextView rankPoints = (TextView) findViewById(R.id.user_points);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        // getIdentifier turns the stored drawable name into a resource id and returns 0 when no
        // drawable has that name.
        int resID = getResources().getIdentifier(sharedpreferences.getString("rank_image", ""), "drawable", getPackageName());
        rankImageView.setImageResource(resID);
        rankImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rotateAnim(view);
            }
        });
        scaleAnim(rankImageView);
        rankName.setText(sharedpreferences.getString("rank_name", ""));
        // rank_id is stored as an int, unlike the other rank values, and a missing key shows level
        // 1.
        rankLevel.setText(getString(R.string.level_label) + " " + sharedpreferences.getInt("rank_id", 1));
        rankName.setTypeface(font);
        rankPoints.setText(getString(R.string.points_label) + " " + sharedpreferences.getString("user_points", "0") + " / " + sharedpreferences.getString("rank_next_points", "0"));

        // Points are stored as strings and parsed as doubles; for example, 1 of 3 gives 33.33,
        // which intValue truncates to 33 for the progress bar.
        Double points = Double.valueOf(sharedpreferences.getString("user_points", "0"));
        Double next_points = Double.valueOf(sharedpreferences.getString("rank_next_points", "0"));
        Double percentage = (points / next_points) * 100;
        progressBar.setProgress(percentage.intValue());

        //Load the badges

        ArrayList<BadgeItemObject> listBadges = new ArrayList<BadgeItemObject>();
        List<Badge> badges = Badge.getAll();

        // Loop through all badges and prepare a list of badges to display
        Badge badge;
        // Each Badge is copied into a BadgeItemObject carrying its id, name, photo, points,
        // completed and viewed values for the grid adapter.
        if (badges.size() > 0) {
            for (int i = 0; i < badges.size(); i++) {
                badge = badges.get(i);
                BadgeItemObject badgeItem = new BadgeItemObject(badge.remoteId, badge.name, badge.photo, badge.points, badge.completed, badge.viewed);
                listBadges.add(badgeItem);
            }
        }
        TextView badgesTitle = (TextView) findViewById(R.id.badgestitle);
        badgesTitle.setTypeface(font);

        // This is the same ranking_name view as rankName, so turning the badge feature off also
        // hides the rank name.
        TextView textView = (TextView) findViewById(R.id.ranking_name);

        final GridView badgesGrid = (GridView) findViewById(R.id.badgesgrid);

        // When badges_feature_on is below 1, the grid, its title and the rank name are hidden; the
        // adapter is still set below.
        if (badges_feature_on < 1) {
            badgesGrid.setVisibility(View.GONE);
            badgesTitle.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        }

        // The adapter gets the list even when it is empty, and an empty list leaves the grid at
        // its layout height.
        badgesGrid.setAdapter(new CustomAdapter(this, listBadges));

        // Sizing runs only with at least one badge, because the helper measures item 0.
        if (listBadges.size() > 0) {
            setGridViewHeightBasedOnChildren(badgesGrid, 2);
        }

        badgesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The badge id is read back from the clicked cell's badge_id TextView and passed
                // to showBadge as a string.
                TextView badgeId = (TextView) badgesGrid.getChildAt(i).findViewById(R.id.badge_id);

                showBadge(badgeId.getText().toString());
            }
        });
        // Scroll the screen to the top
        sv.post(new Runnable() {
            @Override
            public void run() {
                // Posting defers the scroll until after the pending layout pass, so the full
                // content height is known when fullScroll runs.
                sv.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    /**
     * Sets a fixed grid height worked out from the first cell, taking every cell to be that tall,
     * because a GridView inside a ScrollView does not grow to show all its rows. It returns with
     * no change when the grid has no adapter, and it needs at least one item because it asks for
     * view 0.
     */
    public void setGridViewHeightBasedOnChildren(GridView listView, int columns) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int items = listAdapter.getCount();

        View view = listAdapter.getView(0, null, listView);
        // Passing 0 for both specs means UNSPECIFIED, so the cell reports its natural height.
        view.measure(0, 0);
        int totalHeight = view.getMeasuredHeight();
        if (items > columns) {
            // Rows are items / columns rounded up, e.g. 5 badges in 2 columns give 3 rows and 4
            // give 2. Each row is the first cell's height plus 64, so a 100 px cell gives
            // (100 + 64) * 3 = 492.
            int rows = (items + columns - 1) / columns;

            // Add padding to each row
            totalHeight += 64;
            totalHeight *= rows;
        } else {
            // Items that fit in one row give one cell plus the 64 padding, so a 100 px cell
            // becomes 164.
            totalHeight += 64;
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Setting the params again makes the grid lay out at the fixed height.
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }

    /**
     * Shows the details panel and hides history, swaps the tab highlights, and scrolls smoothly
     * back to the top.
     */
    private void showProfile() {
        Button profiletab = (Button) findViewById(R.id.profileTab);
        Button historytab = (Button) findViewById(R.id.historyTab);
        ScrollView sv = (ScrollView) findViewById(R.id.scrollview);

        profiletab.setBackgroundResource(R.drawable.button_highlight_rectangle);
        historytab.setBackgroundResource(R.drawable.button_rectangle);

        ViewGroup dane = (ViewGroup) findViewById(R.id.dane);
        dane.setVisibility(View.VISIBLE);
        ViewGroup historia = (ViewGroup) findViewById(R.id.historia);
        historia.setVisibility(View.GONE);

        sv.smoothScrollTo(0, 0);
    }

    /**
     * Shows history, fills it at once from stored actions, and only then calls getHistory;
     * updateViewAfterSync redraws the list from the database after a sync.
     */
    private void showHistory() {
        Button profiletab = (Button) findViewById(R.id.profileTab);
        Button historytab = (Button) findViewById(R.id.historyTab);

        historytab.setBackgroundResource(R.drawable.button_highlight_rectangle);
        profiletab.setBackgroundResource(R.drawable.button_rectangle);

        ViewGroup dane = (ViewGroup) findViewById(R.id.dane);
        dane.setVisibility(View.GONE);
        ViewGroup historia = (ViewGroup) findViewById(R.id.historia);
        historia.setVisibility(View.VISIBLE);

        showHistoryFromDB();
        getHistory();
    }

    @Override
    public void updateViewAfterSync() {
        // A sync refreshes only the history list; the totals, bonus and rank set in onCreate stay
        // as they were until the screen is created again.
        showHistoryFromDB();
    }

    /**
     * Rebuilds the history panel with one row per stored DoneAction. With no rows it returns
     * without clearing, so any rows shown earlier stay.
     */
    private void showHistoryFromDB() {
        List<DoneAction> doneActions = DoneAction.getAll();
        int doneActionsLength = doneActions.size();
        if (doneActionsLength > 0) {
            ViewGroup viewGroup = (ViewGroup) findViewById(R.id.historia);
            viewGroup.removeAllViews();

            // Input dates carry a numeric zone offset through the Z pattern; output uses the
            // device's default zone and has no offset. If parsing fails, the raw stored string is
            // shown.
            DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-ExtraBold.ttf");

            for (int i = 0; i < doneActionsLength; i++) {
                DoneAction item = doneActions.get(i);
                String date = item.date;
                try {
                    Date newdate = inputFormat.parse(item.date);
                    date = outputFormat.format(newdate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Shop and action are looked up by remote_id for each row; executeSingle gives
                // null when nothing matches, and a fixed fallback label then replaces the name, so
                // rows whose records are gone still show.
                Shop shop = new Select().from(Shop.class).where("remote_id = ?", item.shopid).executeSingle();
                Action action = new Select().from(Action.class).where("remote_id = ?", item.actionid).executeSingle();
                String shop_name;
                String action_name;

                if (shop != null) {
                    shop_name = shop.name;
                } else {
                    shop_name = "Usunięty punkt sprzedaży";
                }
                if (action != null) {
                    action_name = action.name;
                } else {
                    action_name = "Usunięta akcja";
                }

                //inflacja widoku
                LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated against the history panel only for its layout params; it is added at
                // the end of the loop body.
                View view = vi.inflate(R.layout.action_row, viewGroup, false);

                ImageView obraz = (ImageView) view.findViewById(R.id.obrazWiadomosci);
                TextView tytul = (TextView) view.findViewById(R.id.tytulWiadomosci);
                TextView tresc = (TextView) view.findViewById(R.id.trescWiadomosci);
                TextView count = (TextView) view.findViewById(R.id.count);
                TextView realcount = (TextView) view.findViewById(R.id.realcount);

                //wypełnienie widoku
                tytul.setText(action_name);
                tytul.setTypeface(font);
                tytul.setVisibility(View.VISIBLE);

                tresc.setText(getString(R.string.done_at) + " " + shop_name + " (" + date + ")");
                tresc.setVisibility(View.VISIBLE);

                // Count fields and bonus info are hidden, because history rows reuse a layout that
                // has them.
                count.setVisibility(View.GONE);
                realcount.setVisibility(View.GONE);
                //image url
                if (action != null) {
                    // The image URL is API_url plus the action's remoteId and a fixed 201x200
                    // size; logo1 shows while it loads and whenever the action is missing.
                    Picasso.with(this).load(API_url  + "photos/get/Actions/" + action.remoteId + "?width=201&height=200").placeholder(R.drawable.logo1).into(obraz);
                } else {
                    obraz.setImageResource(R.drawable.logo1);
                }

                // The three display values are stored on the row under resource-id tag keys, so
                // the click listener reads them back from whichever row was tapped.
                view.setTag(R.string.lat_key, action_name);
                view.setTag(R.string.lng_key, date);
                view.setTag(R.string.shop_name_key, shop_name);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String action_name = v.getTag(R.string.lat_key).toString();
                        String date = v.getTag(R.string.lng_key).toString();
                        String shop_name = v.getTag(R.string.shop_name_key).toString();
                        // The dialog repeats the row's data with the date on its own line, and its
                        // single button only dismisses it.
                        AlertDialog alert = new AlertDialog.Builder(ProfileActivity.this).create();
                        alert.setTitle(action_name);
                        alert.setMessage(getString(R.string.done_at) + " " + shop_name + "\n\n" + date);
                        alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.action_exit), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alert.show();
                    }
                });
                LinearLayout bonusinfo = (LinearLayout) view.findViewById(R.id.bonusinfo);
                bonusinfo.setVisibility(View.GONE);
                //dodawanie widoku do layoutu
                viewGroup.addView(view);
            }
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Positions 0 to 9 go to fixed destinations and any other value is ignored; position 6
        // starts the profile screen again from here.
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
}
