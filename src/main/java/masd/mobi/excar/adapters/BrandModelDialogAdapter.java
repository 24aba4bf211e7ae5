/*
 * Backs a multi-choice list of a brand's models. Each row shows the model name, a marker shown
 * only for models flagged hot, and a check box ticked when the row's position appears in the
 * selected-positions list. That list starts empty and can be read or replaced through the
 * accessors. getView consults it for every row, so a replacement shows on the next redraw.
 */
package masd.mobi.excar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import masd.mobi.excar.R;
import masd.mobi.excar.models.BrandModel;

public class BrandModelDialogAdapter extends ArrayAdapter<BrandModel> {
    private LayoutInflater mInflater;
    /**
     * Positions of ticked rows, not model ids. It must not be null, since getView calls contains
     * on it for each row; a duplicate entry has no extra effect.
     */
    private ArrayList<Integer>  selectedIndicesList;

    public BrandModelDialogAdapter(Context context, ArrayList<BrandModel> objects) {
        super(context, 0, objects);
        mInflater = LayoutInflater.from(context);
        selectedIndicesList = new ArrayList<>();
    }

    public ArrayList<Integer> getSelectedIndicesList() {
        return selectedIndicesList;
    }

    /**
     * Keeps the given list by reference, so later changes the caller makes to it show on the next
     * redraw.
     */
    public void setSelectedIndicesList(ArrayList<Integer> selectedIndicesList) {
        this.selectedIndicesList = selectedIndicesList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;

        if (convertView == null) {
            View view = mInflater.inflate(R.layout.item_dialog_model, parent, false);
            vh = ViewHolder.create(view);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        BrandModel item = getItem(position);

        vh.lblName.setText(item.name);
        vh.lblMarker.setVisibility((item.hot)? View.VISIBLE :View.GONE);
        // contains boxes the position and compares by equals, so position 2 matches a stored 2 and
        // any other entry leaves the box unticked.
        vh.checkBox.setChecked(selectedIndicesList.contains(position));

        return vh.rootView;

    }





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
}
