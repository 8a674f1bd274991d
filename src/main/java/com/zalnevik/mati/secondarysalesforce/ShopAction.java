/*
 * Join table linking shops to actions; the cascade on both columns deletes a link when its shop or
 * its action is deleted.
 */
package com.zalnevik.mati.secondarysalesforce;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

@Table(name = "ShopsActions")
public class ShopAction extends Model {

    @Column(name = "Shop", onDelete = Column.ForeignKeyAction.CASCADE)
    public Shop shop;

    @Column(name = "Action", onDelete = Column.ForeignKeyAction.CASCADE)
    public Action action;

    public List<Shop> shops() {
        return getMany(Shop.class, "ShopAction");
    }

    public List<Action> actions() {
        return getMany(Action.class, "ShopAction");
    }
}
