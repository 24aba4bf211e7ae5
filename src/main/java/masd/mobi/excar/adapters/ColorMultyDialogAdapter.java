/*
 * Renders a multiple-choice list of color attribute values, each row with a name, an optional
 * swatch and a check box. The adapter holds the selection as a list of positions, and a row is
 * checked when its position is in that list. Callers change the list and then refresh the view.
 * Rows reuse their child views through a ViewHolder kept in the view tag.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import masd.mobi.excar.R;
import masd.mobi.excar.models.AttributeValue;

public class ColorMultyDialogAdapter extends ArrayAdapter<AttributeValue> {

	private LayoutInflater mInflater;
	/**
	 * Positions of checked rows. The list starts empty and must not be null, because getView calls
	 * contains on it for every row.
	 */
	private ArrayList<Integer> selectedIndicesList;
	
	public ColorMultyDialogAdapter(Context context, ArrayList<AttributeValue> objects)
	{
		super(context, 0, objects);
		mInflater = LayoutInflater.from(context);
		selectedIndicesList = new ArrayList<Integer>();
	}
	
	/**
	 * Returns the live list rather than a copy, so adding or removing positions changes what the
	 * next redraw checks.
	 */
	public ArrayList<Integer> getSelectedIndicesList() {
		return selectedIndicesList;
	}

	public void setSelectedIndicesList(ArrayList<Integer> selectedIndicesList) {
		this.selectedIndicesList = selectedIndicesList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		ViewHolder vh = null;
		if (convertView == null)
		{
			rowView = mInflater.inflate(R.layout.item_dialog_color, parent, false);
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
		
		// An empty hex value hides the swatch. A non-empty one goes to Color.parseColor, which
		// throws IllegalArgumentException on an unrecognised color string.
		if(!TextUtils.isEmpty(item.colorHex))
		{
			ColorDrawable cd = new ColorDrawable(Color.parseColor(item.colorHex));
			vh.imageColor.setImageDrawable(cd);
			vh.imageColor.setVisibility(View.VISIBLE);
		}
		else
		{
			// Clearing the image keeps a recycled row from showing the previous item's color.
			vh.imageColor.setImageResource(0);
			vh.imageColor.setVisibility(View.GONE);
		}
		
		// position is boxed to Integer and matched with equals, so a list holding 2 checks only
		// the third row. Each row is set either way, because recycled rows keep their old state.
		vh.checkBox.setChecked(selectedIndicesList.contains(position));
		
		return rowView;
	}
	
	private static class ViewHolder
	{
		public final View rootView;
		public final CheckBox checkBox;
		public final ImageView imageColor;
		public final TextView lblName;

		private ViewHolder(View rootView, CheckBox checkBox, ImageView imageColor, TextView lblName)
		{
			this.rootView = rootView;
			this.checkBox = checkBox;
			this.imageColor = imageColor;
			this.lblName = lblName;
		}

		public static ViewHolder create(View rootView)
		{
			CheckBox checkBox = (CheckBox)rootView.findViewById(R.id.cb_control);
			ImageView imageColor = (ImageView)rootView.findViewById(R.id.image_color);
			TextView lblName = (TextView)rootView.findViewById(R.id.lbl_title);
			return new ViewHolder(rootView, checkBox, imageColor, lblName);
		}
	}
}
