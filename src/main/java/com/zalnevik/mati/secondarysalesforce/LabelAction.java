package com.zalnevik.mati.secondarysalesforce;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

@Table(name = "LabelsActions")
public class LabelAction extends Model {
    @Column(name = "Action", onDelete = Column.ForeignKeyAction.CASCADE)
    public Action action;
    @Column(name = "Label", onDelete = Column.ForeignKeyAction.CASCADE)
    public Label label;



    public List<Label> labels() {
        return getMany(Label.class, "ShopAction");
    }
    public List<Action> actions() {
        return getMany(Action.class, "ShopAction");
    }
}
