/*
 * Builds the main screen. onCreate reads the salesman's stored profile and settings from shared
 * preferences and may start a sync. It styles and wires the fixed buttons, then adds rows of extra
 * link buttons described by a JSON array kept in preferences. Most buttons either open pages
 * through the inherited goToWebview with the salesman id appended, or call navigation and sync
 * helpers that the drawer callback also reaches by position. The screen shows counts and a money
 * total from the local DoneAction and RealDoneAction tables plus the latest real sale date, and
 * back must be pressed twice within five seconds to leave.
 */
package com.zalnevik.mati.secondarysalesforce;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.onesignal.OneSignal;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    private NavigationDrawerFragment mNavigationDrawerFragment;
    private CharSequence mTitle;
/**
 * Set by the first back press and cleared by a delayed task five seconds later. A second press
 * while it is true exits the app.
 */
private Boolean backPressed=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // This preferences file supplies everything read below: salesman_id, names, admin id, logo
        // path, colour and the link list.
        sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            // Only the exact string "true" in the syncsystem extra starts a sync on open. A
            // missing extra or any other value does nothing.
            String sync_system = extras.getString("syncsystem");
            if(sync_system != null && sync_system.equals("true"))syncDatabase();
        }

        Button ufs_button = (Button) findViewById(R.id.ufs_button);
        Button operators_button = (Button) findViewById(R.id.operators_button);
        Button location_button = (Button) findViewById(R.id.location_button);
        Button msg_button = (Button) findViewById(R.id.msg_button);
        Button actions_button = (Button) findViewById(R.id.actions_button);
        Button pos_button = (Button) findViewById(R.id.pos_button);
        Button sync_button = (Button) findViewById(R.id.sync_button);
        Button profile_button = (Button) findViewById(R.id.profile_button);
        Button rules_button = (Button) findViewById(R.id.rules_button);
        Button privacy_button = (Button) findViewById(R.id.privacy_button);
        Button help_button = (Button) findViewById(R.id.help_button);
        Button logout_button = (Button) findViewById(R.id.logout_button);
        LinearLayout click_counts=(LinearLayout) findViewById(R.id.click_counts);
        LinearLayout dateofsales=(LinearLayout) findViewById(R.id.dateofsales);
        LinearLayout sales_row=(LinearLayout) findViewById(R.id.sales_row);

        // The font is loaded from assets once here and shared by every button and the greeting
        // text.
        Typeface typeFace=Typeface.createFromAsset(getAssets(),"fonts/OpenSans-ExtraBold.ttf");
        ufs_button.setTypeface(typeFace);
        operators_button.setTypeface(typeFace);
        location_button.setTypeface(typeFace);
        msg_button.setTypeface(typeFace);
        actions_button.setTypeface(typeFace);
        pos_button.setTypeface(typeFace);
        sync_button.setTypeface(typeFace);
        profile_button.setTypeface(typeFace);
        rules_button.setTypeface(typeFace);
        privacy_button.setTypeface(typeFace);
        help_button.setTypeface(typeFace);
        logout_button.setTypeface(typeFace);

        ViewGroup linearLayout = (ViewGroup) findViewById(R.id.dashboard_additional_url);
        // Emptied first so the container holds only the rows built from the stored link list.
        linearLayout.removeAllViews();

        // Tags this device's push subscription with the salesman id, or an empty value when none
        // is stored.
        OneSignal.sendTag("salesman_id", sharedpreferences.getString("salesman_id",""));

        // An empty or malformed stored value makes the JSONArray constructor throw, so no link
        // rows are added. An entry lacking label or url stops the loop there, and rows already
        // added stay.
        String dashboard_urls=sharedpreferences.getString("dashboard_urls", "");
        try {
            JSONArray urls_array = new JSONArray(dashboard_urls);
            // each row holds two link buttons, so the index advances by two per row
            for (int i = 0; i < urls_array.length(); i++) {

                JSONObject jsonObject = urls_array.getJSONObject(i);

                LayoutInflater inflater = (LayoutInflater) this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowView = inflater.inflate(R.layout.dashboard_row, linearLayout, false);
                Button button=(Button) rowView.findViewById(R.id.left_button);

                button.setText(jsonObject.getString("label"));
                button.setTypeface(typeFace);
                // The url is kept in the tag and read back on click. jsonObject is reassigned
                // below for the right button, so the listener cannot capture it.
                button.setTag(jsonObject.getString("url"));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The salesman id goes into the link twice, as the ph_id parameter and
                        // inside utm_content, along with fixed tracking parameters.
                        goToWebview((String) view.getTag()+"?ph_id="+ sharedpreferences.getString("salesman_id","")+"&ssf=1&utm_source=ssf_app&utm_medium=android&utm_content=ph_id_"+ sharedpreferences.getString("salesman_id",""));
                    }
                });
                // Two known labels, compared ignoring case, get a logo background instead of text.
                // Any compound drawables set by the layout are removed.
                if(jsonObject.getString("label").equalsIgnoreCase("Strona WWW UFS")) {
                    button.setBackgroundResource(R.drawable.logo_ufs2);
                    button.setText("");
                    button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                if(jsonObject.getString("label").equalsIgnoreCase("zainspirowani zyskiem")) {
                    button.setBackgroundResource(R.drawable.logo_zz2);
                    button.setText("");
                    button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }


                button=(Button) rowView.findViewById(R.id.right_button);

                // With three entries, the first row shows entries 0 and 1, and the second row
                // shows entry 2 with its right button gone.
                if(i+1<urls_array.length()) {
                    jsonObject = urls_array.getJSONObject(i + 1);

                    button.setText(jsonObject.getString("label"));
                    button.setTypeface(typeFace);
                    button.setTag(jsonObject.getString("url"));
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            goToWebview((String) view.getTag() + "?ph_id=" + sharedpreferences.getString("salesman_id", "") + "&ssf=1&utm_source=ssf_app&utm_medium=android&utm_content=ph_id_" + sharedpreferences.getString("salesman_id", ""));

                        }
                    });
                    if (jsonObject.getString("label").equalsIgnoreCase("Strona WWW UFS")) {
                        button.setBackgroundResource(R.drawable.logo_ufs2);
                        button.setText("");
                        button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                    if (jsonObject.getString("label").equalsIgnoreCase("zainspirowani zyskiem")) {
                        button.setBackgroundResource(R.drawable.logo_zz2);
                        button.setText("");
                        button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                }else {
                    button.setVisibility(View.GONE);
                }
                i++;
                linearLayout.addView(rowView);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }



        // Like the link rows, these fixed pages get the salesman id as ph_id and inside
        // utm_content.
        operators_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToWebview("http://203.0.113.10/~partnerprofile/?ph_id=" + sharedpreferences.getString("salesman_id","")+"&ssf=1&utm_source=ssf_app&utm_medium=android&utm_content=ph_id_"+ sharedpreferences.getString("salesman_id",""));
            }
        });


        ufs_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToWebview("https://www.foodpartner.example/?ph_id=" + sharedpreferences.getString("salesman_id","")+"&ssf=1&utm_source=ssf_app&utm_medium=android&utm_content=ph_id_"+ sharedpreferences.getString("salesman_id",""));
            }
        });

        location_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToApp();
            }
        });
        msg_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToMessages();
            }
        });


        actions_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToActions();
            }
        });

        // The counters block and the date line both open the same sales info view.
        click_counts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSalesInfo();
            }
        });
        dateofsales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSalesInfo();
            }
        });

        pos_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToPlaces2();
            }
        });

        // Sync, profile, help and logout call the same helpers the drawer menu uses.
        sync_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                syncDatabase();
            }
        });
        profile_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToProfile();
            }
        });
        help_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToHelp();
            }
        });


        logout_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });

        sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);


        // The stored admin id defaults to "0". A value of 2 hides the click counter, the sales
        // date line and the sales row.
        String user_id = sharedpreferences.getString("salesman_admin_id","0");
        int user_id_int=Integer.parseInt(user_id);
        if(user_id_int==2){
            click_counts.setVisibility(View.GONE);
            dateofsales.setVisibility(View.GONE);
            sales_row.setVisibility(View.GONE);
        }


        privacy_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The admin id is turned into UTF-8 bytes, Base64-encoded and used as the last
                // path segment of the policy page; the rules button does the same for its page.
                // The catch exists because getBytes with a charset name declares that checked
                // exception. UTF-8 is always available, so data is not left empty.
                String admin_id = sharedpreferences.getString("salesman_admin_id","");
                byte[] data = new byte[0];
                try {
                    data = admin_id.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                String base64_admin_id = Base64.encodeToString(data, Base64.DEFAULT);
                goToWebview("http://app.fieldsales.example/help/policy/"+base64_admin_id);
            }
        });



        rules_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String admin_id = sharedpreferences.getString("salesman_admin_id","");
                byte[] data = new byte[0];
                try {
                    data = admin_id.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                String base64_admin_id = Base64.encodeToString(data, Base64.DEFAULT);
                goToWebview("http://app.fieldsales.example/help/rules/"+base64_admin_id);
            }
        });
        // init is inherited from the base class. Right after it, any Google API client that is
        // already connected gets disconnected on this screen.
        init();

        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }

        String logo_url=sharedpreferences.getString("logo_url", "");
        sharedpreferences.getString("picture_url", "");

        String color=sharedpreferences.getString("color", "");


        LinearLayout ll=(LinearLayout) findViewById(R.id.dateofsales);
        // getLastDate supplies the latest real sale. When it or its date is missing, the date line
        // is hidden and the text stays empty.
        RealDoneAction rd=RealDoneAction.getLastDate();
        String sales_update_date="";
        if(rd!=null) {
            if(rd.date!=null) {
                // The stored timestamp is parsed with a numeric zone offset and shown as the day
                // only, in the device's default time zone. A time near midnight under another
                // offset can therefore show the adjacent day. If parsing fails, the label keeps
                // its prefix text with an empty date.
                DateFormat arrivedDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                DateFormat finalDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String choosedCalendarDate = "";
                try {
                    choosedCalendarDate = finalDateFormat.format(arrivedDateFormat.parse(rd.date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                sales_update_date=getString(R.string.sales_update_date) + " " + choosedCalendarDate;
            }else ll.setVisibility(View.GONE);
        } else
        {
            ll.setVisibility(View.GONE);
        }

        TextView dashboard_text=(TextView) findViewById(R.id.dashboardText);
        TextView dateofsalestext=(TextView) findViewById(R.id.dateofsalestext);
        // The hello string is joined directly to the first name, so any space between them must
        // come from the string resource.
        dashboard_text.setText(getString(R.string.hello) + sharedpreferences.getString("salesman_name", "") + " " + sharedpreferences.getString("salesman_lastname", ""));
        dashboard_text.setTypeface(typeFace);

        dateofsalestext.setText(sales_update_date);

        TextView ssf_clicks_count_lab=(TextView) findViewById(R.id.ssf_clicks_count);
        TextView ssf_clicks_count_val=(TextView) findViewById(R.id.ssf_clicks_count_val);

        TextView real_sales_count_lab=(TextView) findViewById(R.id.real_sales_count);
        TextView real_sales_count_val=(TextView) findViewById(R.id.real_sales_count_val);

        ssf_clicks_count_lab.setText(getString(R.string.ssf_clicks_count));

        // The counts are the number of rows returned by the getAll queries of the local DoneAction
        // and RealDoneAction tables.
        ssf_clicks_count_val.setText(""+ DoneAction.getAll().size());

        real_sales_count_lab.setText(getString(R.string.real_sales));
        real_sales_count_val.setText(""+ RealDoneAction.getAll().size());


        Button ssf_points_btn=(Button) findViewById(R.id.ssfpoints_button);
        Button loyal_points_btn=(Button) findViewById(R.id.loyalpoints_button);
        // intValue drops any fraction of the summed value, so 123.9 is shown as 123 PLN.
        ssf_points_btn.setText(getString(R.string.earned_in_ssf)+" " + RealDoneAction.getAllSumValue().intValue() + " PLN");

        LinearLayout lin_layout=(LinearLayout)findViewById(R.id.LinearLayout1);
        lin_layout.setVisibility(View.GONE);

        loyal_points_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The local admin_id here is read from salesman_id. The loyalty page gets it
                // Base64-encoded in the path and plain in utm_content, and the sales button below
                // builds its link the same way.
                String admin_id = sharedpreferences.getString("salesman_id","");
                byte[] data = new byte[0];
                try {
                    data = admin_id.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                String base64_admin_id = Base64.encodeToString(data, Base64.DEFAULT);
                goToWebview("http://app.fieldsales.example/salesmen/loyalty/"+base64_admin_id+"/?ssf=1&utm_source=ssf_app&utm_medium=android&utm_content=ph_id_"+ sharedpreferences.getString("salesman_id",""));
            }
        });
        ssf_points_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String admin_id = sharedpreferences.getString("salesman_id","");
                byte[] data = new byte[0];
                try {
                    data = admin_id.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                String base64_admin_id = Base64.encodeToString(data, Base64.DEFAULT);
                goToWebview("http://app.fieldsales.example/salesmen/realdoneactions/"+base64_admin_id+"/?ssf=1&utm_source=ssf_app&utm_medium=android&utm_content=ph_id_"+ sharedpreferences.getString("salesman_id",""));
            }
        });

        // Only a stored logo path longer than one character is loaded. It is appended to the
        // ADMIN_URL string resource, and the launcher icon shows until Picasso finishes.
        if(logo_url.length()>1){
            ImageView logo=(ImageView) findViewById(R.id.logo);
            Picasso.with(this)
                    .load(getString(R.string.ADMIN_URL) +logo_url)
                    .placeholder(R.drawable.ic_launcher)
                    .into(logo);
        }

        LinearLayout graphStrip=(LinearLayout)findViewById(R.id.graphicStrip);
        // A colour string longer than one character is parsed with Color.parseColor and applied to
        // the strip and to the block hidden above.
        if(color.length()>1){

            graphStrip.setBackgroundColor(Color.parseColor(color));
            lin_layout.setBackgroundColor(Color.parseColor(color));
        }

        // Tapping the coloured strip opens the profile, just like the profile button.
        graphStrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToProfile();
            }
        });

        // The drawer fragment must exist in this layout. setUp receives the drawer id and the
        // drawer layout, and item taps come back through onNavigationDrawerItemSelected.
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Positions follow the drawer's item order from 0 to 9, and any other position is ignored.
        // Position 0 opens the dashboard again.
        switch(position)
        {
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
    public void onBackPressed() {
        // A second press within five seconds finishes every activity in the task and ends the
        // process. Otherwise the flag is set, a hint is shown, and a task posted on this thread's
        // Handler clears the flag after 5000 ms.
        if(backPressed)
        {
            finishAffinity();
            System.exit(0);
        }
        else {
            backPressed=true;
            Toast.makeText(this, R.string.press_back_to_exit, Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressed=false;
                }
            }, 5000);
        }


    }

}
