/*
 * Screen for registering a new shop: it pre-fills the address fields by reverse-geocoding the
 * inherited mCurrentLocation, and the add button posts the typed fields plus coordinates to the
 * server. onCreate loads preferences, wires the add button and sets up the navigation drawer.
 * postNewShop builds auth and language headers and starts a CallRestApi POST labelled
 * "post_new_shop", whose reply comes back through asyncResponse. updateUI either fills the form
 * from the location or shows a no-location message. Drawer clicks are mapped to inherited
 * navigation methods.
 */
package com.zalnevik.mati.secondarysalesforce;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddshopActivity extends BaseActivity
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
        setContentView(R.layout.activity_addshop);
        // The preferences must be loaded before any click can happen, because postNewShop reads
        // the API key from sharedpreferences.
        sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        init();
        final View button = findViewById(R.id.add_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postNewShop();
            }
        });

        // findFragmentById only finds the drawer fragment once setContentView has inflated the
        // layout, so this lookup must stay below it.
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));
    }

    public void postNewShop() {
        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        // The salesman API key is sent as the Authorization header; if the preference is missing,
        // getString's literal default is sent instead.
        NameValuePair header = new BasicNameValuePair("Authorization", sharedpreferences.getString("salesman_apikey", "0"));
        headers.add(header);
        Locale jezyk = Locale.getDefault();
        // getLanguage gives only the lowercase language code, e.g. "en" for an English locale,
        // without the country part.
        String language = jezyk.getLanguage();
        header = new BasicNameValuePair("Accept-Language", language);
        headers.add(header);

        TextView shopName = (TextView) findViewById(R.id.shopName);
        TextView shopStreet = (TextView) findViewById(R.id.shopStreet);
        TextView shopStreetNr = (TextView) findViewById(R.id.shopStreetNr);
        TextView shopCity = (TextView) findViewById(R.id.shopCity);
        TextView shopPostal = (TextView) findViewById(R.id.shopPostal);

        // Without a location fix nothing is sent: the headers built above are dropped and only a
        // toast appears, so a shop is never posted without coordinates.
        if (mCurrentLocation != null) {
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();

            // Field values are read at click time, after any geocoder pre-fill or user edits;
            // empty boxes are posted as empty strings, since nothing here checks them.
            parameters.add(new BasicNameValuePair("name", shopName.getText().toString()));
            parameters.add(new BasicNameValuePair("street", shopStreet.getText().toString()));
            parameters.add(new BasicNameValuePair("street_nr", shopStreetNr.getText().toString()));
            parameters.add(new BasicNameValuePair("city", shopCity.getText().toString()));
            parameters.add(new BasicNameValuePair("postal", shopPostal.getText().toString()));
            // Double.toString keeps the full value, e.g. a latitude of 52.2297 is sent as
            // "52.2297".
            parameters.add(new BasicNameValuePair("lat", Double.toString(mCurrentLocation.getLatitude())));
            parameters.add(new BasicNameValuePair("lng", Double.toString(mCurrentLocation.getLongitude())));
            // The label "post_new_shop" is how asyncResponse later tells this reply apart; the
            // server path is API_url with "shops.json" appended.
            new CallRestApi(this, "POST", parameters, "post_new_shop", headers).execute(API_url + "shops.json");
        } else {
            Toast.makeText(getApplicationContext(), R.string.cant_save_pos_due_to_gps, Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public void asyncResponse(String response, String label) {
        // Only the reply started by postNewShop carries this label; every other label, including
        // the empty default of CallRestApi, goes to parseSysData.
        if (label.equals("post_new_shop")) {
            show_json_response(response);
        } else {
            parseSysData(response, label);
        }
    }

    /**
     * Fills the street, city and postal code fields from the first geocoder match for
     * mCurrentLocation. The shop name field is left as typed. If the geocoder throws IOException or
     * finds no match, the fields stay unchanged but the coordinate text is still shown.
     */
    @Override
    public void updateUI() {
        if (mCurrentLocation != null) {
            notifyAboutPOS();
            TextView TxtLoc = (TextView) findViewById(R.id.TextLoc);
            Geocoder gcd = new Geocoder(this, Locale.getDefault());
            try {
                // At most one address is requested; getFromLocation may do network work and can
                // throw IOException.
                List<Address> addresses = gcd.getFromLocation(mCurrentLocation.getLatitude(),
                        mCurrentLocation.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    String addressLine = addresses.get(0).getAddressLine(0);
                    String Localisation = addresses.get(0).getLocality();
                    String postalCode = addresses.get(0).getPostalCode();

                    TextView streetName = (TextView) findViewById(R.id.shopStreet);
                    TextView city = (TextView) findViewById(R.id.shopCity);
                    TextView postal = (TextView) findViewById(R.id.shopPostal);
                    // A missing locality or postal code comes back as null, which TextView shows
                    // as empty text.
                    streetName.setText(addressLine);
                    city.setText(Localisation);
                    postal.setText(postalCode);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            if (TxtLoc != null) {
                // Example result: the your_location_text string, then "52.2297 , 21.0122", then
                // the location_added_to_pos string.
                TxtLoc.setText(getString(R.string.your_location_text) + mCurrentLocation.getLatitude() + " , " + mCurrentLocation.getLongitude() + getString(R.string.location_added_to_pos));
            }
        } else {
            TextView TxtLoc = (TextView) findViewById(R.id.TextLoc);
            if (TxtLoc != null) {
                TxtLoc.setText(getString(R.string.unable_to_save_shop_due_to_gps));
            }
        }

    }


        @Override
        public void onNavigationDrawerItemSelected(int position) {
            Log.i("NAV", "Wybieram nav z Dahsboard");
            // Positions 0 to 9 follow the drawer order; any other position is ignored.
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
