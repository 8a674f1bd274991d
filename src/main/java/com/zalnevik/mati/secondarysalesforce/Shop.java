/*
 * Local table of shops with their address, tax number and coordinates, plus the sines and cosines
 * of latitude and longitude stored as columns so distance can be worked out inside SQL.
 * getDistance and getNear both use the spherical law of cosines with an Earth radius of 6371 km.
 * getDistance computes it in Java for one shop, while getNear puts the same expression into a raw
 * query that filters and sorts all shops. Actions are linked through the ShopsActions join table.
 */
package com.zalnevik.mati.secondarysalesforce;

import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.util.SQLiteUtils;

import java.util.List;

@Table(name = "Shops")
public class Shop extends Model {

    @Column(name = "remote_id", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    public long remoteId;

    @Column(name = "Name")
    public String name;

    @Column(name = "Street")
    public String street;

    @Column(name = "Street_nr")
    public String street_nr;

    @Column(name = "City")
    public String city;

    @Column(name = "Postal")
    public String postal;

    @Column(name = "Nip")
    public String nip;

    @Column(name = "Description")
    public String description;

    @Column(name = "Lat")
    public Double lat;

    @Column(name = "Lng")
    public Double lng;

    @Column(name = "CosLat")
    public Double coslat;

    @Column(name = "CosLng")
    public Double coslng;

    @Column(name = "SinLat")
    public Double sinlat;

    @Column(name = "SinLng")
    public Double sinlng;

    public static List<Shop> getAll() {
        return new Select().from(Shop.class).orderBy("Name ASC").execute();
    }

    public static List<Shop> search(String query) {
        // The query is bound five times as %query%, so it matches anywhere in the name, city, tax
        // number, street or postal code; a % or _ in the input acts as a wildcard.
        return new Select().from(Shop.class).where("Name LIKE ? OR City LIKE ? OR Nip LIKE ? OR Street LIKE ? OR Postal LIKE ?", "%"+query+"%", "%"+query+"%", "%"+query+"%", "%"+query+"%", "%"+query+"%").orderBy("Name ASC").execute();
    }

    public List<Action> getActions() {
        // Joins through ShopsActions and returns the actions linked to this shop's row id.
        return new Select().from(Action.class).innerJoin(ShopAction.class).on("Actions.id = ShopsActions.Action").where("ShopsActions.Shop = ?", getId()).execute();
    }

    /**
     * Turns the input degrees into radians, then computes sin a·sin b + cos a·cos b·cos(lng
     * difference), with cos(x−y) expanded as cos x cos y + sin x sin y. The stored columns must
     * hold the shop's own values in radians. acos gives the central angle, and multiplying by 6371
     * gives kilometres.
     */
    public Double getDistance(double lat1, double lon1) {
        lat1 = lat1 * Math.PI;
        lat1 = lat1 / 180;
        Double coslat1 = Math.cos(lat1);
        Double sinlat1 = Math.sin(lat1);
        lon1 = lon1 * Math.PI;
        lon1 = lon1 / 180;
        Double coslon1 = Math.cos(lon1);
        Double sinlon1 = Math.sin(lon1);
        Double l1 = sinlat1 * this.sinlat;
        Double l2 = coslat1 * this.coslat * (this.coslng * coslon1 + this.sinlng * sinlon1);
        return Math.acos(l1 + l2) * 6371;
    }

    public String getDistanceString(double lat1, Double lon1) {

        Double distance = this.getDistance(lat1, lon1);
        // For example, 0.4567 km gives "457 m", 12.345 km gives "12.35 km" and anything above 200
        // km gives "-"; String.format uses the default locale, so the decimal separator follows
        // the device.
        if(distance > 200) {
            return "-";
        }
        if(distance < 1) {
            return String.format("%.0f", distance * 1000) + " m";
        }else{
            return String.format("%.2f", distance) + " km";
        }
    }

    public String getAddress() {
        return(this.street+" "+this.street_nr+", "+this.postal+" "+this.city);
    }
    public String getGoogleMapImage() {
        String google = "https://maps.googleapis.com/maps/api/staticmap?center="+this.lat+","+this.lng+"&zoom=17&size=500x240&markers=color:blue%7Clabel:S%7C"+this.lat+","+this.lng+"&key=YOUR_GOOGLE_MAPS_API_KEY";
        return(google);
    }

    public static List<Shop> getNear(double lat1, double long1, Double distance) {
        lat1 = lat1 * Math.PI;
        lat1 = lat1 /180;
        long1 = long1 * Math.PI;
        long1 = long1 /180;
        Double sinlat = Math.sin(lat1);
        Double coslat = Math.cos(lat1);
        Double coslng = Math.cos(long1);
        Double sinlng = Math.sin(long1);
        // Within distance d, the cosine of the central angle is above cos(d/6371), so the WHERE
        // keeps shops inside the radius and DESC puts the nearest first.
        Double z1 = Math.cos(distance / 6371);
        Log.i("SQL", sinlat.toString());
        Log.i("SQL", coslat.toString());
        Log.i("SQL", coslng.toString());
        Log.i("SQL", sinlng.toString());
        Log.i("SQL", z1.toString());
        return SQLiteUtils.rawQuery(Shop.class,
                "SELECT *,(( ? * SinLat ) + ( ? * CosLat * ( CosLng * ? + SinLng * ? ))) as Distance from Shops WHERE Distance > (? * 1) ORDER BY Distance DESC ",
                new String[]{sinlat.toString(), coslat.toString(), coslng.toString(), sinlng.toString(), z1.toString()});
    }

}
