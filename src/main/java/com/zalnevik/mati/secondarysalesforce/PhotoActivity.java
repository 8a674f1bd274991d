package com.zalnevik.mati.secondarysalesforce;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Shows an action's photo full size. The "image" extra is the photo's URL without the size query
 * (see MainActivity.insertActions).
 */
public class PhotoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        ImageView photo = (ImageView) findViewById(R.id.photo);
        Picasso.with(this).load(getIntent().getStringExtra("image")).into(photo);
    }
}
