/*
 * Shows the salesman the point of sale found near the current location and lets them record work
 * done there. Location updates reach updateUI, which saves the coordinates to shared preferences
 * and rebuilds the screen from the local database in updateViewFromDB. The rebuilt screen holds
 * the first shop from Shop.getNear, a link to other nearby shops, and expandable rows of actions
 * grouped by label. insertActions builds each action row and stores the action id, shop id and
 * type as view tags; showDoneDialog reads them back and leads either to done_message, which posts
 * to the API, or to showPhotoAction. Replies to the posts come back through asyncResponse, matched
 * by the tag string given to CallRestApi.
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
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Hosts the navigation drawer through NavigationDrawerCallbacks and uses inherited state such as
 * sharedpreferences, mCurrentLocation and API_url.
 */
public class MainActivity extends BaseActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks {

	/**
	 * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;

	private CharSequence mTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		// Must be assigned before init() and before any later method reads salesman keys; every
		// preference read in this class uses this same MyPrefs file.
		sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		init();

		// Cleared so the shop panel starts empty; only updateViewFromDB fills it.
		ViewGroup place = (ViewGroup) findViewById(R.id.infoPsd);
		place.removeAllViews();


		// Until a location fix arrives, the empty placeholder shows the waiting_for_gps layout,
		// with shortcuts to GPS settings, the points-of-sale list and messages.
		ViewGroup emptyPlace = (ViewGroup) findViewById(R.id.empty_placeholder);
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View listItem = inflater.inflate(R.layout.waiting_for_gps, emptyPlace,
				false);
		Button gpssettingsbutton = (Button) listItem
				.findViewById(R.id.gpssettingsbutton);
		Button messages = (Button) listItem.findViewById(R.id.messagesbutton);
		Button pos = (Button) listItem.findViewById(R.id.posbutton);
		gpssettingsbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				goToGPSSettings();
			}
		});
		pos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				goToPlaces2();
			}
		});
		messages.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				goToMessages();
			}
		});
		emptyPlace.addView(listItem);
		emptyPlace.setVisibility(View.VISIBLE);

		// The drawer fragment is declared in activity_main, so it exists only after setContentView
		// has run; setUp also needs the drawer_layout view from that layout.
		mNavigationDrawerFragment = (NavigationDrawerFragment)
				getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle();
		// Set up the drawer.
		mNavigationDrawerFragment.setUp(
				R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));
		// sv must be set before any label row is expanded, because the expand listeners scroll it.
		sv = (ScrollView) findViewById(R.id.ScrollView1);
	}

	/**
	 * Re-runs the location-based refresh after a database sync, so newly synced shops and actions
	 * appear without waiting for a new fix.
	 */
	public void updateViewAfterSync() {
		updateUI();
	}
	public ScrollView sv;
	public void updateUI() {
		// Does nothing until a location is known, so the waiting screen from onCreate stays up.
		// Coordinates are stored as strings, for example 52.2297 becomes "52.2297", and commit
		// writes synchronously, so they are saved before the screen is rebuilt.
		if(mCurrentLocation != null) {
			checkGPSaccuracy();
			SharedPreferences.Editor editor = sharedpreferences.edit();
			editor.putString("latitude", Double.toString(mCurrentLocation.getLatitude()));
			editor.putString("longitude", Double.toString(mCurrentLocation.getLongitude()));
			editor.commit();
			notifyAboutPOS();
			updateViewFromDB(mCurrentLocation.getLatitude() , mCurrentLocation.getLongitude());
		}
	}
	
