/*
 * Detail screen for one badge, looked up in the local Badges table by the remote id passed in the
 * "name" extra. A completed badge plays a sound and shows its description and picture; an
 * unfinished one shows its before-text, a question-mark image and a gray background. Both cases
 * fill a progress bar from the Additional column, then the badge is marked as seen. The close
 * button and the action-bar up arrow both finish the activity.
 */
package com.zalnevik.mati.secondarysalesforce;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.activeandroid.query.Select;

public class BadgeActivity extends BaseActivity  implements NavigationDrawerFragment.NavigationDrawerCallbacks {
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
        setContentView(R.layout.activity_badge);

        Intent i = getIntent();
        // The starting intent must carry extras; without them getExtras returns null and the next
        // line throws.
        Bundle b = i.getExtras();
        String badge_id = b.getString("name");

        final ImageView badge_image = (ImageView) findViewById(R.id.badge_imageview);
        TextView badge_info = (TextView) findViewById(R.id.badge_info);
        TextView badge_points = (TextView) findViewById(R.id.badge_points);
        TextView badge_title = (TextView) findViewById(R.id.badge_title);
        TextView progress_label = (TextView) findViewById(R.id.progress_label);
        ProgressBar progress_bar = (ProgressBar) findViewById(R.id.progress_bar);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-ExtraBold.ttf");
        badge_title.setTypeface(tf);
        // executeSingle returns null when no row has this remote id; the display steps below are
        // then skipped, but the animation still runs.
        Badge badge = new Select().from(Badge.class).where("remote_id = ?", badge_id).executeSingle();

        if (badge != null) {
            if(badge.completed > 0){
                MediaPlayer mpa = MediaPlayer.create(this, R.raw.achievement);
                mpa.start();
                // Releases the player once playback ends, so each visit creates and frees its own
                // player.
                mpa.setOnCompletionListener(MediaPlayer::release);
                badge_info.setText(badge.description);
                badge_points.setText("Uzyskałeś " + badge.points + " punktów");
                badge_title.setText(badge.name);
                // The Photo column holds a drawable name resolved at run time; an unknown name
                // gives id 0, which leaves the image empty.
                badge_image.setImageResource(getResources().getIdentifier(badge.photo, "drawable", getPackageName()));
            }else{
                badge_info.setText(badge.beforedesc);
                badge_points.setText("Możesz zdobyć " + badge.points + " punktów");
                badge_title.setText(badge.name);
                badge_image.setImageResource(getResources().getIdentifier("question_mark", "drawable", getPackageName()));
                FrameLayout abstract_background = (FrameLayout) findViewById(R.id.container);
                abstract_background.setBackgroundResource(R.drawable.abstaract_badge_gray);
            }
            // Defaulting to "0" lets parseInt succeed when no progress was stored; a non-integer
            // value would still throw NumberFormatException. For example "45" shows "45%" and sets
            // progress 45.
            if(badge.additional == null){
                badge.additional = "0";
            }
            progress_label.setText("Postęp: " + badge.additional + "%");
            progress_bar.setProgress(Integer.parseInt(badge.additional));
        }

        scaleAnim(badge_image);
        badge_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotateAnim(badge_image);
            }
        });

        if (badge != null) {
            // The badge is marked as seen only after it was found and shown.
            markBadgeAsSeen(badge.remoteId);
        }

        Button close_badge_ok = (Button) findViewById(R.id.close_badge);
        close_badge_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Enables the up arrow, which onOptionsItemSelected handles by just finishing this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Same position-to-screen mapping as AddshopActivity; positions outside 0 to 9 do nothing.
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
