/*
 * Builds the drawer's list from R.array.navigation_items. Once setUp is given the hosting
 * DrawerLayout, opening and closing are tied to the action bar's home button. A tap closes the
 * drawer and passes the raw list position to the hosting activity, which must implement
 * NavigationDrawerCallbacks. setUp needs the fragment attached to an activity that has a support
 * action bar.
 */
package com.zalnevik.mati.secondarysalesforce;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The navigation drawer: a list of the app's screens. A tap closes the drawer and hands the
 * position to the activity; nothing is selected on start.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Implemented by the activities that hold the drawer.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * The hosting activity, set in onAttach.
     */
    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    /**
     * The view that slides in; it is closed on each tap.
     */
    private View mFragmentContainerView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the activity lacks the interface, so only
        // implementing activities can host the drawer.
        mCallbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code rather than inflated; the white background covers the content behind the
        // drawer.
        ListView drawerListView = new ListView(getActivity());
        drawerListView.setBackgroundColor(Color.WHITE);
        drawerListView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.navigation_items)));
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Before setUp the layout is null, so a tap only reaches the callback.
                if (mDrawerLayout != null) {
                    mDrawerLayout.closeDrawer(mFragmentContainerView);
                }
                mCallbacks.onNavigationDrawerItemSelected(position);
            }
        });
        return drawerListView;
    }

    /**
     * Joins the drawer to its layout and to the action bar's home button.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // The toggle shows the drawer's state on the home icon; the two strings describe opening
        // and closing for accessibility.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Posted so syncState runs after the layout has restored the drawer's open or closed
        // state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
        // Needed so onOptionsItemSelected below receives the home button.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home tap and opens or closes the drawer; other items go to the
        // default handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
