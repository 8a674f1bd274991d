package com.zalnevik.mati.secondarysalesforce;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Reports a photo action (type 2): takes a picture with the camera and posts it with the count.
 * The extras action_id, shop_id and howManyTimes come from the done dialog.
 */
public class PhotoActionActivity extends BaseActivity {

    static final int REQUEST_IMAGE_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE);
        }
    }

    /**
     * A cancelled camera sends nothing and closes the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_IMAGE_CAPTURE || resultCode != RESULT_OK) {
            finish();
            return;
        }
        Bitmap photo = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);

        Bundle extras = getIntent().getExtras();
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("action_id", "" + extras.getInt("action_id")));
        parameters.add(new BasicNameValuePair("shop_id", "" + extras.getInt("shop_id")));
        parameters.add(new BasicNameValuePair("action_count", "" + extras.getInt("howManyTimes")));
        parameters.add(new BasicNameValuePair("photo", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP)));
        showLoadingToast(getString(R.string.sending_data_please_wait), false);
        new CallRestApi(this, "POST", parameters, "post_photo_action", authHeaders()).execute(API_url + "actions/done.json");
    }

    /**
     * Shows the reply and downloads the history with it; closing the reply closes the screen.
     */
    @Override
    public void asyncResponse(String response, String label) {
        if (!label.equals("post_photo_action")) {
            parseSysData(response, label);
            return;
        }
        getHistory();
        show_json_response_dialog(response).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }
}
