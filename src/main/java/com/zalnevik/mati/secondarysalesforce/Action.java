/*
 * Maps the Actions table through ActiveAndroid and gathers the queries the screens run on it: all
 * actions, or those whose name contains a search text, both sorted by name; the shops linked
 * through the ShopsActions join table; and actions with no LabelsActions row, overall or for one
 * shop. Joins match on the local row id from getId. The done and real-done counters are looked up
 * in DoneAction and RealDoneAction by remoteId, so both ids must be set on a saved action.
 */
package com.zalnevik.mati.secondarysalesforce;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "Actions")
public class Action extends Model {

    // If name is omitted, then the field name is used.
    @Column(name = "remote_id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public long remoteId;
    @Column(name = "DateFrom")
    public String dateFrom;
    @Column(name = "DateTo")
    public String dateTo;
    @Column(name = "Name")
    public String name;
    @Column(name = "Description")
    public String description;
    @Column(name = "Landing")
    public String landing;
    @Column(name = "CallbackUrl")
    public String callbackurl;
    @Column(name = "Photo")
    public String photo;
    @Column(name = "Type")
    public long type;

    @Column(name = "Viewed")
    public long viewed;



    public static List<Action> getAll() {
        return new Select().from(Action.class).orderBy("Name ASC").execute();
    }

    public static List<Action> search(String query) {
        // The query is wrapped in % on both sides, so "sale" matches any name containing it, and
        // an empty query matches every action that has a name.
        return new Select().from(Action.class).where("Name LIKE ?", "%"+query+"%").orderBy("Name ASC").execute();
    }

    public List<Shop> getShops() {
        // This is how we define relationships between objects.
        return new Select()
                .from(Shop.class)
                .innerJoin(ShopAction.class).on("Shops.id = ShopsActions.Shop")
                .where("ShopsActions.Action = ?", getId())
                .execute();
    }

    /**
     * The left join keeps actions that have no LabelsActions row; those rows carry a null
     * LabelsActions.Label, which the filter keeps.
     */
    public static List<Action> getActionsWithoutLabel() {
        // This is how we define relationships between objects.

        return new Select()
                .from(Action.class)
                .leftJoin(LabelAction.class).on("Actions.id = LabelsActions.Action")
                .where("LabelsActions.Label is null")
                .execute();
    }

    public static List<Action> getActionsWithoutLabelForShop(Shop shop) {
        // This is how we define relationships between objects.

        return new Select()
                .from(Action.class)
                .leftJoin(LabelAction.class).on("Actions.id = LabelsActions.Action")
                .innerJoin(ShopAction.class).on("Actions.id = ShopsActions.Action")
                .where("LabelsActions.Label is null")
                .where("ShopsActions.Shop = ?", shop.getId())
                .execute();
    }

    public int doneCount(){
        return DoneAction.getForActionCount(remoteId);
    }

    public int doneCountForShop(long shop){
        return DoneAction.getForActionShopCount(shop, remoteId);
    }

    public int realDoneCount(){
        return RealDoneAction.getForActionCount(remoteId);
    }

    public int realDoneCountForShop(long shop){
        return RealDoneAction.getForActionShopCount(shop, remoteId);
    }
}
