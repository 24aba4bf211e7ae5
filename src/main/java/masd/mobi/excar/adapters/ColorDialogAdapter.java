/*
 * Renders a single-choice list of color attribute values, each row showing a name, an optional
 * color swatch and a radio button. Callers store the chosen position with setSelectedIndex.
 * getView then checks only the row whose position equals it, so a redraw after a change moves the
 * mark. Rows are recycled through a ViewHolder kept in the view tag, which saves repeating the
 * child view lookups.
 */
package masd.mobi.excar.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import masd.mobi.excar.R;
import masd.mobi.excar.models.AttributeValue;

public class ColorDialogAdapter extends ArrayAdapter<AttributeValue> {

	private LayoutInflater mInflater;
	/**
	 * Position in the adapter's list of the chosen value, or null when nothing is chosen.
	 */
	private Integer selectedIndex;
	
	public ColorDialogAdapter(Context context, ArrayList<AttributeValue> objects)
	{
		super(context, 0, objects);
		mInflater = LayoutInflater.from(context);
	}
	
	public Integer getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(Integer selectedIndex) {
		this.selectedIndex = selectedIndex;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		ViewHolder vh = null;
		// A new row is inflated and its child views are cached in the tag once; a recycled row
		// already carries its ViewHolder.
		if (convertView == null)
		{
			rowView = mInflater.inflate(R.layout.item_dialog_color_single, parent, false);
			vh = ViewHolder.create(rowView);
			rowView.setTag(vh);
		}
		else
		{
			rowView = convertView;
			vh = (ViewHolder)rowView.getTag();
		}
		
		final AttributeValue item = getItem(position);
		
		vh.lblName.setText(item.name);
		
		// A non-empty colorHex goes to Color.parseColor, which accepts forms such as "#RRGGBB" and
		// throws IllegalArgumentException on an unrecognised string. An empty value hides the
		// swatch.
		if(!TextUtils.isEmpty(item.colorHex))
		{
			ColorDrawable cd = new ColorDrawable(Color.parseColor(item.colorHex));
			vh.imageColor.setImageDrawable(cd);
			vh.imageColor.setVisibility(View.VISIBLE);
		}
		else
		{
			// Clearing the drawable matters because a recycled row may still show the previous
			// item's color.
			vh.imageColor.setImageResource(0);
			vh.imageColor.setVisibility(View.GONE);
		}
		// The null check must come first, because comparing a null Integer with an int unboxes it
		// and throws NullPointerException. Every row is set explicitly, since recycled rows keep
		// their old checked state.
		vh.checkBox.setChecked(selectedIndex != null && selectedIndex == position);
		
		return rowView;
	}
	
	private static class ViewHolder
	{
		public final View rootView;
		public final RadioButton checkBox;
		public final ImageView imageColor;
		public final TextView lblName;

		private ViewHolder(View rootView, RadioButton checkBox, ImageView imageColor, TextView lblName)
		{
			this.rootView = rootView;
			this.checkBox = checkBox;
			this.imageColor = imageColor;
			this.lblName = lblName;
		}

		public static ViewHolder create(View rootView)
		{
			RadioButton checkBox = (RadioButton)rootView.findViewById(R.id.cb_control);
			ImageView imageColor = (ImageView)rootView.findViewById(R.id.image_color);
			TextView lblName = (TextView)rootView.findViewById(R.id.lbl_title);
			return new ViewHolder(rootView, checkBox, imageColor, lblName);
		}
	}
}
