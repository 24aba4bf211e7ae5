/*
 * Backs a multi-choice brand picker with a search filter. Each row shows the brand name, its logo,
 * a hot marker, a check box and, below the name, the name of a model chosen for that brand.
 * Selection lives in two maps keyed by brand id, one for ticked brands and one for each brand's
 * MultiSelected model entry. Because of this, ticks and model labels follow the brand when
 * filtering moves it to another row. The filter matches names by case-insensitive substring
 * against a full copy taken in the constructor. setBrandModelSelected installs both maps together.
 */
package masd.mobi.excar.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

import masd.mobi.excar.R;
import masd.mobi.excar.models.Brand;
import masd.mobi.excar.models.BrandModelSelected;
import masd.mobi.excar.models.MultiSelected;

public class BrandMultyDialogAdapter extends ArrayAdapter<Brand> {
    private LayoutInflater mInflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Ticked brands keyed by brand id. This adapter reads only the keys; the values are never
     * consulted here.
     */
    private HashMap<String, String>  selectedIndicesList;
    /**
     * Model choice per brand id. A row shows the entry's name only when its brand id is a key here
     * and that name is non-empty.
     */
    private HashMap<String, MultiSelected>  checkList;
    /**
     * Full brand list. The adapter's list is cleared and refilled on every filter result, so each
     * filter searches this copy instead.
     */
    private ArrayList<Brand>  originalData;

    Filter myFilter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            ArrayList<Brand> filterList;
            if (TextUtils.isEmpty(constraint)) {
                // No filter implemented we return all the list
                filterList = originalData;
            } else {
                filterList = new ArrayList<>();
                // We perform filtering operation
                String token = constraint.toString();
                // Lowercasing both sides makes the match case-insensitive: the token "BM" matches
                // a brand named "bmw".
                for (Brand brandDB : originalData)
                    if (brandDB.name.toLowerCase().contains(token.toLowerCase())) {

                        filterList.add(brandDB);
                    }
            }

            filterResults.values = filterList;
            filterResults.count = filterList.size();

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {

            ArrayList<Brand> filterList = (ArrayList<Brand>) results.values;
            // An empty constraint returns originalData itself. It is a separate list from the
            // adapter's, so clearing the adapter before addAll leaves it intact.
            BrandMultyDialogAdapter.this.clear();
            BrandMultyDialogAdapter.this.addAll(filterList);
        }
    };

    public BrandMultyDialogAdapter(Context context, ArrayList<Brand> objects) {
        super(context, 0, objects);
        mInflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(0))
                .cacheInMemory(true)
                .delayBeforeLoading(0)
                .build();
        selectedIndicesList = new HashMap<>();
        checkList = new HashMap<>();
        originalData = new ArrayList<>();
        for (Brand brand:objects) {
            originalData.add(brand);
        }
    }

    public HashMap<String, MultiSelected> getCheckList() {
        return checkList;
    }

    /**
     * Replaces the map by reference, so later changes the caller makes to it show on the next
     * getView call.
     */
    public void setCheckList(HashMap<String, MultiSelected> checkList) {
        this.checkList = checkList;
    }

    public HashMap<String, String> getSelectedIndicesList() {
        return selectedIndicesList;
    }

    public void setSelectedIndicesList(HashMap<String, String> selectedIndicesList) {
        this.selectedIndicesList = selectedIndicesList;
    }

    /**
     * Takes both maps from the given object by reference and replaces the current ones together. A
     * null argument throws NullPointerException.
     */
    public void setBrandModelSelected(BrandModelSelected brandModelSelected) {
        selectedIndicesList = brandModelSelected.selectedIndicesList;
        checkList = brandModelSelected.checkList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;

        if (convertView == null) {
            View view = mInflater.inflate(R.layout.item_dialog_brand, parent, false);
            vh = ViewHolder.create(view);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        Brand item = getItem(position);

        vh.lblName.setText(item.name);
        // item.id must parse as a decimal int. A brand whose id is "0" gets no logo area, and a
        // non-numeric id throws NumberFormatException here.
        vh.layoutImage.setVisibility((Integer.parseInt(item.id) == 0)?View.GONE:View.VISIBLE);

        // A brand without a logo makes no load request: a load the recycled row started is
        // cancelled and its image cleared, and the row gets a transparent background.
        if(!TextUtils.isEmpty(item.logo)){
            imageLoader.displayImage("https://cdn.example:4433/public/img/" +item.logo,vh.imageLogo, options);
        }else{
            imageLoader.cancelDisplayTask(vh.imageLogo);
            vh.imageLogo.setImageDrawable(null);
            vh.imageLogo.setBackgroundColor(Color.TRANSPARENT);
        }


        // Ticked by brand id, not by position, so a brand stays ticked after filtering moves it.
        vh.checkBox.setChecked(selectedIndicesList.containsKey(item.id));

        if(checkList.containsKey(item.id)){
            String modelName = checkList.get(item.id).getName();
            // TextUtils.isEmpty treats null and "" alike, so either hides the label; the text is
            // still assigned.
            vh.lblModel.setVisibility((!TextUtils.isEmpty(modelName))? View.VISIBLE :View.GONE);
            vh.lblModel.setText(modelName);
        }else{
            // Hidden explicitly so a recycled row does not keep the previous brand's model label.
            vh.lblModel.setVisibility(View.GONE);
        }

        vh.lblMarker.setVisibility((item.hot)? View.VISIBLE :View.GONE);
        return vh.rootView;

    }

    @Override
    public Filter getFilter() {
        return myFilter;
    }


    private static class ViewHolder {
        public final View rootView;
        public final RelativeLayout layoutImage;
        public final CheckBox checkBox;
        public final ImageView imageLogo;
        public final TextView lblMarker;
        public final TextView lblName;
        public final TextView lblModel;

        private ViewHolder(View rootView, RelativeLayout layoutImage, CheckBox checkBox, ImageView imageLogo, TextView lblMarker, TextView lblName, TextView lblModel) {
            this.rootView = rootView;
            this.layoutImage = layoutImage;
            this.checkBox = checkBox;
            this.imageLogo = imageLogo;
            this.lblMarker = lblMarker;
            this.lblName = lblName;
            this.lblModel = lblModel;
        }

        public static ViewHolder create(View rootView) {
            CheckBox checkBox = (CheckBox) rootView.findViewById(R.id.cb_control);
            RelativeLayout layoutImage = (RelativeLayout) rootView.findViewById(R.id.layout_image);
            ImageView imageLogo = (ImageView) rootView.findViewById(R.id.image_logo);
            TextView lblMarker = (TextView) rootView.findViewById(R.id.lbl_marker);
            TextView lblName = (TextView) rootView.findViewById(R.id.lbl_name);
            TextView lblModel = (TextView) rootView.findViewById(R.id.lbl_model);

            return new ViewHolder(rootView,layoutImage, checkBox, imageLogo, lblMarker, lblName, lblModel);
        }
    }
}
