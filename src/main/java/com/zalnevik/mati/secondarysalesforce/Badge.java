/*
 * ActiveAndroid model for the Badges table with three queries: all badges in display order, a name
 * search, and the completed ones sorted by points.
 */
package com.zalnevik.mati.secondarysalesforce;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table( name = "Badges" )
public class Badge extends Model {

    /**
     * Saving a badge whose remote_id already exists replaces the stored row, so re-synced badges
     * do not duplicate.
     */
    @Column(name = "remote_id", onUniqueConflict = Column.ConflictAction.REPLACE, unique=true)
    public long remoteId;

    @Column(name = "Badgetype")
    public long   badgetype;

    @Column(name = "Codename")
    public String codename;

    @Column(name = "Date")
    public String date;

    @Column(name = "Name")
    public String name;

    @Column(name = "Description")
    public String description;

    @Column(name = "Beforedesc")
    public String beforedesc;

    @Column(name = "Additional")
    public String additional;

    @Column(name = "Photo")
    public String photo;

    @Column(name = "Completed")
    public long     completed;

    @Column(name = "Viewed")
    public long    viewed;

    @Column(name = "Points")
    public long     points;

    @Column(name = "Landing")
    public String   landing;

    @Column(name = "Ordernumber")
    public long   ordernumber;

    @Column(name = "BadgeLevel")
    public long    badgelevel;



    public Badge() {
        super();
    }

    public static List<Badge> getAll(){
        return new Select().from(Badge.class).orderBy("Ordernumber ASC").execute();
    }

    public static List<Badge> search( String name ){
        // The term is wrapped in % wildcards, so "gold" matches any name containing it; it is
        // bound as a query argument, not spliced into the SQL.
        return new Select().from(Badge.class).where("Name LIKE ?", "%" + name + "%").orderBy("Name ASC").execute();
    }

    public static List<Badge> getAllCompleted(){
        // Matches only rows where Completed is exactly 1, so any other value is left out.
        return new Select().from(Badge.class).where("Completed = ?", 1).orderBy("Points ASC").execute();
    }

}
