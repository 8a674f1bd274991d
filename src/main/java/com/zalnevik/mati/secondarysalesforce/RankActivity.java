/*
 * Shows the rank badge the user has just reached: plays an achievement sound, fills the badge
 * image, title, description and points line from values in the inherited sharedpreferences, and
 * animates the image. Navigation drawer picks and the up button go to helpers inherited from
 * BaseActivity, and the close button simply finishes the screen.
 */
package com.zalnevik.mati.secondarysalesforce;

import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class RankActivity extends BaseActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    private NavigationDrawerFragment mNavigationDrawerFragment;

    private CharSequence mTitle;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rank);

        // The player releases itself in the completion listener, so it is freed once the sound
        // ends without the activity keeping a reference to it.
        MediaPlayer mpa = MediaPlayer.create(this, R.raw.achievement);
        mpa.start();
        mpa.setOnCompletionListener(MediaPlayer::release);

        final ImageView badgeImageview = (ImageView) findViewById(R.id.badge_imageview);
        TextView badgeInfo = (TextView) findViewById(R.id.badge_info);
        TextView badgePoints = (TextView) findViewById(R.id.badge_points);
        TextView badgeTitle = (TextView) findViewById(R.id.badge_title);

        final Typeface font = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-ExtraBold.ttf");
        badgeTitle.setTypeface(font);
        // Missing rank keys fall back to empty strings, so the screen still opens, just with blank
        // text.
        badgeInfo.setText(sharedpreferences.getString("rank_description", ""));
        badgePoints.setText("Przekroczy\u0142e\u015b "+ sharedpreferences.getString("rank_points", "") + " punkt\u00f3w");

        badgeTitle.setText(sharedpreferences.getString("rank_name", ""));

        // The stored rank_image value is a drawable resource name resolved at run time;
        // getIdentifier returns 0 when no drawable has that name.
        int imageId = getResources().getIdentifier(sharedpreferences.getString("rank_image", ""), "drawable", getPackageName());
        badgeImageview.setImageResource(imageId);

        // The scale animation runs once when the screen opens; tapping the image afterwards starts
        // the rotation.
        scaleAnim(badgeImageview);
        badgeImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rotateAnim(view);
            }
        });
        Button close = (Button)findViewById(R.id.close_badge);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Shows the up arrow in the action bar; pressing it arrives as android.R.id.home in
        // onOptionsItemSelected and closes this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Positions follow the drawer's item order, from 0 (dashboard) to 9 (logout); a position
        // outside 0 to 9 does nothing.
        switch (position) {
            case 0 :
                goToDashboard();
                break;
            case 1 :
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

            case 5 :
                goToAddShop();
                break;
            case 6 :
                goToProfile();
                break;

            case 7 :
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
