/*
 * Binds AdItem entries to grid cells inflated from ads_griditem, showing each item's name and its
 * icon loaded over the network. getView reuses recycled cells through a ViewHolder stored as the
 * view's tag. Icons are fetched through the shared ImageLoader held by AppController.
 */
package bc.gn.app.video.ringtones.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import bc.gn.app.video.ringtones.R;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

public final class AdsGridAdapter extends ArrayAdapter<AdItem> {

	Context context;
	private int layoutRes = R.layout.ads_griditem;
	ArrayList<AdItem> items = new ArrayList<AdItem>();

	public AdsGridAdapter(Context context, int layoutResourceId,ArrayList<AdItem> adItems) {
		super(context, R.layout.ads_griditem, adItems);
		this.context = context;
		items = adItems;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// The context must be an Activity, because its layout inflater is reached through this
			// cast.
			convertView = ((Activity) context).getLayoutInflater().inflate(layoutRes, parent, false);

			holder = new ViewHolder();

			holder.icon = (NetworkImageView) convertView.findViewById(R.id.appicon);
			holder.name = (TextView) convertView.findViewById(R.id.txt_grid_appname);
			holder.name.setSelected(true);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AdItem item = items.get(position);
		
		ImageLoader imageLoader = AppController.getInstance().getImageLoader();
		// When NetworkImageView is given a different URL, it cancels the pending load for the old
		// one, so a recycled cell does not end up showing the previous item's icon.
		holder.icon.setImageUrl(item.iconUrl, imageLoader);

		holder.name.setText(item.appName);
		return convertView;
	}

	private final class ViewHolder {

		NetworkImageView icon;
		TextView name;
	}

}
