/*
 * ActiveAndroid model for the Answers table, one row per answer linked to a Message, with getAll
 * returning every row newest first.
 */
package com.zalnevik.mati.secondarysalesforce;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table( name = "Answers" )
public class Answer extends Model {

    /**
     * Unique with REPLACE: saving a second row with the same remote_id replaces the old row
     * instead of failing.
     */
    @Column(name = "remote_id", onUniqueConflict = Column.ConflictAction.REPLACE, unique=true)
    public long remoteId;

    @Column(name = "Date")
    public String    date;

    @Column(name = "Message", onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    public Message message;

    @Column(name = "Name")
    public String   name;

    @Column(name = "Description")
    public String   description;

    @Column(name = "Author")
    public String   author;

    @Column(name = "AuthorId")
    public long     authorId;

    @Column(name = "Read")
    public Boolean read;

    @Column(name = "Photo")
    public String   photo;


    public Answer() {
        super();
    }

    public static List<Answer> getAll(){
        // Date is a text column, so this orders by string; it is chronological only if dates are
        // stored in a sortable form.
        return new Select().from(Answer.class).orderBy("Date DESC").execute();
    }
}
