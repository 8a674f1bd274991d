/*
 * ActiveAndroid model for the BadgeCategories table, with queries that list all categories by name
 * and search names by substring.
 */
package com.zalnevik.mati.secondarysalesforce;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table( name = "BadgeCategories" )
public class BadgeCategory extends Model {

    /**
     * remote_id is unique with REPLACE, so saving a category with a known remote id overwrites
     * that row rather than adding another.
     */
    @Column(name = "remote_id", onUniqueConflict = Column.ConflictAction.REPLACE, unique=true)
    public long remoteId;

    @Column(name = "Badgetype")
    public long badgetype;

    @Column(name = "Date")
    public String date;

    @Column(name = "Name")
    public String name;

    @Column(name = "Photo")
    public String photo;

    @Column(name = "Description")
    public String description;

    @Column(name = "Additional")
    public String additional;

    @Column(name = "Points")
    public long points;

    @Column(name = "Landing")
    public String landing;

    @Column(name = "Hint")
    public String hint;

    @Column(name = "Ordernumber")
    public long ordernumber;

    @Column(name = "BadgeLevel")
    public long badgelevel;

    @Column(name = "Active")
    public long active;

    @Column(name = "Deleted")
    public long deleted;

    public BadgeCategory() {
        super();
    }
    public static List<BadgeCategory> getAll(){
        // Sorted by name, unlike Badge.getAll which sorts by Ordernumber.
        return new Select().from(BadgeCategory.class).orderBy("Name ASC").execute();
    }

    public static List<BadgeCategory> search( String name ){
        // The name is wrapped in % wildcards and bound as a query argument, so "cat" matches any
        // category name containing it.
        return new Select().from(BadgeCategory.class).where("Name LIKE ?", "%" + name + "%").orderBy("Name ASC").execute();
    }

    public static List<BadgeCategory> getAllCompleted(){
        return new Select().from(BadgeCategory.class).where("Completed", 1).orderBy("Name ASC").execute();
    }

}
