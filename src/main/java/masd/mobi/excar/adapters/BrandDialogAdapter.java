/*
 * Backs a single-choice brand picker list. Each row shows a brand name, its logo from the shared
 * ImageLoader instance, and a radio button that is on only for the row whose position equals the
 * selected index. The filter keeps brands whose name contains the typed text, ignoring case, and
 * always searches a full copy taken in the constructor. publishResults then swaps the result into
 * the adapter. setSelectedIndexList does not redraw rows; the new value shows on the next getView
 * call.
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
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

import masd.mobi.excar.R;
import masd.mobi.excar.models.Brand;

public class BrandDialogAdapter extends ArrayAdapter<Brand> {
    private LayoutInflater mInflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Full brand list copied at construction. publishResults empties and refills the adapter's own
     * list on every filter result, so this copy is what each new filter searches.
     */
    private ArrayList<Brand>  originalData;
    /**
     * Position of the checked row in the list as currently shown, or null for none. It is a
     * position, not a brand id, so after filtering it refers to whichever brand now sits at that
     * row.
     */
    private Integer selectedIndexList;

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
                // Both sides are lowercased before the substring test, so the token "yo" matches a
                // brand named "Toyota".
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
            // clear() then addAll() replaces the shown rows. For an empty constraint the values
            // are originalData itself, which is a different list from the adapter's, so clearing
            // first does not empty it.
            BrandDialogAdapter.this.clear();
            BrandDialogAdapter.this.addAll(filterList);
        }
    };

    public BrandDialogAdapter(Context context, ArrayList<Brand> objects) {
        super(context, 0, objects);
        mInflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        // The launcher icon shows while loading, on failure and for an empty URI.
        // resetViewBeforeLoading clears a recycled row's old image before the new load, RGB_565
        // uses two bytes per pixel, and a 0 ms fade shows the bitmap at once.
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

        originalData = new ArrayList<>();
        for (Brand brand:objects) {
            originalData.add(brand);
        }
    }

    public Integer getSelectedIndexList() {
        return selectedIndexList;
    }

    public void setSelectedIndexList(Integer selectedIndexList) {
        this.selectedIndexList = selectedIndexList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;

        // A row is inflated only when there is no view to recycle. The holder is kept as the
        // view's tag, so recycled rows skip the findViewById lookups.
        if (convertView == null) {
            View view = mInflater.inflate(R.layout.item_dialog_brand_single, parent, false);
            vh = ViewHolder.create(view);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        Brand item = getItem(position);

        vh.lblName.setText(item.name);

        // A brand without a logo makes no load request: a load the recycled row started is
        // cancelled and its image cleared, and the row gets a transparent background.
        if(!TextUtils.isEmpty(item.logo)){
            imageLoader.displayImage("https://cdn.example:4433/public/img/" +item.logo,vh.imageLogo, options);
        }else{
            imageLoader.cancelDisplayTask(vh.imageLogo);
            vh.imageLogo.setImageDrawable(null);
            vh.imageLogo.setBackgroundColor(Color.TRANSPARENT);
        }


        // The Integer unboxes for the comparison, and null leaves every row unchecked. Example:
        // with selectedIndexList 3, only the fourth visible row is checked.
        vh.checkBox.setChecked((selectedIndexList != null && selectedIndexList==position));

        return vh.rootView;

    }

    @Override
    public Filter getFilter() {
        return myFilter;
    }


    private static class ViewHolder {
        public final View rootView;
        public final RadioButton checkBox;
        public final ImageView imageLogo;
        public final TextView lblName;

        private ViewHolder(View rootView, RadioButton checkBox, ImageView imageLogo, TextView lblName) {
            this.rootView = rootView;
            this.checkBox = checkBox;
            this.imageLogo = imageLogo;
            this.lblName = lblName;
        }

        public static ViewHolder create(View rootView) {
            RadioButton checkBox = (RadioButton) rootView.findViewById(R.id.cb_control);
            ImageView imageLogo = (ImageView) rootView.findViewById(R.id.image_logo);
            TextView lblName = (TextView) rootView.findViewById(R.id.lbl_name);

            return new ViewHolder(rootView,checkBox, imageLogo, lblName);
        }
    }
}
