/*
 * Backs a multi-choice list of brand models, one row per model with a checkbox and a
 * case-insensitive name filter. Selection is stored as model id strings rather than row positions,
 * so a model stays checked while filtering changes which rows are visible. getSelectedIndex and
 * setSelectedIndex translate between those ids and positions in originalData, the unfiltered copy.
 * Each filter query rebuilds the adapter's visible list from that copy.
 */
package masd.mobi.excar.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;

import masd.mobi.excar.R;
import masd.mobi.excar.models.BrandModel;

public class ModelMultyDialogAdapter extends ArrayAdapter<BrandModel> {

	private LayoutInflater mInflater;
	private ArrayList<String> selectedIndicesList;
	/**
	 * Private copy of the constructor list. publishResults clears and refills the adapter's own
	 * list, so this copy is what every query searches and what selected indices refer to.
	 */
	private ArrayList<BrandModel> originalData;
	
	private static class ViewHolder {
		public final View rootView;
		public final CheckBox checkBox;
		public final TextView lblMarker;
		public final TextView lblName;

		private ViewHolder(View rootView, CheckBox checkBox, TextView lblMarker, TextView lblName) {
			this.rootView = rootView;
			this.checkBox = checkBox;
			this.lblMarker = lblMarker;
			this.lblName = lblName;
		}

		public static ViewHolder create(View rootView) {
			CheckBox checkBox = (CheckBox) rootView.findViewById(R.id.cb_control);
			TextView lblMarker = (TextView) rootView.findViewById(R.id.lbl_marker);
			TextView lblName = (TextView) rootView.findViewById(R.id.lbl_title);
			return new ViewHolder(rootView, checkBox, lblMarker, lblName);
		}
	}

	public ModelMultyDialogAdapter(Context context, ArrayList<BrandModel> objects) {
		super(context, 0, objects);
		mInflater = LayoutInflater.from(context);
		selectedIndicesList = new ArrayList<String>();
		originalData = new ArrayList<BrandModel>();
		// The elements are copied into a separate list so that clear() in publishResults, which
		// empties the list handed to super, leaves this one intact.
		for (BrandModel object : objects) {
			originalData.add(object);
		}
	}

	public ArrayList<String> getSelectedIndicesList() {
		return selectedIndicesList;
	}

	public void setSelectedIndicesList(ArrayList<String> selectedIndicesList) {
		this.selectedIndicesList = selectedIndicesList;
	}

	/**
	 * Returned positions refer to originalData, not the filtered rows. For example, selected ids
	 * ["7"] with originalData ids ["3","7","9"] gives [1].
	 */
	public ArrayList<Integer> getSelectedIndex(){
		ArrayList<Integer> selectedIndex = new ArrayList<Integer>();
		for(int i=0; i<originalData.size(); i++){
			BrandModel model = originalData.get(i);
			if(selectedIndicesList.contains(model.id)){
				selectedIndex.add(i);
			}
		}
		return selectedIndex;
	}
	
	/**
	 * Adds to the existing ids without clearing them first. Each index must lie within
	 * originalData, or get() throws IndexOutOfBoundsException.
	 */
	public void setSelectedIndex(ArrayList<Integer> selectedIndex){
		for(Integer index : selectedIndex){
			BrandModel model = originalData.get(index);
			selectedIndicesList.add(model.id);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		if (convertView == null) {
			View view = mInflater.inflate(R.layout.item_dialog_model, parent, false);
			vh = ViewHolder.create(view);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		BrandModel item = getItem(position);
		vh.lblName.setText(item.name);
		vh.lblMarker.setVisibility((item.hot ? View.VISIBLE : View.GONE));
		// The checked state is read from the id list on every bind, so a recycled row never keeps
		// another model's tick.
		vh.checkBox.setChecked(selectedIndicesList.contains(item.id));
		return vh.rootView;
	}
	
	@Override
	public Filter getFilter() {
		return myFilter;
	}

	Filter myFilter = new Filter() {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = new FilterResults();
			ArrayList<BrandModel> filterList;
			// A null or empty query restores every model by handing back the originalData instance
			// itself.
			if (TextUtils.isEmpty(constraint)) {
				filterList = originalData;
			} else {
				filterList = new ArrayList<BrandModel>();
				String filterString = constraint.toString();
				for (BrandModel object : originalData) {
					String filterableString = object.name;
					// Both sides are lowercased, so "civ" matches "Civic".
					if (filterableString.toLowerCase().contains(filterString.toLowerCase())) {
						filterList.add(object);
					}
				}
			}

			filterResults.values = filterList;
			filterResults.count = filterList.size();
			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence contraint, FilterResults results) {
			@SuppressWarnings("unchecked")
			ArrayList<BrandModel> filterList = (ArrayList<BrandModel>) results.values;
			clear();
			addAll(filterList);
		}
	};
}
