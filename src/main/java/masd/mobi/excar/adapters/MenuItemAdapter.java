/*
 * Builds rows for a menu list in which each MenuItem appears either as a top-level entry with an
 * icon and title or as a child entry with only a title. An item whose resource equals
 * R.drawable.arrow counts as a child entry. Rows are recycled, but their child views are looked up
 * again on every call.
 */
package masd.mobi.excar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import masd.mobi.excar.R;
import masd.mobi.excar.models.MenuItem;

public class MenuItemAdapter extends ArrayAdapter<MenuItem> {

	public MenuItemAdapter(Context context, int resource) {
		super(context, resource);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A layout is inflated only when there is no recycled row to reuse.
		if(convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_action, parent, false);
		}
		
		final MenuItem menuItem = getItem(position);
		ImageView imageView = (ImageView)convertView.findViewById(R.id.image);
		TextView lblTitle = (TextView)convertView.findViewById(R.id.lbl_title);
		TextView lblChildTitle = (TextView)convertView.findViewById(R.id.lbl_title_child);
		LinearLayout layoutGroup = (LinearLayout)convertView.findViewById(R.id.layout_group);
		LinearLayout layoutChild = (LinearLayout)convertView.findViewById(R.id.layout_child);
		// Each branch sets the visibility of both layouts, so a recycled row never shows both. The
		// icon is applied as a background, not as the image source.
		if(menuItem.resource != R.drawable.arrow)
		{
			layoutGroup.setVisibility(View.VISIBLE);
			layoutChild.setVisibility(View.GONE);
			imageView.setBackgroundResource(menuItem.resource);
			lblTitle.setText(menuItem.title);
		}
		else
		{
			layoutGroup.setVisibility(View.GONE);
			layoutChild.setVisibility(View.VISIBLE);
			lblChildTitle.setText(menuItem.title);
		}
		return convertView;
	}

}
