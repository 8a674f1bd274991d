package com.zalnevik.mati.secondarysalesforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.onesignal.OneSignal;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The application starts, the dashboard holds its drawer, and the models' queries run on the ORM.
 */
public class BuildTest extends AppTest {

    @Test
    public void applicationStartsAndDashboardHoldsTheDrawer() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SsfApplication);
        assertNotNull(OneSignal.notificationOpenedHandler);
        signInAndSync();
        DashboardActivity dashboard = start(DashboardActivity.class);
        ListView drawer = (ListView) dashboard.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        assertEquals(10, drawer.getAdapter().getCount());
    }

    private static Shop shop(long remoteId, double lat, double lng) {
        Shop shop = new Shop();
        shop.remoteId = remoteId;
        shop.name = "Sklep " + remoteId;
        shop.lat = lat;
        shop.lng = lng;
        shop.coslat = Math.cos(Math.toRadians(lat));
        shop.coslng = Math.cos(Math.toRadians(lng));
        shop.sinlat = Math.sin(Math.toRadians(lat));
        shop.sinlng = Math.sin(Math.toRadians(lng));
        shop.save();
        return shop;
    }

    private static Action action(long remoteId, Shop shop, Label label) {
        Action action = new Action();
        action.remoteId = remoteId;
        action.name = "Akcja " + remoteId;
        action.save();
        ShopAction shopAction = new ShopAction();
        shopAction.shop = shop;
        shopAction.action = action;
        shopAction.save();
        if (label != null) {
            LabelAction labelAction = new LabelAction();
            labelAction.label = label;
            labelAction.action = action;
            labelAction.save();
        }
        return action;
    }

    @Test
    public void nearShopsAndActionsOfAShopWithAndWithoutLabel() {
        // 0.009 degrees of latitude is 1 km, 0.045 is 5 km
        Shop near = shop(1, 52.009, 21.0);
        shop(2, 52.045, 21.0);
        Shop other = shop(3, 40.0, 21.0);
        Label label = new Label();
        label.remoteId = 1;
        label.save();
        action(10, near, label);
        action(11, near, null);
        action(12, other, label);
        action(13, other, null);

        List<Shop> found = Shop.getNear(52.0, 21.0, 2.0);
        assertEquals(1, found.size());
        assertEquals(1, found.get(0).remoteId);

        List<Action> labelled = label.getActionsForShop(near);
        assertEquals(1, labelled.size());
        assertEquals(10, labelled.get(0).remoteId);
        List<Action> unlabelled = Action.getAciotnWithoutLabelForShop(near);
        assertEquals(1, unlabelled.size());
        assertEquals(11, unlabelled.get(0).remoteId);
    }
}
