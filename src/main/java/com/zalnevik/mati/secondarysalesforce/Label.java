/*
 * Stores labels in an ActiveAndroid table and finds the actions tagged with a label through the
 * LabelsActions link table. search wraps the text in % wildcards to match any name containing it,
 * then sorts by name. SQLite LIKE ignores case only for ASCII letters by default, and % or _ typed
 * in the search text also act as wildcards. The count methods load the same rows as their list
 * versions and return the size.
 */
package com.zalnevik.mati.secondarysalesforce;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "Labels")
public class Label extends Model {
    @Column(name = "remote_id",onUniqueConflict = Column.ConflictAction.REPLACE,
            unique = true)
    public long remoteId;
    @Column(name = "Name")
    public String name;
    @Column(name = "Description")
    public String description;

    public static List<Label> getAll(){
        return  new Select().from(Label.class).orderBy("Name ASC").execute();
    }

    public static List<Label> search(String search){
        return  new Select().from(Label.class).where("Name LIKE ? ", "%"+search+"%").orderBy("Name ASC").execute();
    }


    public List<Action> getActions(){
        return new Select().from(Action.class).innerJoin(LabelAction.class).on("Actions.id = LabelsActions.Action").where("LabelsActions.Label = ?", getId()).execute();
    }

    public List<Action> getActionsForShop(Shop sp){
        // The shop must already be saved, since its id goes into the query. Joining ShopsActions
        // keeps only actions linked to that shop. An action linked more than once to the label or
        // the shop comes back once per matching pair of link rows.
        return new Select().from(Action.class).innerJoin(LabelAction.class).on("Actions.id = LabelsActions.Action").innerJoin(ShopAction.class).on("Actions.id = ShopsActions.Action").where("LabelsActions.Label = ?", getId()).where("ShopsActions.Shop = ?", sp.getId()).execute();

    }

    public int getActionsCount(){
        return new Select().from(Action.class).innerJoin(LabelAction.class).on("Actions.id = LabelsActions.Action").where("LabelsActions.Label = ?", getId()).execute().size();
    }

    public int getActionsCountForShop(Shop sp){
        return new Select().from(Action.class).innerJoin(LabelAction.class).on("Actions.id = LabelsActions.Action").innerJoin(ShopAction.class).on("Actions.id = ShopsActions.Action").where("LabelsActions.Label = ?", getId()).where("ShopsActions.Shop = ?", sp.getId()).execute().size();

    }
}
