/*
 * Shows one action in detail: its picture, title, description and landing-page button, then a
 * header strip and one row per linked shop with done counts, missing clicks, a suggested bonus and
 * distance. onCreate reads the remote id from the "id" extra, builds the list with
 * updateViewFromDB and wires the navigation drawer; after a sync, updateViewAfterSync rebuilds the
 * same list. Tapping the picture or the landing button opens a web view with the salesman id
 * appended, and a shop row opens ShopActivity. done_message posts a done action to the server, but
 * only when a location fix exists.
 */
package com.zalnevik.mati.secondarysalesforce;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActionActivity extends BaseActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Used to store the last screen title.
     */
    private CharSequence mTitle;
    /**
     * Remote id of the shown action, taken from the "id" extra; getInt yields 0 when the extra is
     * absent, which updateViewAfterSync treats as nothing to refresh.
     */
    Integer action_id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        // Set before updateViewFromDB, whose click handlers and location code read salesman_id and
        // coordinates from these preferences.
        sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        init();


        Intent i = getIntent();
        Bundle extras = i.getExtras();
        action_id = extras.getInt("id");

        updateViewFromDB(action_id);
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));
    }

    @Override
    public void updateViewAfterSync(){
        // Skips the rebuild for the 0 default, so a missing extra never queries for remote_id 0.
        if(action_id>0) {
            updateViewFromDB(action_id);
        }
    }


    /**
     * Looks the action up by its server id, not the local row id, and rebuilds the whole container
     * from scratch, so repeated calls after syncs do not stack rows. An unknown id leaves the
     * container as it was.
     */
    private void updateViewFromDB(int remote_id) {
        Action a = new Select().from(Action.class).where("remote_id = ?",remote_id).executeSingle();
        if (a != null) {
                // Customize your list row layout here.
                ViewGroup listContainer = (ViewGroup) findViewById(R.id.listaWiadomosci);

                // Delete all views in the container.
                listContainer.removeAllViews();

                // This is how you create a new row in the list from your model.
                LayoutInflater inflator = (LayoutInflater) getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // The container is passed only for layout parameters (attach false); addView
                // further down attaches the row.
                View view = inflator.inflate(R.layout.message_row, listContainer, false);

                ImageView obraz = (ImageView) view.findViewById(R.id.obrazWiadomosci);

                // Picasso loads the action photo asynchronously from the API and shows logo1 until
                // it arrives.
                Picasso.with(this)
                        .load(API_url + "photos/get/Actions/" + a.remoteId + "?width=500&height=0")
                        .placeholder(R.drawable.logo1)
                        .into(obraz);

                TextView landinginfo = (TextView) view.findViewById(R.id.landinginfo);
                Button seelanding = (Button) view.findViewById(R.id.seelanding);

                // Both start hidden and are shown only when the action has a non-empty landing
                // URL.
                landinginfo.setVisibility(View.GONE);
                seelanding.setVisibility(View.GONE);

                if (a.landing!=null && a.landing.length() > 0) {
                    seelanding.setVisibility(View.VISIBLE);
                    seelanding.setTag(a.landing);
                    seelanding.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The target is the tag plus tracking parameters; with salesman_id 42
                            // the suffix is
                            // "?ph_id=42&ssf=1&utm_source=ssf_app&utm_medium=android&utm_content=ph_id_42".
                            // A missing salesman_id leaves both values empty.
                            goToWebview(view.getTag().toString()+
                                    "?ph_id="+sharedpreferences.getString("salesman_id","")+
                                    "&ssf=1&utm_source=ssf_app&utm_medium=android&utm_content=ph_id_"+sharedpreferences.getString("salesman_id",""));
                        }
                    });

                    // The picture opens the landing page when there is one, otherwise the photo
                    // URL without size parameters; the same tracking suffix is appended in both
                    // cases.
                    obraz.setTag(a.landing);

                } else {
                    obraz.setTag(API_url + "photos/get/Actions/" + a.remoteId);
                }

                obraz.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goToWebview(view.getTag().toString()+
                                "?ph_id="+sharedpreferences.getString("salesman_id","")+
                                "&ssf=1&utm_source=ssf_app&utm_medium=android&utm_content=ph_id_"+sharedpreferences.getString("salesman_id",""));
                    }
                });


                TextView tytul = (TextView) view.findViewById(R.id.tytulWiadomosci);
                Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-ExtraBold.ttf");
                tytul.setTypeface(custom_font);
                seelanding.setTypeface(custom_font);

                TextView tresc = (TextView) view.findViewById(R.id.tekstWiadomosci);

                tytul.setText(a.name);
                tytul.setVisibility(View.VISIBLE);
                tresc.setText(a.description);
                tresc.setVisibility(View.VISIBLE);

                // A description of one character or less hides the text view.
                if (a.description.length()<=1) {
                    tresc.setVisibility(View.GONE);
                }

                Button readmore = (Button) view.findViewById(R.id.button);
                readmore.setTag(a.remoteId);

                readmore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        done_message(view.getTag().toString());
                    }
                });

                // The button is wired to done_message but stays hidden here, so that path runs
                // only if the button is made visible.
                readmore.setVisibility(View.GONE);

                // Tu mozesz wymusic jego pokazanie

                listContainer.addView(view);

                // akcje

                View view2 = inflator.inflate(R.layout.label_strip_black, listContainer, false);


                TextView labelname = (TextView) view2.findViewById(R.id.description);
                labelname.setText(getString(R.string.action_for));
                labelname.setTypeface(custom_font);

                ImageView obraz2 = (ImageView) view2.findViewById(R.id.icon);

                obraz2.setImageResource(R.drawable.ic_store_white_24dp);

                // The header strip sits between the action card and the shop rows.
                listContainer.addView(view2);

                // Shops are found through ShopsActions by the action's local row id.
                List<Shop> shops = a.getShops();
                if (shops.size()>0) {
                    for (int i = 0; i < shops.size(); i++) {
                        Shop place = shops.get(i);

                        View view3 = inflator.inflate(R.layout.list_row_with_distance, listContainer, false);

                        // The tag holds the shop's remote id, which the click handler parses back
                        // and passes to ShopActivity as its "id" extra.
                        view3.setTag(place.remoteId);

                        view3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                show_shop(Integer.parseInt(view.getTag().toString()));
                            }
                        });


                        ImageView obraz3 = (ImageView) view3.findViewById(R.id.obrazWiadomosci);
                        obraz3.setVisibility(View.GONE);

                        TextView tytul3 = (TextView) view3.findViewById(R.id.tytulWiadomosci);
                        TextView tresc3 = (TextView) view3.findViewById(R.id.trescWiadomosci);

                        TextView count = (TextView) view3.findViewById(R.id.count);
                        TextView realcount = (TextView) view3.findViewById(R.id.realcount);

                        tytul3.setText(place.name);
                        tytul3.setTypeface(custom_font);
                        tytul3.setVisibility(View.VISIBLE);
                        tresc3.setText(place.getAddress());
                        tresc3.setVisibility(View.VISIBLE);

                        // Counts are per shop: done counts come from DoneAction and real-done
                        // counts from RealDoneAction, both keyed by the shop and action remote
                        // ids.
                        count.setText("" + a.doneCountForShop(place.remoteId));
                        count.setVisibility(View.VISIBLE);

                        realcount.setText("" + a.realDoneCountForShop(place.remoteId));
                        realcount.setVisibility(View.VISIBLE);

                        // Actions of type 4 show neither counter.
                        if(a.type==4){
                            realcount.setVisibility(View.GONE);
                            count.setVisibility(View.GONE);
                        }

                        TextView missingclicks = (TextView) view3.findViewById(R.id.missingclicks);

                        TextView bonus = (TextView) view3.findViewById(R.id.bonus);
                        LinearLayout bonusinfo = (LinearLayout) view3.findViewById(R.id.bonusinfo);

                        // Missing clicks are real-done minus done for this shop: 5 real and 3 done
                        // show 2, and a result of 0 or less hides the line.
                        Integer missing = a.realDoneCountForShop(place.remoteId) - a.doneCountForShop(place.remoteId);
                        missingclicks.setText("Brakuje " + missing + " kliknięć");
                        // The bonus amount is shown as a whole number through intValue.
                        bonus.setText("Sugerowany bonus: " + RealDoneAction.getBonusValueForActionShop(place.remoteId, a.remoteId).intValue() + " PLN");

                        // The bonus box is hidden when the shop has no real-done records, and also
                        // when the bonus_on_list setting, on by default, is off.
                        if(a.realDoneCountForShop(place.remoteId) == 0){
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

                        // With a current fix, the coordinates are stored as strings so that a
                        // later pass without a fix reuses the last known position. apply updates
                        // the in-memory preferences at once, so the read just below already sees
                        // the new values.
                        if(mCurrentLocation!=null) {
                            checkGPSaccuracy();

                            SharedPreferences.Editor editor;
                            if (sharedpreferences != null) {
                                editor = sharedpreferences.edit();
                            } else {
                                sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                                editor = sharedpreferences.edit();
                            }

                            editor.putString("latitude", Double.toString(mCurrentLocation.getLatitude()));
                            editor.putString("longitude", Double.toString(mCurrentLocation.getLongitude()));
                            editor.apply();
                        }

                        // With no stored position, both values fall back to 0, so the distance is
                        // measured from latitude 0, longitude 0.
                        Double latitude = Double.parseDouble(sharedpreferences.getString("latitude", "0"));
                        Double longitude = Double.parseDouble(sharedpreferences.getString("longitude", "0"));

                        TextView distancetxt = (TextView) view3.findViewById(R.id.odleglosc);
                        distancetxt.setText(place.getDistanceString(latitude, longitude));


                        listContainer.addView(view3);
                    }
                }
        }
    }

    /**
     * The sending toast appears even when nothing is sent: without a location fix, the request is
     * skipped with no further message.
     */
    public void done_message(String remote_id){

        Toast.makeText(getApplicationContext(), R.string.sending_data_please_wait, Toast.LENGTH_SHORT).show();

        if(mCurrentLocation!=null) {

            ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

            postParameters.add(new BasicNameValuePair("action_id", remote_id));
            postParameters.add(new BasicNameValuePair("photo", "dsafy7rty6tweruigyu7g845396t74378rtghejwt4f873yt4w8f7"));

            ArrayList<NameValuePair> postHeaders = new ArrayList<NameValuePair>();

            // The API key falls back to "0" when no salesman key is stored.
            postHeaders.add(new BasicNameValuePair("key", sharedpreferences.getString("salesman_apikey", "0")));

            postHeaders.add(new BasicNameValuePair("device", Build.MODEL));

            // getDisplayLanguage gives the language name in the device locale, such as "English",
            // not a code such as "en".
            String lang = Locale.getDefault().getDisplayLanguage();

            postHeaders.add(new BasicNameValuePair("Accept-Language", lang));

            CallRestApi callRestApi = new CallRestApi(this, "POST", postParameters, "post_new_shop", postHeaders);
            callRestApi.execute(API_url + "done_actions/add.json");

        }
    }

    /**
     * Opens the shop screen with the shop's remote id under "id", using a fade transition.
     */
    public void show_shop(Integer shop_id){
        Intent intent = new Intent(this, ShopActivity.class);
        Bundle b = new Bundle();
        b.putInt("id", shop_id);
        intent.putExtras(b);
        startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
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
}
