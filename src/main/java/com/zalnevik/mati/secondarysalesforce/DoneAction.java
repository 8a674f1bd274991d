/*
 * Stores completed actions in an ActiveAndroid table, one row per action done at a shop, with the
 * date kept as text. remote_id is unique with REPLACE on conflict, so saving a row whose remote id
 * already exists overwrites the older row instead of adding a duplicate. Every query here sorts by
 * newest remote id first and filters by action, shop or both, or by nothing. The count methods
 * load the matching rows and return the list size.
 */
package com.zalnevik.mati.secondarysalesforce;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "DoneActions")
public class DoneAction extends Model {

    @Column(name = "remote_id",onUniqueConflict = Column.ConflictAction.REPLACE,
            unique = true)
    public long remoteId;

    @Column(name = "ActionId")
    public long actionid;

    @Column(name = "ShopId")
    public long shopid;
    @Column(name = "Date")
    public String date;




    public static List<DoneAction> getAll(){
        return  new Select().from(DoneAction.class).orderBy("remote_id DESC").execute();
    }

    public static List<DoneAction> getForAction(long action){
        return  new Select().from(DoneAction.class)
                .where("ActionId = ?", action).orderBy("remote_id DESC").execute();

    }
    public static int getForActionCount(long action) {
        return  new Select().from(DoneAction.class)
                .where("ActionId = ?", action).orderBy("remote_id DESC").execute().size();

    }

    public static List<DoneAction> getForShop(long shop){
        return  new Select().from(DoneAction.class)
                .where("ShopId = ?", shop).orderBy("remote_id DESC").execute();

    }
    public static int getForShopCount(long shop) {
        return  new Select().from(DoneAction.class)
                .where("ShopId = ?", shop).orderBy("remote_id DESC").execute().size();

    }

    /**
     * The parameter order is shop first, then action, matching the placeholders in the where
     * clause.
     */
    public static int getForActionShopCount(long shop,long action) {
        return  new Select().from(DoneAction.class)
                .where("ShopId = ? AND ActionId = ?", shop, action).orderBy("remote_id DESC").execute().size();
    }

}
