/*
 * Lists actions either as a flat search result or grouped under collapsible label rows, with a
 * final group for actions that carry no label. onCreate builds the list and sets up the drawer,
 * then passes its intent to handleIntent, which picks up a search query and rebuilds. onNewIntent
 * does the same for later searches, and a finished sync calls updateViewAfterSync. Every rebuild
 * clears the container and shows the noactions panel, and insertActions hides that panel as soon
 * as it adds a row. Tapping an action row opens ActionActivity for that action's remote id.
 */
package com.zalnevik.mati.secondarysalesforce;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class ActionsActivity extends BaseActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Used to store the last screen title.
     */
    private CharSequence mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actions);

        sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        init();

        LinearLayout imageframe = (LinearLayout) findViewById(R.id.LinearLayout1);
        imageframe.setVisibility(View.GONE);

        // This first build runs before handleIntent, which rebuilds again, with search results if
        // a search started the activity.
        updateViewFromDB();

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        handleIntent(getIntent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.options_menu, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();

        // The search view uses this activity's searchable configuration; handleIntent reads the
        // submitted query from ACTION_SEARCH intents.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // The empty-state text and the sync button belong to the activity layout but are styled
        // and wired here, so the sync button does nothing until the options menu has been created.
        TextView nothing = (TextView) findViewById(R.id.nothinghere);

        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-ExtraBold.ttf");

        nothing.setTypeface(custom_font);

        Button sync = (Button) findViewById(R.id.sync_button);

        sync.setTypeface(custom_font);

        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                syncDatabase();
            }
        });

        // Returning true keeps the menu shown.
        return true;
    }


    /**
     * Rebuilds with whatever searchQuery is current, so an active search stays applied after a
     * sync.
     */
    @Override
    public void updateViewAfterSync(){

        updateViewFromDB();
    }

    /**
     * Passes the action's remote id as "id"; ActionActivity uses it to look the action up by
     * remote_id.
     */
    public void show_action(Integer action_id){
        Intent intent = new Intent(this, ActionActivity.class);
        Bundle b = new Bundle();
        b.putInt("id", action_id);
        intent.putExtras(b);
        startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * Null means browsing by label. Once a search sets it, it stays set for this activity
     * instance, since only a new search intent replaces it.
     */
    private String searchQuery;

    private void updateViewFromDB() {

        // Customize your list row layout here.
        ViewGroup listContainer = (ViewGroup) findViewById(R.id.listaWiadomosci);

        // Delete all views in the container; the noactions panel shows until a row hides it.
        listContainer.removeAllViews();
        findViewById(R.id.noactions).setVisibility(View.VISIBLE);

        // Search mode shows a flat, name-sorted list of matches with no label groups.
        if(searchQuery!=null) {
            List<Action> actions = Action.search(searchQuery);

            insertActions(actions, listContainer);

        } else {

            List<Action> actions = Action.getAll();

            // Each label gets one collapsible row holding its actions in its own actions_contener;
            // a label with no actions still gets its row.
            List<Label> labels = Label.getAll();

            if(labels.size()>0) {
                for (int i = 0; i < labels.size(); i++) {
                    Label label = labels.get(i);

                    // Customize your list row layout here.
                    ViewGroup listContainer2 = (ViewGroup) findViewById(R.id.listaWiadomosci);

                    // This is how you create a new row in the list from your model.
                    LayoutInflater inflator = (LayoutInflater) getApplicationContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    View view2 = inflator.inflate(R.layout.label_row, listContainer2, false);


                    view2.setTag(label.remoteId);

                    view2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The container is looked up inside the tapped row, so each label
                            // toggles only its own actions; the arrow points down when the group
                            // is open and right when it is closed.
                            ViewGroup actions_container = (ViewGroup) view.findViewById(R.id.actions_contener);

                            if(actions_container.getVisibility() == View.GONE) {
                                actions_container.setVisibility(View.VISIBLE);

                                ImageView obraz = (ImageView) view.findViewById(R.id.obrazWiadomosci);
                                obraz.setImageResource(R.drawable.ic_keyboard_arrow_down_white_24dp);
                            } else
                            {
                                actions_container.setVisibility(View.GONE);

                                ImageView obraz = (ImageView) view.findViewById(R.id.obrazWiadomosci);
                                obraz.setImageResource(R.drawable.baseline_keyboard_arrow_right_white_24);
                            }

                        }
                    });

                    TextView tytul2 = (TextView) view2.findViewById(R.id.tytulWiadomosci);
                    TextView tresc2 = (TextView) view2.findViewById(R.id.trescWiadomosci);
                    TextView count2 = (TextView) view2.findViewById(R.id.count);

                    tytul2.setText(label.name);
                    tytul2.setVisibility(View.VISIBLE);

                    Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-ExtraBold.ttf");
                    tytul2.setTypeface(custom_font);

                    tresc2.setText(label.description);
                    tresc2.setVisibility(View.VISIBLE);

                    count2.setText("" + label.getActionsCount());
                    // The count is set but kept hidden.
                    count2.setVisibility(View.GONE);

                    listContainer2.addView(view2);

                    List<Action> actions_for_label = label.getActions();

                    ViewGroup listContainer3 = (ViewGroup) view2.findViewById(R.id.actions_contener);

                    // Action rows go into the label's nested container, not the main list; their
                    // first visibility comes from label_row.
                    insertActions(actions_for_label, listContainer3);

                    // Logs how many rows the label's container now holds.
                    System.out.println("Liczba dzieci: " + listContainer3.getChildCount());
                }

            }

            // The unlabeled group is added only when at least one action has no LabelsActions row,
            // and it comes after all label groups.
            if(Action.getActionsWithoutLabel().size()>0) {

                ViewGroup listContainer2 = (ViewGroup) findViewById(R.id.listaWiadomosci);

                LayoutInflater inflator = (LayoutInflater) getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View view2 = inflator.inflate(R.layout.label_row, listContainer2, false);

                view2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ViewGroup actions_container = (ViewGroup) view.findViewById(R.id.actions_contener);

                        if(actions_container.getVisibility() == View.GONE) {
                            actions_container.setVisibility(View.VISIBLE);

                            ImageView obraz = (ImageView) view.findViewById(R.id.obrazWiadomosci);
                            obraz.setImageResource(R.drawable.ic_keyboard_arrow_down_white_24dp);
                        } else
                        {
                            actions_container.setVisibility(View.GONE);

                            ImageView obraz = (ImageView) view.findViewById(R.id.obrazWiadomosci);
                            obraz.setImageResource(R.drawable.baseline_keyboard_arrow_right_white_24);
                        }

                    }
                });

                List<Action> actions_free = Action.getActionsWithoutLabel();

                TextView tytul2 = (TextView) view2.findViewById(R.id.tytulWiadomosci);
                TextView tresc2 = (TextView) view2.findViewById(R.id.trescWiadomosci);
                TextView count2 = (TextView) view2.findViewById(R.id.count);

                // Title and description come from string resources rather than from a Label, and
                // the row gets no tag.
                tytul2.setText(R.string.other_actions);
                tytul2.setVisibility(View.VISIBLE);

                tresc2.setText(R.string.other_actions_desc);
                tresc2.setVisibility(View.VISIBLE);

                // Holds the number of unlabeled actions, hidden like the label counts.
                count2.setText("" + actions_free.size());
                count2.setVisibility(View.GONE);

                listContainer2.addView(view2);


                ViewGroup listContainer3 = (ViewGroup) view2.findViewById(R.id.actions_contener);

                insertActions(actions_free, listContainer3);

            }

        }

    }

    /**
     * Appends one row per action. A non-empty list hides the shared noactions panel, while an
     * empty list adds nothing and leaves the panel as it is. updateViewFromDB shows it again.
     */
    public void insertActions(List<Action> actions, ViewGroup listContainer ){

        if(actions.size()>0) {
            LinearLayout noactions = (LinearLayout) findViewById(R.id.noactions);
            noactions.setVisibility(View.GONE);

            for (int i = 0; i < actions.size(); i++) {

                Action a = actions.get(i);

                // This is how you create a new row in the list from your model.
                LayoutInflater inflator = (LayoutInflater) getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // The target container is passed for layout parameters only; addView at the end of
                // each pass attaches the row.
                View view2 = inflator.inflate(R.layout.action_row, listContainer, false);

                // The remote id tag is parsed back to an int on click and handed to show_action.
                view2.setTag(a.remoteId);

                view2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        show_action(Integer.parseInt(view.getTag().toString()));
                    }
                });

                ImageView obraz2 = (ImageView) view2.findViewById(R.id.obrazWiadomosci);
                TextView tytul2 = (TextView) view2.findViewById(R.id.tytulWiadomosci);
                TextView tresc2 = (TextView) view2.findViewById(R.id.trescWiadomosci);
                TextView count2 = (TextView) view2.findViewById(R.id.count);
                TextView realcount2 = (TextView) view2.findViewById(R.id.realcount);

                // Thumbnails are requested at 201 by 200 from the photo endpoint, with logo1 shown
                // while loading.
                Picasso.with(this)
                        .load(API_url + "photos/get/Actions/" + a.remoteId + "?width=201&height=200")
                        .placeholder(R.drawable.logo1)
                        .into(obraz2);

                tytul2.setText(a.name);
                tytul2.setVisibility(View.VISIBLE);

                Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-ExtraBold.ttf");
                tytul2.setTypeface(custom_font);

                tresc2.setText(a.description);
                tresc2.setVisibility(View.VISIBLE);

                // These are totals across all shops: doneCount reads DoneAction and realDoneCount
                // reads RealDoneAction, both by the action's remote id.
                count2.setText("" + a.doneCount());
                count2.setVisibility(View.VISIBLE);

                realcount2.setText("" + a.realDoneCount());
                realcount2.setVisibility(View.VISIBLE);

                // Actions of type 4 hide both counters.
                if(a.type==4){
                    realcount2.setVisibility(View.GONE);
                    count2.setVisibility(View.GONE);
                }

                TextView missingclicks = (TextView) view2.findViewById(R.id.missingclicks);

                TextView bonus = (TextView) view2.findViewById(R.id.bonus);
                LinearLayout bonusinfo = (LinearLayout) view2.findViewById(R.id.bonusinfo);

                // Missing clicks are the real-done total minus the done total, the same difference
                // as realDoneCount() minus doneCount(): 5 and 3 show 2, and a result of 0 or less
                // hides the line.
                Integer missing = RealDoneAction.getForActionCount(a.remoteId) - DoneAction.getForActionCount(a.remoteId);
                missingclicks.setText("Brakuje " + missing + " kliknięć");
                // The action's bonus value from RealDoneAction is shown as a whole number through
                // intValue.
                bonus.setText("Sugerowany bonus: " + RealDoneAction.getBonusValueForAction(a.remoteId).intValue() + " PLN");

                // The bonus box is hidden when there are no real-done records, and also when the
                // bonus_on_list setting, on by default, is off.
                if(a.realDoneCount() == 0){
                    bonusinfo.setVisibility(View.GONE);
                }

                if(missing<1){
                    missingclicks.setVisibility(View.GONE);
                }

                Boolean bonus_on_list = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("bonus_on_list",true);

                if(!bonus_on_list)
                {
                    bonusinfo.setVisibility(View.GONE);
                }

                listContainer.addView(view2);

                // Logs the container's child count after each row is added.
                System.out.println("Liczba dzieci: "+listContainer.getChildCount());

            }
        }
    }


    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Positions 0 to 9 each trigger one navigation or action; any other position is ignored.
        switch(position) {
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

    /**
     * Handles a search started while this activity instance already exists; handleIntent rebuilds
     * the list with the new query.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Only a search intent changes searchQuery; any other intent keeps the current mode, but
        // the list is rebuilt either way.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            searchQuery = intent.getStringExtra(SearchManager.QUERY);
        }

        updateViewFromDB();
    }
}
