/*
 * Lists the locally stored messages and hosts the navigation drawer. onCreate draws the list from
 * the database at once and, when the extra asks for it, also starts a sync. When that reply has
 * been stored, the base class calls updateViewAfterSync again, which rebuilds the list with the
 * server's messages. Drawer taps map list positions onto the base class's navigation, sync and
 * logout methods.
 */
package com.zalnevik.mati.secondarysalesforce;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * The messages from the server, newest first. The extra syncmsg "true" synchronises first.
 */
public class MessagesActivity extends BaseActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    private NavigationDrawerFragment mNavigationDrawerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        Bundle extras = getIntent().getExtras();
        if (extras != null && "true".equals(extras.getString("syncmsg"))) {
            syncDatabase();
        }
        // Drawn at once from the local rows, so the list appears before a sync or without one.
        updateViewAfterSync();

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));
    }

    @Override
    public void updateViewAfterSync() {
        ViewGroup listContainer = (ViewGroup) findViewById(R.id.listaWiadomosci);
        // Cleared first, so a redraw after a sync does not add the rows twice.
        listContainer.removeAllViews();
        LayoutInflater inflator = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        List<Message> messages = Message.getAll();
        for (int i = 0; i < messages.size(); i++) {
            Message message = messages.get(i);
            // With attachToRoot false the row gets the container's layout params but is added
            // explicitly below.
            View view = inflator.inflate(R.layout.message_row, listContainer, false);
            // The shared row layout has an image, a landing link and a button, which plain
            // messages hide.
            view.findViewById(R.id.obrazWiadomosci).setVisibility(View.GONE);
            view.findViewById(R.id.seelanding).setVisibility(View.GONE);
            view.findViewById(R.id.button).setVisibility(View.GONE);
            TextView tytul = (TextView) view.findViewById(R.id.tytulWiadomosci);
            TextView tresc = (TextView) view.findViewById(R.id.tekstWiadomosci);
            tytul.setText(message.name);
            // The first ten characters keep the date part of the stored timestamp; the description
            // follows after a blank line.
            tresc.setText(message.date.substring(0, 10) + "\n\n" + message.description);
            listContainer.addView(view);
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Positions follow the order of R.array.navigation_items, which the drawer lists; any
        // other position does nothing.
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
                // Stays on this screen; the sync reply redraws the list through
                // updateViewAfterSync.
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
