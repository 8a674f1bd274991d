package com.zalnevik.mati.secondarysalesforce;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * Locally stored message from the server, keyed by remote_id. Answer refers to it.
 */
@Table(name = "Messages")
public class Message extends Model {

    @Column(name = "remote_id", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    public long remoteId;

    @Column(name = "Date")
    public String date;

    @Column(name = "Name")
    public String name;

    @Column(name = "Description")
    public String description;

    /**
     * Newest first; the dates are stored as yyyy-MM-dd'T'HH:mm:ssZ, which sorts as text.
     */
    public static List<Message> getAll() {
        return new Select().from(Message.class).orderBy("Date DESC").execute();
    }
}