	/**
	 * Reports an action as done; times is the NumberPicker value as text, from "1" to "10". The
	 * Action row whose remote_id equals action_id is looked up first, and executeSingle returns
	 * null when none matches, so the row must exist. If that row has a callback URL that is not
	 * empty and not the text "null", a web view opens with the salesman id and shop id appended.
	 * The POST is sent in either case.
	 */
	public void done_message(String action_id, String shop_id, String times){
		showLoadingToast(getString(R.string.sending_data_please_wait), false);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action_id", action_id));
        params.add(new BasicNameValuePair("shop_id", shop_id)); 
        params.add(new BasicNameValuePair("action_count", times));
		Action actionFromDB = new Select().from(Action.class).where("remote_id = ?", action_id).executeSingle();
		if (actionFromDB.callbackurl != null && actionFromDB.callbackurl.length() > 0 && !actionFromDB.callbackurl.equals("null")) {
			String urlWithPhoneId = actionFromDB.callbackurl+"/?ph_id=" + sharedpreferences.getString("salesman_id", "")+"&shop_id="+shop_id
					+ "&ssf=1&utm_source=ssf_app&utm_medium=android"
					+ "&utm_content=ph_id_" + sharedpreferences.getString("salesman_id", "");
			goToWebview(urlWithPhoneId);
		}
        List<NameValuePair> headerparams = new ArrayList<NameValuePair>();
        // The API key is sent as the raw Authorization value, or "0" when none is stored;
        // Accept-Language carries the device locale's language code, for example "pl".
        headerparams.add(new BasicNameValuePair("Authorization", sharedpreferences.getString("salesman_apikey", "0")));
        String currentLocaleString = Locale.getDefault().getLanguage();

        headerparams.add(new BasicNameValuePair("Accept-Language", currentLocaleString));
		// Tagged post_new_shop, so asyncResponse shows the reply and then calls getHistory.
		new CallRestApi(this, "POST", params, "post_new_shop", headerparams).execute(API_url+"actions/done.json");
	}
	
	/**
	 * Registers a visit at the shop; the reply returns to asyncResponse under post_new_visit and
	 * is only shown in a dialog.
	 */
	public void visit_shop(String shop_id){
		Toast.makeText(getApplicationContext(), R.string.sending_data_please_wait, Toast.LENGTH_SHORT).show();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("shop_id", shop_id));
        List<NameValuePair> headerparams = new ArrayList<NameValuePair>();
        headerparams.add(new BasicNameValuePair("Authorization", sharedpreferences.getString("salesman_apikey", "0")));
        String currentLocaleString = Locale.getDefault().getLanguage();

