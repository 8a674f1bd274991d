/*
 * Link row of the many-to-many relation between actions and labels, with cascade delete declared
 * on both references. labels and actions filter on this link's own id, so each returns at most one
 * item: the label or the action this row points to.
 */
package com.zalnevik.mati.secondarysalesforce;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "LabelsActions")
public class LabelAction extends Model {
    @Column(name = "Action", onDelete = Column.ForeignKeyAction.CASCADE)
    public Action action;
    @Column(name = "Label", onDelete = Column.ForeignKeyAction.CASCADE)
    public Label label;



    public List<Label> labels() {
        return new Select().from(Label.class).innerJoin(LabelAction.class).on("Labels.id = LabelsActions.Label").where("LabelsActions.id = ?", getId()).execute();
    }
    public List<Action> actions() {
        return new Select().from(Action.class).innerJoin(LabelAction.class).on("Actions.id = LabelsActions.Action").where("LabelsActions.id = ?", getId()).execute();
    }
}
