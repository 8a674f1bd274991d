/*
 * Shows one shop, found by the remote id passed in the launching intent, together with the actions
 * on offer for it, grouped under collapsible label rows. onCreate reads the id and builds the
 * screen through updateViewFromDB, and updateViewAfterSync rebuilds it the same way after a sync.
 * insertActions fills each group with action rows whose views carry the action id, shop id, action
 * type and dialog text as tags, so any of them can be handed to showDoneDialog. That dialog either
 * posts a completion through done_message, whose server reply comes back to asyncResponse under
 * the "post_new_shop" label, or opens the photo screen through showPhotoAction.
 */
package com.zalnevik.mati.secondarysalesforce;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopActivity extends BaseActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        // The preferences are opened before updateViewFromDB runs, because the distance fallback
        // reads cached "latitude" and "longitude" strings from them.
        sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        init();
        Bundle bundle = getIntent().getExtras();
        // getExtras() returns null when the activity is started without extras, and getInt returns
        // 0 when the "id" key is absent; a 0 id later makes updateViewAfterSync skip the reload.
        shop_id = bundle.getInt("id");
        updateViewFromDB(shop_id);
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));
        // sv is assigned after the list is built, which works because the scroll view is only used
        // inside click listeners that run after onCreate has finished.
        sv = (ScrollView)findViewById(R.id.ScrollView1);

    }
    Integer shop_id;
    public ScrollView sv;
    @Override
    public void updateViewAfterSync() {
        // An id of 0 means no "id" extra was supplied, so there is no shop to reload.
        if(shop_id>0) {
            updateViewFromDB(shop_id);
        }
    }

    /**
     * Rebuilds the whole list from the local database: a shop card first, then, only when the shop
     * has actions, a header strip, one collapsible row per label and a final row for actions
     * without a label. If no Shop row matches remote_id, the existing views are left untouched.
     */
    private void updateViewFromDB(int shop_id) {
        Shop shop = new Select().from(Shop.class).where("remote_id = ?", shop_id)
                .executeSingle();
        if(shop!=null) {
            ViewGroup linearLayout = (ViewGroup) findViewById(R.id.listaWiadomosci);
            // Clearing first keeps repeated calls, such as one after each sync, from stacking
            // duplicate cards and rows.
            linearLayout.removeAllViews();
            final     LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
                    Typeface font = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-ExtraBold.ttf");
                    View mes = inflater.inflate(R.layout.shop_near, linearLayout, false);
                    ImageView shopImage = (ImageView) mes.findViewById(R.id.sklepObrazek);
                    Picasso.with(this).load(shop.getGoogleMapImage()).placeholder(R.drawable.shop).into(shopImage);
                    shopImage.setVisibility(View.VISIBLE);
                    // Name and coordinates travel as view tags so the listener reads them from the
                    // tapped view; show_map receives them as strings through toString.
                    shopImage.setTag(R.string.shop_name_key,shop.name);
                    shopImage.setTag(R.string.lat_key,shop.lat);
                    shopImage.setTag(R.string.lng_key,shop.lng);
                    shopImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            show_map(view.getTag(R.string.lat_key).toString(), view.getTag(R.string.lng_key).toString(),view.getTag(R.string.shop_name_key).toString());
                        }
                    });
                    TextView locationTitle = (TextView) mes.findViewById(R.id.sklepNazwa);
                    TextView locationDesc = (TextView) mes.findViewById(R.id.sklepOpis);
                    TextView locationNip = (TextView) mes.findViewById(R.id.sklepOpisNip);
                    TextView locationDistance = (TextView) mes.findViewById(R.id.odleglosc);
                    locationTitle.setText(shop.name);
                    locationTitle.setTypeface(font);
                    locationDistance.setTypeface(font);
                    locationTitle.setVisibility(View.VISIBLE);
                    LinearLayout nearestLabel = (LinearLayout) mes.findViewById(R.id.nearest_label);
                    nearestLabel.setVisibility(View.GONE);

                    // A live location takes priority; otherwise the cached coordinates from
                    // "MyPrefs" are tried and the distance stays hidden if they are unusable.
                    if(mCurrentLocation!=null) {
                        String distance = shop.getDistanceString(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                        locationDistance.setText(distance);
                        locationDistance.setVisibility(View.VISIBLE);
                    }else {
                        locationDistance.setVisibility(View.GONE);
                        String lat =   sharedpreferences.getString("latitude", "");
                        String lng =  sharedpreferences.getString("longitude", "");
                        if(lat.length()>0 && lng.length()>0) {
                            Double latitude = Double.valueOf(lat);
                            Double longitude = Double.valueOf(lng);
                            // Cached coordinates count only when both are positive: "52.2" and
                            // "21.0" produce a distance, while "0" and "0", or any negative value,
                            // leave the distance field hidden.
                            if(latitude > 0 && longitude > 0) {
                                String distance = shop.getDistanceString(latitude,longitude );
                                locationDistance.setText(distance);
                                locationDistance.setVisibility(View.VISIBLE);
                            }}
                    }

                    locationDesc.setText(shop.getAddress());
                    // TextUtils.concat keeps the bold span produced by Html.fromHtml while
                    // appending the plain nip value.
                    locationNip.setText(TextUtils.concat(Html.fromHtml("<b>NIP: </b>"), shop.nip));
                    locationDesc.setVisibility(View.VISIBLE);
                    Button goToShop = (Button) mes.findViewById(R.id.visit);
                    goToShop.setVisibility(View.GONE);
                    Button goToMap = (Button) mes.findViewById(R.id.map);
                    goToMap.setTypeface(font);
                    goToMap.setTag(R.string.shop_name_key,shop.name);
                    goToMap.setTag(R.string.lat_key,shop.lat);
                    goToMap.setTag(R.string.lng_key,shop.lng);
                    goToMap.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            show_map(view.getTag(R.string.lat_key).toString(), view.getTag(R.string.lng_key).toString(),view.getTag(R.string.shop_name_key).toString());
                        }
                    });
                    linearLayout.addView(mes);

            // Add title strip
            if(shop.getActions().size()>0){
                View labelStrip = inflater.inflate(R.layout.label_strip_black, linearLayout, false);
                ImageView labelIcon = (ImageView) labelStrip.findViewById(R.id.icon);
                labelIcon.setImageResource(R.drawable.ic_card_travel_white_24dp);
                TextView labelDescription = (TextView) labelStrip.findViewById(R.id.description);
                labelDescription.setText(R.string.action_for_pos);
                labelDescription.setTypeface(font);
                linearLayout.addView(labelStrip);

                // Every label is listed, not only those used by this shop; rows whose count for
                // the shop is below 1 are still added but hidden further down, so the layout order
                // stays the same as the label order.
                List<Label> labels = Label.getAll();
                 if(labels.size()>0) {

                   for(int d = 0; d < labels.size(); d++) {
                        Label label = labels.get(d);
                        mes = inflater.inflate(R.layout.label_row, linearLayout, false);
                        mes.setTag(Long.valueOf(label.remoteId));
                        // Tapping a label row toggles its nested actions container and swaps the
                        // arrow icon. The scroll is posted to sv so it runs after the expanded
                        // container has been laid out; calling fullScroll at once would use the
                        // old, shorter content height.
                        mes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ViewGroup layout = (ViewGroup) view.findViewById(R.id.actions_contener);
                                if(layout.getVisibility() == View.GONE) {
                                    layout.setVisibility(View.VISIBLE);
                                    ImageView icon = (ImageView)view.findViewById(R.id.obrazWiadomosci);
                                    icon.setImageResource(R.drawable.ic_keyboard_arrow_down_white_24dp);
                                    sv.post(new Runnable() {

                                        @Override
                                        public void run() {

                                            sv.fullScroll(View.FOCUS_DOWN);

                                        }
                                    });
                                }else {
                                    layout.setVisibility(View.GONE);
                                    ImageView icon = (ImageView)view.findViewById(R.id.obrazWiadomosci);
                                    icon.setImageResource(R.drawable.baseline_keyboard_arrow_right_white_24);
                                }
                            }
                        });
                        TextView messageTitle = (TextView) mes.findViewById(R.id.tytulWiadomosci);
                        TextView messageDesc = (TextView) mes.findViewById(R.id.trescWiadomosci);
                        TextView actionsCount = (TextView) mes.findViewById(R.id.count);
                        messageTitle.setText(label.name);
                        messageTitle.setVisibility(View.VISIBLE);
                        messageTitle.setTypeface(font);
                        messageDesc.setText(label.description);
                        messageDesc.setVisibility(View.VISIBLE);
                        actionsCount.setText(""+ label.getActionsCountForShop(shop));
                        // The count is written to the row but kept hidden; the visible per-action
                        // counts are set in insertActions.
                        actionsCount.setVisibility(View.GONE);
                        // Add to view
                        linearLayout.addView(mes);
                        // Hiding rather than skipping the row leaves it in the layout, with its
                        // actions still inserted into it.
                        if(label.getActionsCountForShop(shop)<1){
                            mes.setVisibility(View.GONE);
                        }

                        // Insert this actions
                        List<Action> actions = label.getActionsForShop(shop);
                        ViewGroup actions_contener = (ViewGroup) mes.findViewById(R.id.actions_contener);
                        insertActions(actions,actions_contener,shop);
                        sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                        // "salesman_admin_id" is stored as a string and parsed here; a non-numeric
                        // value would throw NumberFormatException. With a value of 2 the group's
                        // actions start hidden, though tapping the row still toggles them visible.
                        int admin_id = Integer.parseInt(sharedpreferences.getString("salesman_admin_id", "0"));
                        if(admin_id == 2){
                            actions_contener.setVisibility(View.GONE);
                        }
                        System.out.println("Liczba dzieci: "+ actions_contener.getChildCount());

                    }
                }

                // Actions without a label get their own row with fixed title and description
                // strings and the same expand and collapse behaviour; unlike label rows, this row
                // carries no tag.
                if(Action.getActionsWithoutLabelForShop(shop).size()>0){
                    mes = inflater.inflate(R.layout.label_row, linearLayout, false);
                    mes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ViewGroup layout = (ViewGroup) view.findViewById(R.id.actions_contener);
                            if(layout.getVisibility() == View.GONE) {
                                layout.setVisibility(View.VISIBLE);
                                ImageView icon = (ImageView)view.findViewById(R.id.obrazWiadomosci);
                                icon.setImageResource(R.drawable.ic_keyboard_arrow_down_white_24dp);
                                sv.post(new Runnable() {

                                    @Override
                                    public void run() {

                                        sv.fullScroll(View.FOCUS_DOWN);

                                    }
                                });
                            }else {
                                layout.setVisibility(View.GONE);
                                ImageView icon = (ImageView)view.findViewById(R.id.obrazWiadomosci);
                                icon.setImageResource(R.drawable.baseline_keyboard_arrow_right_white_24);
                            }
                        }
                    });
                    // Fetched again after the size check, and this list is what fills the row and
                    // its count.
                    List<Action> actions = Action.getActionsWithoutLabelForShop(shop);
                    TextView messageTitle = (TextView) mes.findViewById(R.id.tytulWiadomosci);
                    TextView messageDesc = (TextView) mes.findViewById(R.id.trescWiadomosci);
                    TextView actionsCount = (TextView) mes.findViewById(R.id.count);
                    messageTitle.setText(R.string.other_actions);
                    messageTitle.setTypeface(font);
                    messageTitle.setVisibility(View.VISIBLE);
                    messageDesc.setText(R.string.other_actions_desc);
                    messageDesc.setVisibility(View.VISIBLE);
                    actionsCount.setText(""+actions.size());
                    actionsCount.setVisibility(View.GONE);
                    // Add to view
                    linearLayout.addView(mes);

                    ViewGroup actions_contener = (ViewGroup) mes.findViewById(R.id.actions_contener);
                    insertActions(actions,actions_contener,shop);
                    sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                    int admin_id = Integer.parseInt(sharedpreferences.getString("salesman_admin_id", "0"));
                    // Same rule as for label rows: admin id 2 starts this group collapsed.
                    if(admin_id == 2){
                        actions_contener.setVisibility(View.GONE);
                    }

                }

        }}
    }



    /**
     * For each action, inflates a compact row into actions_contener with thumbnail, name,
     * description, done and real-done counts and bonus information. nameAndDesc, doneCount and
     * done each carry the same four tags: lat_key holds the action remote id, lng_key the shop
     * remote id, shop_name_key the action type as a Long and action_name_key the dialog text. This
     * lets showDoneDialog read everything from whichever of them was tapped. An empty list adds
     * nothing.
     */
    public void insertActions(List<Action> actions, ViewGroup actions_contener,final Shop shop){
        if(actions.size()>0)
            for(int i = 0; i<actions.size(); i++) {

                final Action action = actions.get(i);
                // Prepare view
                final     LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                View mes = inflater.inflate(R.layout.action_row_compact, actions_contener, false);
                // Add image
                ImageView icon = (ImageView) mes.findViewById(R.id.obrazWiadomosci);
                // The list thumbnail is requested at 201 by 200 through query parameters; the
                // untouched photo URL is kept separately as the tap target below.
                String path = API_url + "photos/get/Actions/" + action.remoteId + "?width=201&height=200";
                Picasso.with(this).load(path).placeholder(R.drawable.logo1).into(icon);
                // A non-empty landing URL takes precedence as the tap target; otherwise the
                // full-size action photo URL is used.
                if(action.landing!=null&&action.landing.length()>0){
                    icon.setTag(action.landing);
                }else{
                    icon.setTag(API_url + "photos/get/Actions/" + action.remoteId);
                }
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The salesman id from preferences is appended twice, as ph_id and inside
                        // utm_content, together with fixed ssf and utm parameters.
                        goToWebview(view.getTag().toString()+"?ph_id="+sharedpreferences.getString("salesman_id", "")+"&ssf=1&utm_source=ssf_app&utm_medium=android&utm_content="+"ph_id_"+sharedpreferences.getString("salesman_id", ""));
                    }
                });
                // Action name n desc
                LinearLayout nameAndDesc = (LinearLayout) mes.findViewById(R.id.nameAndDesc);

                // Dialog text is the done-count label, the current done count and a full stop,
                // followed by the action name and description separated by blank lines.
                nameAndDesc.setTag(R.string.action_name_key,ShopActivity.this.getString(R.string.action_done_count_label)+action.doneCountForShop(shop.remoteId)+".\n\n" + action.name+"\n\n"+action.description);
                nameAndDesc.setTag(R.string.lat_key,action.remoteId);
                nameAndDesc.setTag(R.string.lng_key,shop.remoteId);
                // The type is boxed as a Long because showDoneDialog casts this tag to Long;
                // storing an Integer would make that cast throw ClassCastException.
                nameAndDesc.setTag(R.string.shop_name_key,Long.valueOf(action.type));
                nameAndDesc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDoneDialog(v);
                    }
                });

                // Add action name
                TextView messageTitle = (TextView) mes.findViewById(R.id.tytulWiadomosci);
                messageTitle.setText(action.name);
                messageTitle.setVisibility(View.VISIBLE);
                Typeface font = Typeface.createFromAsset(getAssets(),
                        "fonts/OpenSans-ExtraBold.ttf");
                messageTitle.setTypeface(font);

                // Add action description
                TextView messageDesc = (TextView) mes.findViewById(R.id.trescWiadomosci);
                messageDesc.setText(action.description);
                messageDesc.setVisibility(View.VISIBLE);

                // Add done count text
                TextView doneCount = (TextView) mes.findViewById(R.id.count);
                doneCount.setText(""+action.doneCountForShop(shop.remoteId));
                doneCount.setVisibility(View.VISIBLE);

                TextView realDoneCount = (TextView) mes.findViewById(R.id.realcount);
                realDoneCount.setText(""+action.realDoneCountForShop(shop.remoteId));
                realDoneCount.setVisibility(View.VISIBLE);

                doneCount.setTag(R.string.lat_key,action.remoteId);
                doneCount.setTag(R.string.lng_key,shop.remoteId);
                doneCount.setTag(R.string.shop_name_key,Long.valueOf(action.type));
                doneCount.setTag(R.string.action_name_key,ShopActivity.this.getString(R.string.action_done_count_label)+action.doneCountForShop(shop.remoteId)+".\n\n" + action.name+"\n\n"+action.description);
                doneCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDoneDialog(v);
                    }
                });

                // Set done button
                ImageButton done = (ImageButton) mes.findViewById(R.id.done);
                done.setTag(R.string.lat_key,action.remoteId);
                done.setTag(R.string.lng_key,shop.remoteId);
                done.setTag(R.string.shop_name_key,Long.valueOf(action.type));
                done.setTag(R.string.action_name_key,ShopActivity.this.getString(R.string.action_done_count_label)+action.doneCountForShop(shop.remoteId)+".\n\n" + action.name+"\n\n"+action.description);

                // Type 4 actions cannot be marked done from the list: the button turns INVISIBLE,
                // which keeps its space, and both counts are removed. Tapping the name still opens
                // showDoneDialog, which offers only the exit button for this type.
                if(action.type==4){
                    done.setVisibility(View.INVISIBLE);
                    realDoneCount.setVisibility(View.GONE);
                    doneCount.setVisibility(View.GONE);
                }

                done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDoneDialog(v);
                    }
                });


                sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

                sharedpreferences.getString("salesman_admin_id", "0");
                TextView missingclicks = (TextView) mes.findViewById(R.id.missingclicks);
                TextView bonus = (TextView) mes.findViewById(R.id.bonus);
                LinearLayout bonusinfo = (LinearLayout) mes.findViewById(R.id.bonusinfo);
                // missing is real done minus done; for example, a real count of 5 and a done count
                // of 3 gives 2. When done is equal to or above real, missing is below 1 and the
                // text is hidden below.
                Integer missing = action.realDoneCountForShop(shop.remoteId) - action.doneCountForShop(shop.remoteId);
                missingclicks.setText("Brakuje " + missing + " kliknięć");
                // The suggested bonus is truncated to a whole number by intValue, so 12.9 is shown
                // as 12.
                bonus.setText("Sugerowany bonus: "+ RealDoneAction.getBonusValueForActionShop(shop.remoteId,action.remoteId).intValue() +" PLN");
                // Hide if 0 counts
                if(action.realDoneCountForShop(shop.remoteId) ==0){
                    bonusinfo.setVisibility(View.GONE);
                }
                if(missing<1){
                    missingclicks.setVisibility(View.GONE);
                }
                // This switch lives in the default preferences, separate from "MyPrefs"; it
                // defaults to true, and false hides the bonus block whatever the counts are.
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
                Boolean bonus_on_list = sharedPref.getBoolean("bonus_on_list", true);
                if(!bonus_on_list){
                    bonusinfo.setVisibility(View.GONE);
                }
                // Add to view
                actions_contener.addView(mes);


            }

    }
    /**
     * Converts the string ids and the picker value back to ints for the photo screen;
     * Integer.valueOf throws NumberFormatException on anything non-numeric.
     */
    public void showPhotoAction(String action_id,String shop_id, String value){
        Intent myIntent = new Intent(this, PhotoActionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("action_id",Integer.valueOf(action_id));
        bundle.putInt("shop_id",Integer.valueOf(shop_id));
        bundle.putInt("howManyTimes",Integer.valueOf(value));
        myIntent.putExtras(bundle);
        this.startActivity(myIntent);
    }
    /**
     * Receives the results of CallRestApi requests. The JSONObject is built only to reject output
     * that is not a JSON object, which ends in a printed stack trace with nothing else done. The
     * "post_new_shop" label is the one done_message uses, so a completion reply is shown in a
     * dialog and followed by getHistory; every other label goes to parseSysData.
     */
    @Override
    public void asyncResponse(String output, String label){
        try {
            // Only valid JSON responses are handled
            new JSONObject(output);
            switch (label){


                case "post_new_shop" :
                    show_json_response_dialog(output);
                    getHistory();
                    break;
                default:
                    parseSysData(output, label);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * Reads the action id, shop id, type and text back from the tags that insertActions put on the
     * tapped view. Type 4 shows only the text and an exit button. Type 2 adds a 1 to 10 picker and
     * a done button that opens showPhotoAction. Any other type adds the same picker with a done
     * button that calls done_message with the chosen count.
     */
    public void showDoneDialog(View buttonView) {
        final String action_id =  buttonView.getTag(R.string.lat_key).toString();
        final String shop_id = buttonView.getTag(R.string.lng_key).toString();
        final Long action_type = (Long)buttonView.getTag(R.string.shop_name_key);

        String message = "\n"+buttonView.getTag(R.string.action_name_key).toString()+"\n\n";
        final FrameLayout container = new FrameLayout(this);
        final NumberPicker picker = new NumberPicker(this);
        picker.setMinValue(1);
        picker.setMaxValue(10);
        // Comparing the Long with an int literal unboxes it, so this compares values rather than
        // object identity.
        if(action_type!=4) {
            container.addView(picker, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER));
            message = "\n"+buttonView.getTag(R.string.action_name_key).toString()+"\n\n"+ getString(R.string.action_how_many_times);
        }
        // The dialog is created first and configured afterwards, so buttons can be added
        // conditionally depending on the action type.
        AlertDialog d = new AlertDialog.Builder(this)
                .create();
        d.setTitle(R.string.title_activity_action);
        d.setMessage(message);
        d.setView(container);
        d.setButton(AlertDialog.BUTTON_NEGATIVE,getString(R.string.action_exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }});
        if(action_type!=4) {
            if(action_type!=2) {
                d.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.action_done), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        done_message(action_id, shop_id, picker.getValue() + "");
                    }
                });
            }else {
                d.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.action_done), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showPhotoAction(action_id, shop_id, picker.getValue() + "");
                    }
                });
            }
        }
        d.show();
    }

    /**
     * Opens the map screen with the coordinates and name as string extras, replacing the default
     * transition with a fade.
     */
    public void show_map(String lat, String lng, String shop_name){
        Intent myIntent = new Intent(this, MapsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("lat", lat);
        bundle.putString("lng", lng);
        bundle.putString("shop_name", shop_name);
        myIntent.putExtras(bundle);
        this.startActivity(myIntent);
        this.overridePendingTransition(R.anim.fadein,R.anim.fadeout);
    }

    /**
     * Shows a loading toast, then may open the action's callback page in a webview, and always
     * POSTs action_id, shop_id and action_count to actions/done.json. The request is labelled
     * "post_new_shop", so its reply is handled by asyncResponse. The action is looked up locally
     * by its remote id.
     */
    public void done_message(String action_id,String shop_id, String value){
        showLoadingToast(ShopActivity.this.getString(R.string.sending_data_please_wait),false);

        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("action_id", action_id));
        param.add(new BasicNameValuePair("shop_id", shop_id));
        param.add(new BasicNameValuePair("action_count", value));
        Action open_action = new Select().from(Action.class).where("remote_id = ?", action_id).executeSingle();
        // A callback URL counts only when it is non-empty and is not the literal text "null".
        if(open_action.callbackurl!=null&&open_action.callbackurl.length()>0&&!open_action.callbackurl.equals("null")){
            goToWebview(open_action.callbackurl+"/?ph_id="+sharedpreferences.getString("salesman_id", "")+"&shop_id="+shop_id+"&ssf=1&utm_source=ssf_app&utm_medium=android&utm_content="+"ph_id_"+sharedpreferences.getString("salesman_id", ""));
        }
        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        // The API key from preferences is sent as the Authorization header, and the device
        // language code, such as "en", is sent as Accept-Language.
        headers.add(new BasicNameValuePair("Authorization", sharedpreferences.getString("salesman_apikey", "0")));
        String language = Locale.getDefault().getLanguage();
        headers.add(new BasicNameValuePair("Accept-Language", language));
        CallRestApi callRestApi = new CallRestApi(this, "POST", param, "post_new_shop",headers);
        callRestApi.execute(API_url+"actions/done.json");
    }

    private NavigationDrawerFragment mNavigationDrawerFragment;
    private CharSequence mTitle;

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        Log.i("NAV", "Wybieram nav z Dahsboard");
        switch (position){
            case 0:
                goToDashboard();break;
            case 1:
                goToApp();break;
            case 2:
                goToPlaces2();break;
            case 3:
                goToMessages();break;
            case 4:
                goToActions();break;
            case 5:
                goToAddShop();break;
            case 6:
                goToProfile();break;
            case 7:
                syncDatabase();break;
            case 8:
                goToHelp();
                break;
            case 9:
                logout();break;
        }
    }
}