        headerparams.add(new BasicNameValuePair("Accept-Language", currentLocaleString));
		new CallRestApi(this, "POST", params, "post_new_visit", headerparams).execute(API_url+"shops/visit.json");
	}
	
	/**
	 * Opens MapsActivity with the coordinates and name as strings; callers take these values from
	 * view tags.
	 */
	public void show_map(String lat, String lng, String shop_name){
		Intent myIntent = new Intent(MainActivity.this, MapsActivity.class);
		Bundle b = new Bundle();
		b.putString("lat", lat);
		b.putString("lng", lng);
		b.putString("shop_name", shop_name);
		myIntent.putExtras(b);
      	MainActivity.this.startActivity(myIntent);
	}
	
    /**
     * Rebuilds the shop panel from the local database for the given position. Only the first shop
     * returned by Shop.getNear(lat, lng, 2.0) is shown in full; the others only add to the count
     * on the other-points link. When no shop is found, the empty placeholder gets the nothing_here
     * layout instead.
     */
    private void updateViewFromDB(Double lat, Double lng) {
		// Cleared on each call so that repeated location updates do not stack panels.
		ViewGroup place = (ViewGroup) findViewById(R.id.infoPsd);
		place.removeAllViews();
    	List<Shop> shops = Shop.getNear(lat,lng, 2.0);
    	if(shops.size() > 0){
    		ViewGroup emptyPlace = (ViewGroup) findViewById(R.id.empty_placeholder);
    		// Hidden rather than cleared; the no-shop branch clears it before reusing it.
    		emptyPlace.setVisibility(View.GONE);
			Shop shop = shops.get(0);
    		
    		LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View listItem = inflater.inflate(R.layout.shop_near, place, false);
			TextView tytulWiadomosci = (TextView) listItem.findViewById(R.id.sklepNazwa);
			TextView trescWiadomosci = (TextView) listItem.findViewById(R.id.sklepOpis);
			TextView trescWiadomosciNip = (TextView) listItem.findViewById(R.id.sklepOpisNip);
			TextView odleglosc = (TextView) listItem.findViewById(R.id.odleglosc);
			TextView punkt = (TextView) listItem.findViewById(R.id.punkt);

	    	tytulWiadomosci.setText(R.string.waiting_for_location);
			final ImageView obrazWiadomosci = (ImageView) listItem.findViewById(R.id.sklepObrazek);
			Button sklepInfo = (Button) listItem.findViewById(R.id.visit);
			Button sklepMapa = (Button) listItem.findViewById(R.id.map);
			Picasso.with(this)
					.load(shop.getGoogleMapImage())
						.placeholder(R.drawable.shop)
						.into(obrazWiadomosci);
			// The name and coordinates are stored as keyed tags, so the click listener reads them
			// from the view and passes them to show_map.
			obrazWiadomosci.setTag(R.string.shop_name_key,shop.name);
			obrazWiadomosci.setTag(R.string.lat_key,shop.lat);
			obrazWiadomosci.setTag(R.string.lng_key,shop.lng);
			obrazWiadomosci.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View view) {
					String tag_lat = view.getTag(R.string.lat_key).toString();
					String tag_lng = view.getTag(R.string.lng_key).toString();
					String tag_name = view.getTag(R.string.shop_name_key).toString();
					show_map(tag_lat,tag_lng,tag_name);
				}
			});
			tytulWiadomosci.setText(shop.name);
		    Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-ExtraBold.ttf");
			tytulWiadomosci.setTypeface(myTypeface);	
			odleglosc.setTypeface(myTypeface);
			LinearLayout nearest_label = (LinearLayout) listItem.findViewById(R.id.nearest_label);
			nearest_label.setVisibility(View.GONE);

			// Tapping the name reads the name and distance aloud, lower-cased, through speakWords.
			// The spoken distance uses mCurrentLocation, while the visible distance below uses the
			// lat and lng arguments; updateUI passes the same fix, so the two match.
			tytulWiadomosci.setTag(R.string.shop_name_key, shop.name +". "+getString(R.string.distance_around)+" " + shop.getDistanceString(mCurrentLocation.getLatitude(),mCurrentLocation.getLongitude()));
			tytulWiadomosci.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					speakWords(getString(R.string.closest_point_of_sale) + ": "+view.getTag(R.string.shop_name_key).toString().toLowerCase() );
				}
			});
			odleglosc.setText(shop.getDistanceString(lat,lng));
			trescWiadomosci.setText(shop.getAddress());
			trescWiadomosciNip.setText(TextUtils.concat(Html.fromHtml("<b>NIP: </b>"), shop.nip));
			
			trescWiadomosci.setVisibility(View.VISIBLE);
			punkt.setVisibility(View.VISIBLE);
			sklepInfo.setVisibility(View.VISIBLE);
			// The shop's remote id is stored as the plain tag, which visit_shop receives as text.
			sklepInfo.setTag(shop.remoteId);
			sklepInfo.setOnClickListener(new View.OnClickListener() {
			
				public void onClick(View view) {
					String shop_id = view.getTag().toString();
					visit_shop(shop_id);

				}
			});
			sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
			sharedpreferences.getString("salesman_admin_id", "0");
			sklepInfo.setVisibility(View.GONE);
			
			sklepMapa.setTypeface(myTypeface);	
			sklepInfo.setTypeface(myTypeface);	
			sklepMapa.setTag(R.string.shop_name_key,shop.name);
			sklepMapa.setTag(R.string.lat_key,shop.lat);
			sklepMapa.setTag(R.string.lng_key,shop.lng);
			sklepMapa.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View view) {
					String tag_lat = view.getTag(R.string.lat_key).toString();
					String tag_lng = view.getTag(R.string.lng_key).toString();
					String tag_name = view.getTag(R.string.shop_name_key).toString();
					show_map(tag_lat,tag_lng,tag_name);
				}
			});
			place.addView(listItem);

			// Shown only when more than one shop is found. The count covers every shop found,
			// including the one shown above, so three shops give "(3)".
			if(shops.size() > 1){
				View countshopView = inflater.inflate(R.layout.simple_text_cta, place, false);
				TextView countshopDesc = (TextView) countshopView.findViewById(R.id.description);
				countshopDesc.setTypeface(myTypeface);
				countshopDesc.setText(getString(R.string.other_points_nearby)+" ("+String.valueOf(shops.size())+")");
				countshopView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						goToPlaces2();
					}
				});
				place.addView(countshopView);
			}

			// Action sections appear only when the shop has at least one action: one row for each
			// Label, then one extra row for actions that have no label.
			List<Action> shop_actions = shop.getActions();
			if(shop_actions.size() > 0){
				View listItemActions = inflater.inflate(R.layout.label_strip_black, place, false);
				ImageView icon = (ImageView) listItemActions.findViewById(R.id.icon);
				icon.setImageResource(R.drawable.ic_card_travel_white_24dp);
				TextView desc = (TextView) listItemActions.findViewById(R.id.description);
				desc.setText(R.string.action_for_pos);
				desc.setTypeface(myTypeface);
				place.addView(listItemActions);
				List<Label> labels = Label.getAll();
				if(labels.size() > 0){
					for(int i = 0; i < labels.size(); i++){
						Label l = labels.get(i);
						// listItem is reused for each label row. Each row's listener looks up
						// actions_contener inside the tapped row, so every row expands and
						// collapses on its own.
						listItem = inflater.inflate(R.layout.label_row, place, false);
						listItem.setTag(l.remoteId);
						listItem.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								ViewGroup assignedActions = (ViewGroup) v.findViewById(R.id.actions_contener);
								
								// A GONE container opens and shows a down arrow; any other state
								// closes it and shows a right arrow.
								if(assignedActions.getVisibility() == View.GONE ){
									assignedActions.setVisibility(View.VISIBLE);
									ImageView obrazWiadomosci = (ImageView) v.findViewById(R.id.obrazWiadomosci);
									obrazWiadomosci.setImageResource(R.drawable.ic_keyboard_arrow_down_white_24dp);
									// Posted to the ScrollView's queue, so the scroll runs after
									// the newly shown actions have been laid out and brings them
									// into view at the bottom.
									sv.post(new Runnable() {
										@Override
										public void run() {
											sv.fullScroll(ScrollView.FOCUS_DOWN);                                        }
									});
								} else {
									assignedActions.setVisibility(View.GONE);
									ImageView obrazWiadomosci = (ImageView) v.findViewById(R.id.obrazWiadomosci);
									obrazWiadomosci.setImageResource(R.drawable.baseline_keyboard_arrow_right_white_24);
								}
							}
						});
						TextView tytulWiadomosci2 = (TextView) listItem.findViewById(R.id.tytulWiadomosci);
						TextView trescWiadomosci2 = (TextView) listItem.findViewById(R.id.trescWiadomosci);
						TextView licznik = (TextView) listItem.findViewById(R.id.count);
						tytulWiadomosci2.setText(l.name);
						tytulWiadomosci2.setTypeface(myTypeface);

						tytulWiadomosci2.setVisibility(View.VISIBLE);
						 
						trescWiadomosci2.setText(l.description);
						trescWiadomosci2.setVisibility(View.VISIBLE);
						
						licznik.setText(l.getActionsCountForShop(shop) + "");
						licznik.setVisibility(View.GONE);
						place.addView(listItem);
						// A label with no actions for this shop keeps its row in the layout but
						// hidden; its action list is still filled below.
						if(l.getActionsCountForShop(shop) < 1){
							listItem.setVisibility(View.GONE);
						}
						List<Action> actions = l.getActionsForShop(shop);
						ViewGroup lista_do_rozwijania = (ViewGroup) listItem.findViewById(R.id.actions_contener);
						insertActions(actions,lista_do_rozwijania, shop);
						sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
				        String current_admin_id = sharedpreferences.getString("salesman_admin_id", "0");
				        
				        // When salesman_admin_id equals 2, each action list starts collapsed and
				        // opens on tap. parseInt throws NumberFormatException if the stored id is
				        // not a number; the default "0" parses.
				        if(Integer.parseInt(current_admin_id) == 2){
							lista_do_rozwijania.setVisibility(View.GONE);
						}
						System.out.println("Liczba dzieci: " +lista_do_rozwijania.getChildCount());

					}
				}
				// Actions with no label get one extra row with fixed texts. Its count comes from
				// the list size, and it follows the same expand and admin-id rules as the label
				// rows.
				List<Action> actions = Action.getActionsWithoutLabelForShop(shop);
				if(actions.size() > 0){
					listItem = inflater.inflate(R.layout.label_row, place, false);
					listItem.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							ViewGroup assignedActions = (ViewGroup) v.findViewById(R.id.actions_contener);
							
							if(assignedActions.getVisibility() == View.GONE ){
								assignedActions.setVisibility(View.VISIBLE);
								ImageView obrazWiadomosci = (ImageView) v.findViewById(R.id.obrazWiadomosci);
								obrazWiadomosci.setImageResource(R.drawable.ic_keyboard_arrow_down_white_24dp);
								sv.post(new Runnable() {
									@Override
									public void run() {
										sv.fullScroll(ScrollView.FOCUS_DOWN);                                        }
								});
							} else {
								assignedActions.setVisibility(View.GONE);
								ImageView obrazWiadomosci = (ImageView) v.findViewById(R.id.obrazWiadomosci);
								obrazWiadomosci.setImageResource(R.drawable.baseline_keyboard_arrow_right_white_24);
							}
						}
					});
					TextView tytulWiadomosci2 = (TextView) listItem.findViewById(R.id.tytulWiadomosci);
					TextView trescWiadomosci2 = (TextView) listItem.findViewById(R.id.trescWiadomosci);
					TextView licznik = (TextView) listItem.findViewById(R.id.count);
					tytulWiadomosci2.setText(R.string.other_actions);
					tytulWiadomosci2.setTypeface(myTypeface);
					tytulWiadomosci2.setVisibility(View.VISIBLE);
					 
					trescWiadomosci2.setText(R.string.other_actions_desc);
					trescWiadomosci2.setVisibility(View.VISIBLE);
					
					licznik.setText(actions.size() + "");
					licznik.setVisibility(View.GONE);
					place.addView(listItem);
					ViewGroup lista_do_rozwijania = (ViewGroup) listItem.findViewById(R.id.actions_contener);
					insertActions(actions,lista_do_rozwijania, shop);
					sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
			        String current_admin_id = sharedpreferences.getString("salesman_admin_id", "0");
			        
			        if(Integer.parseInt(current_admin_id) == 2){
						lista_do_rozwijania.setVisibility(View.GONE);
					}
				}
			}
		} else {
			/* No point of sale nearby */
			ViewGroup emptyPlace = (ViewGroup) findViewById(R.id.empty_placeholder);
			// Cleared first, so the waiting_for_gps layout from onCreate, or an earlier
			// nothing_here layout, is replaced rather than stacked.
			emptyPlace.removeAllViews();
			LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View listItem = inflater.inflate(R.layout.nothing_here, emptyPlace, false);
			Button addshopbutton = (Button) listItem.findViewById(R.id.nothinghereaddbutton);
			Button pos = (Button) listItem.findViewById(R.id.posbutton);
			Button messages = (Button) listItem.findViewById(R.id.messagesbutton);
			ImageView backgroundImage = (ImageView) listItem.findViewById(R.id.background_image);
			sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
	        String current_admin_id = sharedpreferences.getString("salesman_admin_id", "0");
			
			TextView nothinghere =(TextView) listItem.findViewById(R.id.nothinghere);
			Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-ExtraBold.ttf");
			nothinghere.setTypeface(myTypeface);
			
			
			// Only salesman_admin_id 2 swaps the background. The null check is needed because
			// findViewById returns null when the inflated layout has no such view.
			if(Integer.parseInt(current_admin_id) == 2){
				if(backgroundImage != null){
					backgroundImage.setImageResource(R.drawable.background_vertical_full_ufs);
				}
			}
			// Add-shop and messages are hidden, so the points-of-sale button is the visible way
			// onward; their listeners are still attached.
			addshopbutton.setVisibility(View.GONE);
			messages.setVisibility(View.GONE);
			addshopbutton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					goToAddShop() ;
				}
			});
			pos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					goToPlaces2();
				}
			});
			messages.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					goToMessages() ;
				}
			});
			emptyPlace.addView(listItem);
			emptyPlace.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Adds one action_row_compact view to lista_do_rozwijania for each action; an empty list adds
	 * nothing. A tap on the image opens PhotoActivity. The name area, counter and done button
	 * carry identical tags, so a tap on any of them opens the same dialog through showDoneDialog.
	 */
	public void insertActions(List<Action> actions,ViewGroup lista_do_rozwijania, Shop shop){
		if(actions.size() > 0){
			for(int i = 0; i < actions.size();i++) {
				Action actionFromDB = actions.get(i);
				LayoutInflater inflater = (LayoutInflater) getApplicationContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View actionListItem = inflater.inflate(R.layout.action_row_compact, lista_do_rozwijania, false);
				final ImageView obrazWiadomosci = (ImageView) actionListItem.findViewById(R.id.obrazWiadomosci);
				// The thumbnail is requested with width and height parameters, but the tag keeps
				// the URL without them, so PhotoActivity receives the address without the size
				// parameters.
				Picasso.with(this)
						.load(API_url + "photos/get/Actions/" + actionFromDB.remoteId + "?width=201&height=200")
						.placeholder(R.drawable.logo1)
						.into(obrazWiadomosci);
				obrazWiadomosci.setTag(API_url + "photos/get/Actions/" + actionFromDB.remoteId);
				obrazWiadomosci.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						Intent myIntent = new Intent(getApplicationContext(), PhotoActivity.class);
						Bundle b = new Bundle();
						b.putString("image", view.getTag().toString());
						myIntent.putExtras(b);
						startActivity(myIntent);
						overridePendingTransition(R.anim.fadein, R.anim.fadeout);
					}
				});
				LinearLayout nameAndDesc = (LinearLayout) actionListItem.findViewById(R.id.nameAndDesc);
				// Tag keys are used as slots here: lat_key holds the action's remote id, lng_key
				// the shop's remote id, shop_name_key the action type, and action_name_key the
				// dialog text. showDoneDialog reads exactly these four. The text includes the done
				// count at build time and changes only when the panel is rebuilt.
				nameAndDesc.setTag(R.string.action_name_key, getString(R.string.action_done_count_label) + actionFromDB.doneCountForShop(shop.remoteId) + ".\n\n" + actionFromDB.name + "\n\n" + actionFromDB.description);
				nameAndDesc.setTag(R.string.lat_key, actionFromDB.remoteId);
				nameAndDesc.setTag(R.string.lng_key, shop.remoteId);
				nameAndDesc.setTag(R.string.shop_name_key, actionFromDB.type);
				nameAndDesc.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						showDoneDialog(view);
					}
				});
				TextView tytulWiadomosci2 = (TextView) actionListItem.findViewById(R.id.tytulWiadomosci);
				tytulWiadomosci2.setText(actionFromDB.name);
				tytulWiadomosci2.setVisibility(View.VISIBLE);
				Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-ExtraBold.ttf");
				tytulWiadomosci2.setTypeface(myTypeface);

				TextView trescWiadomosci2 = (TextView) actionListItem.findViewById(R.id.trescWiadomosci);
				trescWiadomosci2.setText(actionFromDB.description);
				trescWiadomosci2.setVisibility(View.VISIBLE);

				TextView licznik = (TextView) actionListItem.findViewById(R.id.count);
				licznik.setText(actionFromDB.doneCountForShop(shop.remoteId) + "");
				licznik.setVisibility(View.VISIBLE);

				TextView realLicznik = (TextView) actionListItem.findViewById(R.id.realcount);
				realLicznik.setText(actionFromDB.realDoneCountForShop(shop.remoteId) + "");
				realLicznik.setVisibility(View.VISIBLE);

				TextView missingclicks = (TextView) actionListItem.findViewById(R.id.missingclicks);
				TextView bonus = (TextView) actionListItem.findViewById(R.id.bonus);
				LinearLayout bonusinfo = (LinearLayout) actionListItem.findViewById(R.id.bonusinfo);
				// brakuje is realDoneCountForShop minus doneCountForShop. With 5 and 3 the row
				// reads "Brakuje 2 kliknięć"; with 3 and 3, or any result below 1, the line is
				// hidden.
				Integer brakuje = actionFromDB.realDoneCountForShop(shop.remoteId) - actionFromDB.doneCountForShop(shop.remoteId);
				missingclicks.setText("Brakuje " + brakuje + " kliknięć");
				// intValue drops the fraction of the bonus value, so 12.9 is shown as 12.
				bonus.setText("Sugerowany bonus: " + RealDoneAction.getBonusValueForActionShop(shop.remoteId,actionFromDB.remoteId).intValue() + " PLN");
				// The bonus block is hidden when realDoneCountForShop is 0, or when the
				// bonus_on_list preference, true by default, is turned off.
				if(actionFromDB.realDoneCountForShop(shop.remoteId) == 0){
					bonusinfo.setVisibility(View.GONE);
				}
				if (brakuje < 1) {
					missingclicks.setVisibility(View.GONE);
				}

				Boolean bonusonlist = PreferenceManager
						.getDefaultSharedPreferences(this)
						.getBoolean("bonus_on_list",true);

				if(!bonusonlist){
					bonusinfo.setVisibility(View.GONE);
				}

				licznik.setTag(R.string.lat_key, actionFromDB.remoteId);
				licznik.setTag(R.string.lng_key, shop.remoteId);
				licznik.setTag(R.string.shop_name_key, actionFromDB.type);
				licznik.setTag(R.string.action_name_key, getString(R.string.action_done_count_label) + actionFromDB.doneCountForShop(shop.remoteId) + ".\n\n" + actionFromDB.name + "\n\n" + actionFromDB.description);
				licznik.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						showDoneDialog(view);
					}
				});
								
				ImageButton done_button = (ImageButton) actionListItem.findViewById(R.id.done);
				// For type 4 the done button becomes INVISIBLE, which keeps its space in the row,
				// and both counters become GONE. The name area still opens the dialog, which then
				// offers only the exit button.
				if(actionFromDB.type == 4){
					done_button.setVisibility(View.INVISIBLE);
					realLicznik.setVisibility(View.GONE);
					licznik.setVisibility(View.GONE);
				}
				
				done_button.setTag(R.string.lat_key, actionFromDB.remoteId);
				done_button.setTag(R.string.lng_key, shop.remoteId);
				done_button.setTag(R.string.shop_name_key, actionFromDB.type);
				done_button.setTag(R.string.action_name_key, getString(R.string.action_done_count_label) + actionFromDB.doneCountForShop(shop.remoteId)+".\n\n"+actionFromDB.name+"\n\n"+actionFromDB.description);
				done_button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						showDoneDialog(view);
					}
				});

				lista_do_rozwijania.addView(actionListItem);
			}
		}
	}
	
	/**
	 * Builds the done dialog from the tags set in insertActions. The type tag is cast to Long, so
	 * it must hold a Long, and unboxing in the comparisons throws if the tag is missing. Type 4
	 * gets only the message and an exit button. Any other type also gets a NumberPicker from 1 to
	 * 10 and a done button, which goes to showPhotoAction for type 2 and to done_message
	 * otherwise.
	 */
	public void showDoneDialog(View view) {
		final String action_id = view.getTag(R.string.lat_key).toString();
		final String shop_id = view.getTag(R.string.lng_key).toString();
		String tag_message = "\n"+view.getTag(R.string.action_name_key).toString()+"\n\n";
		final String how_many_times_message = getString(R.string.action_how_many_times);
		Long tag_type = (Long) view.getTag(R.string.shop_name_key);
		
		// The picker is created for every type but added to the container only when it is shown;
		// the container is set as the dialog view in both cases.
		FrameLayout container = new FrameLayout(this);
		final NumberPicker aNumberPicker = new NumberPicker(this);
		aNumberPicker.setMinValue(1);
		aNumberPicker.setMaxValue(10);
		
		if(tag_type != 4){
			container.addView(aNumberPicker, 
					new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT, 
						    FrameLayout.LayoutParams.WRAP_CONTENT, 
						    Gravity.CENTER));
			tag_message = "\n"+view.getTag(R.string.action_name_key).toString()+"\n\n"+how_many_times_message;
		}
		
        AlertDialog alertDialog = new AlertDialog.Builder(
                this).create();
		
		alertDialog.setTitle(R.string.title_activity_action);
        alertDialog.setMessage(tag_message);
        alertDialog.setView(container);
        
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.action_exit),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    }
                });
        if(tag_type != 4){
        	
        	if(tag_type != 2){	
		        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.action_done),
		                new DialogInterface.OnClickListener() {
		                 public void onClick(DialogInterface dialog, int which) {
		                	 
		                	 // The picker value is read when the button is tapped and passed as
		                	 // text, so 3 becomes "3".
		                	 done_message(action_id, shop_id, aNumberPicker.getValue()+"");
		                }
		            });
        	} else {
        		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.action_done),
		                new DialogInterface.OnClickListener() {
		                 public void onClick(DialogInterface dialog, int which) {
		                	showPhotoAction(action_id, shop_id, aNumberPicker.getValue()+"");
		                }
		            });
        	}
        
        }
		alertDialog.show();
	}
	
	/**
	 * Integer.valueOf throws if either id is not numeric.
	 */
	public void showPhotoAction(String action_id, String shop_id, String howManyTimes){
		  // The ids and the count are put into the extras as ints; from the dialog, howManyTimes
		  // is between 1 and 10.
		  Intent myIntent = new Intent(this, PhotoActionActivity.class);
	      Bundle b = new Bundle();
	      b.putInt("action_id", Integer.valueOf(action_id));
	      b.putInt("shop_id", Integer.valueOf(shop_id));
	      b.putInt("howManyTimes", Integer.valueOf(howManyTimes));
	      myIntent.putExtras(b);
	      startActivity(myIntent);

	}
	
	@Override
	public void asyncResponse(String data, String fromclass){
		// Routes CallRestApi replies by the tag given when the request was made; any other tag
		// goes to parseSysData.
		switch(fromclass){
		case "post_new_visit":
			show_json_response_dialog(data);
			break;
		case "post_new_shop":
			show_json_response_dialog(data);
			getHistory();
			break;
		default:
			parseSysData(data,fromclass);
		}
	}
	
	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// Drawer positions 0 to 9 lead to fixed destinations, with 7 running a database sync and 9
		// logging out; any other position does nothing.
		switch (position){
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
