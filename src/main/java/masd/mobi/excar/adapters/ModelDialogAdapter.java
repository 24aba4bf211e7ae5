/*
 * Presents a searchable single-choice list of brand models. The constructor copies the given list
 * into originalData, which keeps the full set while the filter replaces the displayed items. The
 * selection is stored as a model id rather than a position, so it survives filtering. The index
 * setters and getters translate through originalData, and getView checks a row by comparing ids
 * case-insensitively.
 */
package masd.mobi.excar.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import masd.mobi.excar.R;
import masd.mobi.excar.models.BrandModel;

public class ModelDialogAdapter extends ArrayAdapter<BrandModel> {

	private LayoutInflater mInflater;
	/**
	 * Id of the chosen model; null or empty means nothing is chosen.
	 */
	private String selectedId;
	private ArrayList<BrandModel> originalData;
	
	public ModelDialogAdapter(Context context, ArrayList<BrandModel> objects)
	{
		super(context, 0, objects);
		mInflater = LayoutInflater.from(context);
		originalData = new ArrayList<BrandModel>();
		// The copy matters because clear and addAll during filtering change the displayed list,
		// while originalData must keep every model.
		for(BrandModel item : objects)
		{
			originalData.add(item);
		}
	}
	
	/**
	 * Returns the position in originalData, not in the filtered list. The first case-insensitive
	 * match wins, and the result is -1 when no id is set or none matches.
	 */
	public Integer getSelectedIndex() {
		Integer index = -1;
		for(int i=0; i<originalData.size(); i++)
		{
			BrandModel item = originalData.get(i);
			if(!TextUtils.isEmpty(selectedId) && selectedId.equalsIgnoreCase(item.id))
			{
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * Same lookup as getSelectedIndex, but returns the model itself, or null.
	 */
	public BrandModel getSelectedBrand()
	{
		for(int i=0; i<originalData.size(); i++)
		{
			BrandModel item = originalData.get(i);
			if(!TextUtils.isEmpty(selectedId) && selectedId.equalsIgnoreCase(item.id))
			{
				return item;
			}
		}
		return null;
	}

	public void setSelectedIndex(int selectedIndex) {
		// Out-of-range values, including -1, leave the current selection unchanged, so this method
		// cannot clear it; setSelectedId with null can.
		if(selectedIndex > -1 && selectedIndex < originalData.size())
		{
			this.selectedId = originalData.get(selectedIndex).id;
		}
	}

	public void setSelectedId(String selectedId) {
		this.selectedId = selectedId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		ViewHolder vh = null;
		if (convertView == null)
		{
			rowView = mInflater.inflate(R.layout.item_dialog_model_single, parent, false);
			vh = ViewHolder.create(rowView);
			rowView.setTag(vh);
		}
		else
		{
			rowView = convertView;
			vh = (ViewHolder)rowView.getTag();
		}
		
		final BrandModel item = getItem(position);
		
		vh.lblName.setText(item.name);
		// Matching by id keeps the mark on the same model after filtering moves it to another
		// position.
		vh.checkBox.setChecked(!TextUtils.isEmpty(selectedId) && selectedId.equalsIgnoreCase(item.id));
		
		return rowView;
	}
	
	/**
	 * Returns the custom filter, so a search field can narrow the list through the standard Filter
	 * mechanism.
	 */
	@Override  
	public Filter getFilter() {
	    return myFilter;
	}

	Filter myFilter = new Filter() {
	    @Override  
	    protected FilterResults performFiltering(CharSequence constraint) {  
	    	FilterResults filterResults = new FilterResults();  
	        ArrayList<BrandModel> filterList = null;  
	        // An empty query restores the full list. Otherwise a model is kept when its name
	        // contains the query, ignoring case, so "ab" keeps both "Tab" and "Abc".
	        if (TextUtils.isEmpty(constraint)) {
	        	filterList = originalData;
	        } else {
	        	filterList = new ArrayList<BrandModel>();
	        	String token = constraint.toString();
		        for (BrandModel item : originalData) {  
		            if (item.name.toLowerCase().contains(token.toLowerCase())) {  
		            	filterList.add(item);
		            }  
		        } 
	        }
	        filterResults.values = filterList;  
	        filterResults.count = filterList.size();  
	        return filterResults;  
	    }  

		// Receives the result of performFiltering and swaps the displayed items. addAll also
		// triggers a refresh of the list.
		@Override  
	    protected void publishResults(CharSequence contraint, FilterResults results) {
	        ArrayList<BrandModel> filterList = (ArrayList<BrandModel>) results.values;
	        clear();
	        addAll(filterList);
	    }  
	};
	
	private static class ViewHolder
	{
		public final View rootView;
		public final RadioButton checkBox;
		public final TextView lblMarker;
		public final TextView lblName;

		private ViewHolder(View rootView, RadioButton checkBox, TextView lblMarker, TextView lblName)
		{
			this.rootView = rootView;
			this.checkBox = checkBox;
			this.lblMarker = lblMarker;
			this.lblName = lblName;
		}

		public static ViewHolder create(View rootView)
		{
			RadioButton checkBox = (RadioButton)rootView.findViewById(R.id.cb_control);
			TextView lblMarker = (TextView)rootView.findViewById(R.id.lbl_marker);
			TextView lblName = (TextView)rootView.findViewById(R.id.lbl_title);
			return new ViewHolder(rootView, checkBox, lblMarker, lblName);
		}
	}
}
