/*
 * Local SQLite table of completed actions, each tying an action id and a shop id to a date and a
 * bonus value, read through ActiveAndroid Select queries. Lookups filter by action, by shop or by
 * both, and most order by remote_id descending. The count methods take the size of the fetched
 * list, and the bonus methods add up its non-null values.
 */
package com.zalnevik.mati.secondarysalesforce;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "RealDoneActions")
public class RealDoneAction extends Model {

    /**
     * Unique with REPLACE means that saving a row whose remote_id already exists overwrites the
     * stored row instead of adding a second one, so repeated syncs keep one row per server id.
     */
    @Column(name = "remote_id", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    public long remoteId;

    @Column(name = "ActionId")
    public long actionid;

    @Column(name = "ShopId")
    public long shopid;

    @Column(name = "Date")
    public String date;

    /**
     * Boxed so a row without a value can be stored as null; every sum below skips such rows.
     */
    @Column(name = "Value")
    public Double value;

    public static List<RealDoneAction> getAll() {
        return new Select().from(RealDoneAction.class).orderBy("remote_id DESC").execute();
    }

    /**
     * Returns 0.0 for an empty table; for values 2.5, null and 4.0 the loop gives 6.5.
     */
    public static Double getAllSumValue() {
        Double bonusForAll = 0.0;
        List<RealDoneAction> actions = getAll();
        if(actions.size() > 0) {
            for (int i = 0; i < actions.size(); i++){
                RealDoneAction action = actions.get(i);
                if(action.value != null) {
                    bonusForAll += action.value;
                }
            }
        }
        return bonusForAll;
    }

    /**
     * Date is a text column, so DESC orders by string; the latest date comes first only when dates
     * are written in a form that sorts chronologically, such as year-month-day.
     */
    public static RealDoneAction getLastDate() {
        return new Select().from(RealDoneAction.class).orderBy("Date DESC").executeSingle();
    }

    public static List<RealDoneAction> getForAction(long action_id) {
        return new Select().from(RealDoneAction.class).where("ActionId = ?", action_id).orderBy("remote_id DESC").execute();
    }

    /**
     * Loads every matching row just to count them; the ordering has no effect on the size.
     */
    public static int getForActionCount(long action_id) {
        return new Select().from(RealDoneAction.class).where("ActionId = ?", action_id).orderBy("remote_id DESC").execute().size();
    }

    public static List<RealDoneAction> getForShop(long shop_id) {
        return new Select().from(RealDoneAction.class).where("ShopId = ?", shop_id).orderBy("remote_id DESC").execute();
    }

    public static int getForShopCount(long shop_id) {
        return new Select().from(RealDoneAction.class).where("ShopId = ?", shop_id).orderBy("remote_id DESC").execute().size();
    }

    public static Double getBonusValueForShop(long shop_id) {
        Double bonus = 0.0;
        List<RealDoneAction> actions = getForShop(shop_id);
        if(actions.size() > 0) {
            for (int i = 0; i < actions.size(); i++){
                RealDoneAction action = actions.get(i);
                if(action.value != null) {
                    bonus += action.value;
                }
            }
        }
        return bonus;
    }

    public static int getForActionShopCount(long shop_id, long action_id) {
        return new Select().from(RealDoneAction.class).where("ShopId = ? AND ActionId = ?", shop_id, action_id).orderBy("remote_id DESC").execute().size();
    }

    public static List<RealDoneAction> getForActionShop(long shop_id, long action_id) {
        return new Select().from(RealDoneAction.class).where("ShopId = ? AND ActionId = ?", shop_id, action_id).orderBy("remote_id DESC").execute();
    }

    /**
     * Sums only the rows that match both the shop and the action; no match gives 0.0.
     */
    public static Double getBonusValueForActionShop(long shop_id, long action_id) {
        Double bonus = 0.0;
        List<RealDoneAction> actions = getForActionShop(shop_id, action_id);
        if(actions.size() > 0) {
            for (int i = 0; i < actions.size(); i++){
                RealDoneAction action = actions.get(i);
                if(action.value != null) {
                    bonus += action.value;
                }
            }
        }
        return bonus;
    }

    public static Double getBonusValueForAction(long action_id) {
        Double bonus = 0.0;
        List<RealDoneAction> actions = getForAction(action_id);
        if(actions.size() > 0) {
            for (int i = 0; i < actions.size(); i++){
                RealDoneAction action = actions.get(i);
                if(action.value != null) {
                    bonus += action.value;
                }
            }
        }
        return bonus;
    }

}
