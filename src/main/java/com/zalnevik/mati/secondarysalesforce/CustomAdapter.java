/*
 * Binds a list of badge items to list rows, using the view-holder pattern so each row's four child
 * views are looked up only once, when the row is inflated. getView fills a row's id, text, points
 * and image from the item at the given position. It then switches the row between a faded
 * grayscale look for uncompleted badges and a normal look for the rest. Rows are recycled, so both
 * branches must set every property either one changes.
 */
package com.zalnevik.mati.secondarysalesforce;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class CustomAdapter extends BaseAdapter {
    /**
     * Stored by plain assignment, so this is the caller's own list; getCount and getView read it
     * on every call.
     */
    private List<BadgeItemObject> listStorage;
    private LayoutInflater layoutinflater;
    private Context context;

    public CustomAdapter(Context context, List<BadgeItemObject> customizedListView) {
        this.context=context;
        layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listStorage = customizedListView;
    }

    @Override
    public int getCount() {
        return listStorage.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder listViewHolder;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // holder is kept as the view tag. Otherwise the holder from that earlier inflation is read
        // back from the tag.
        if (convertView == null) {
            listViewHolder = new ViewHolder();
            // attachToRoot is false because the list view adds the returned row itself.
            convertView = layoutinflater.inflate(R.layout.badge_list_item, parent, false);
            listViewHolder.idInListView = (TextView)convertView.findViewById(R.id.badge_id);
            listViewHolder.textInListView = (TextView)convertView.findViewById(R.id.badge_info);
            listViewHolder.pointsInListView = (TextView)convertView.findViewById(R.id.badge_points);
            listViewHolder.imageInListView = (ImageView)convertView.findViewById(R.id.badge_imageview);
            convertView.setTag(listViewHolder);
        } else {
            listViewHolder = (ViewHolder)convertView.getTag();
        }
        listViewHolder.textInListView.setText(listStorage.get(position).getContent());
        Typeface typeFace=Typeface.createFromAsset(context.getAssets(),"fonts/OpenSans-ExtraBold.ttf");
        listViewHolder.textInListView.setTypeface(typeFace);
        listViewHolder.idInListView.setText(""+listStorage.get(position).getRemoteid());

        listViewHolder.pointsInListView.setText(""+listStorage.get(position).getPoints()+" "+context.getString(R.string.points));

        // Finds a drawable by name at runtime: the item's image resource name followed by "_min".
        // getIdentifier returns 0 when no drawable has that name.
        int imageId = context.getResources().getIdentifier(listStorage.get(position).getImageResource() + "_min", "drawable", context.getPackageName());
        listViewHolder.imageInListView.setImageResource(imageId);


        // badges not yet completed are shown grayed out and faded
        if(listStorage.get(position).getCompleted()<1L)
        {
            // Saturation 0 makes the icon grayscale. Image alpha 32 on the 0 to 255 scale leaves
            // it about 12.5% opaque, while the two texts use view alpha 0.3 on the 0 to 1 scale.
            ColorMatrix m = new ColorMatrix();
            m.setSaturation(0);
            ColorMatrixColorFilter f = new ColorMatrixColorFilter(m);

            listViewHolder.imageInListView.setColorFilter(f);
            listViewHolder.imageInListView.setAlpha(32);

            listViewHolder.textInListView.setAlpha(0.3f);
            listViewHolder.pointsInListView.setAlpha(0.3f);
        }
        else
        {
            // a recycled row may still carry the gray look of an uncompleted badge
            listViewHolder.imageInListView.clearColorFilter();
            listViewHolder.imageInListView.setAlpha(255);

            listViewHolder.textInListView.setAlpha(1f);
            listViewHolder.pointsInListView.setAlpha(1f);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView idInListView;
        TextView textInListView;
        TextView pointsInListView;
        ImageView imageInListView;
    }

}
