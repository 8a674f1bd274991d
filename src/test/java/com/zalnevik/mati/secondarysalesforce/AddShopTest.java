/*
 * Tests the add-shop screen, with Geocoder replaced by a shadow so a GPS fix fills the address
 * fields from a fixed address. One test presses add and then syncs, to find the new shop in the
 * database at the fix's coordinates. Another shows that pressing add before any fix only warns,
 * and the shop count stays the same.
 */
package com.zalnevik.mati.secondarysalesforce;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.widget.TextView;

import com.activeandroid.query.Select;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding a point of sale at the current position. */
@Config(shadows = AddShopTest.FedGeocoder.class)
public class AddShopTest extends AppTest {

    /** Every Geocoder (the screen makes one per fix) answers with the test's address, or none at sea. */
    @Implements(Geocoder.class)
    public static class FedGeocoder {
        /**
         * The max argument is ignored. The 60° cut-off gives tests one point that yields an
         * address and one that yields nothing.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            if (lat > 60) {
                return Collections.emptyList();
            }
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "Marszałkowska 10");
            address.setLocality("Warszawa");
            address.setPostalCode("00-590");
            return Collections.singletonList(address);
        }
    }

    private static TextView field(AddshopActivity screen, int id) {
        return (TextView) screen.findViewById(id);
    }

    @Test
    public void aFixFillsTheAddressFields() {
        signInAndSync();
        AddshopActivity screen = start(AddshopActivity.class);
        // Latitude 52.25 is below 60, so the geocoder returns the address and all three fields get
        // filled.
        fix(52.25, 21.0);
        assertEquals("Marszałkowska 10", field(screen, R.id.shopStreet).getText().toString());
        assertEquals("Warszawa", field(screen, R.id.shopCity).getText().toString());
        assertEquals("00-590", field(screen, R.id.shopPostal).getText().toString());
        // The coordinates line is checked with contains, so any text around the "lat , lng" pair
        // can change freely.
        assertTrue(field(screen, R.id.TextLoc).getText().toString().contains("52.25 , 21.0"));

        // At 70° no address comes back: the city keeps its value from the previous fix, while the
        // coordinates still update.
        fix(70.0, 0.0);
        assertEquals("Warszawa", field(screen, R.id.shopCity).getText().toString());
        assertTrue(field(screen, R.id.TextLoc).getText().toString().contains("70.0 , 0.0"));
    }

    @Test
    public void addSendsTheShopAndTheNextSyncBringsIt() {
        signInAndSync();
        AddshopActivity screen = start(AddshopActivity.class);
        fix(52.25, 21.0);
        field(screen, R.id.shopName).setText("Nowy Kiosk");
        screen.findViewById(R.id.add_button).performClick();
        // idle() delivers the reply to the POST, and the reply's dialog names the added shop.
        idle();
        assertEquals("Dodano punkt sprzedaży: Nowy Kiosk", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A fresh sync pulls the shops back from the server, so finding the shop shows the server
        // stored it with the fix's coordinates (to within 1e-9).
        screen.syncDatabase();
        idle();
        Shop shop = new Select().from(Shop.class).where("Name = ?", "Nowy Kiosk").executeSingle();
        assertEquals(52.25, shop.lat, 1e-9);
        assertEquals(21.0, shop.lng, 1e-9);
    }

    @Test
    public void withoutAFixNothingIsSent() {
        signInAndSync();
        AddshopActivity screen = start(AddshopActivity.class);
        field(screen, R.id.shopName).setText("Nowy Kiosk");
        screen.findViewById(R.id.add_button).performClick();
        idle();
        assertEquals(screen.getString(R.string.cant_save_pos_due_to_gps), ShadowToast.getTextOfLatestToast());
        screen.syncDatabase();
        idle();
        // Five is the number of shops after the first sync. The same count after another sync
        // shows the press sent nothing.
        assertEquals(5, Shop.getAll().size());
    }
}
