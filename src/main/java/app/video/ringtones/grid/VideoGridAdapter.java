/*
 * Feeds a list of RingtoneItem objects to a grid view, one cell per item, with the item's list
 * position as its id. A cell is inflated only when the grid offers no recycled view; its image and
 * text views are then cached in a ViewHolder stored as the view's tag. Every call, recycled or
 * not, rebinds that holder: the image is sized to a square of half the screen width, the text gets
 * the item's getIcon value, and Glide loads the item's getTitle value into the image.
 */
package app.video.ringtones.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bc.gn.app.video.ringtones.R;
import bc.gn.app.video.ringtones.util.RingtoneItem;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public final class VideoGridAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<RingtoneItem> videos;
    private LayoutInflater inflater;
    private int itemWidth;

    public VideoGridAdapter(Context context, ArrayList<RingtoneItem> videos) {
        this.context = context;
        this.videos = videos;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Screen width in pixels, read once at construction; getView halves it, so a 1080 px wide
        // screen gives 540 by 540 px thumbnails.
        itemWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public final int getCount() {
        return videos.size();
    }

    @Override
    public final Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so an item's id shifts whenever items before it are
        // added or removed.
        return position;
    }

    @Override
    public final View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view already carries its holder in its tag, so lookups by id happen only once
        // per inflated cell.
        if (v == null) {
            v = inflater.inflate(R.layout.item_gridview_video, parent, false);
            holder = new ViewHolder();
            holder.thumbnail = (ImageView) v.findViewById(R.id.img_video);
            holder.nameText = (TextView) v.findViewById(R.id.tv_name);
            v.setTag(holder);
        }

        holder = (ViewHolder) v.getTag();
        // RelativeLayout params only take effect if the image's parent in the item layout is a
        // RelativeLayout.
        holder.thumbnail.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth / 2, itemWidth / 2));
        holder.nameText.setText(videos.get(position).getIcon());
        Glide.with(context)
                .load(videos.get(position).getTitle())
                .into(holder.thumbnail);
        return v;
    }

    private final class ViewHolder {
        ImageView thumbnail;
        TextView nameText;
    }
}
