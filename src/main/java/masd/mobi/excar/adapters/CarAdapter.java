/*
 * Backs a car result list whose first row is a header and whose other rows are car cards. getView
 * chooses by position: position 0 shows a result count, and every other position binds the Car at
 * that index. getViewTypeCount is not overridden, so a recycled view may carry either holder. Each
 * branch therefore checks the tag's class and inflates its own layout on a mismatch. setTotal
 * supplies the count for the header; left at 0, the header counts the rows after it.
 */
package masd.mobi.excar.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import masd.mobi.excar.R;
import masd.mobi.excar.models.Car;
import masd.mobi.excar.utils.Utils;

public class CarAdapter extends ArrayAdapter<Car> {
    private LayoutInflater mInflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Count passed to the header text. 0 means getCount()-1 is used instead.
     */
    private int total;
    private Context context;

    /**
     * The adapter starts empty. The resource id goes to ArrayAdapter, but getView always inflates
     * its own two layouts.
     */
    public CarAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
        mInflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        // The launcher icon shows while loading, on failure and for an empty URI. Each load first
        // clears a recycled row's old bitmap, and images are cached in memory and on disk as
        // RGB_565.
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
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Position 0 is always the header. The list's entry at index 0 is never bound, so car
        // cards start at index 1.
        if (position != 0) {
            ViewHolder vh;

            // A recycled view whose tag is a HeaderHolder is not reused for a car card; a fresh
            // car layout is inflated instead.
            if (convertView == null || convertView.getTag().getClass() != ViewHolder.class) {
                View view = mInflater.inflate(R.layout.item_car, parent, false);
                vh = ViewHolder.create(view);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            Car item = getItem(position);

            vh.lblName.setText(item.name);
            // Price text is Utils.priceWithDecimal's result, then a space and the VND string
            // resource.
            vh.lblPrice.setText(Utils.priceWithDecimal(item.price) + " " + context.getString(R.string.VND));
            // Fuel and gear labels are hidden when absent and made visible again when present, so
            // a recycled row never shows the previous car's value.
            if (item.fuel != null) {
                vh.lblFuel.setText(item.fuel.name);
                vh.lblFuel.setVisibility(View.VISIBLE);
            } else {
                vh.lblFuel.setVisibility(View.GONE);
            }

            if (item.gear != null) {
                vh.lblGear.setText(item.gear.name);
                vh.lblGear.setVisibility(View.VISIBLE);
            } else {
                vh.lblGear.setVisibility(View.GONE);
            }

            vh.lblDistance.setText(item.kilometer + " " + context.getString(R.string.km));

            // A missing status blanks the text rather than hiding the label.
            if (item.status != null) {
                vh.lblStatus.setText(item.status.name);
            } else {
                vh.lblStatus.setText("");
            }

            // These lines read images, fairRegister, like, accreditation and favourite without
            // null checks, so every Car bound here needs them set.
            vh.lblNumberImages.setText(String.valueOf(item.images.number));
            vh.lblRegister.setText(String.valueOf(item.fairRegister.count));
            vh.lblLike.setText(String.valueOf(item.like.count));
            // Only accreditation type 2 gets the accredited label. Any other value, such as 0 or
            // 1, gets accreditation_none.
            vh.lblAccreditation.setText((item.accreditation.type != 2) ? R.string.accreditation_none : R.string.accreditated);

            // Left icon follows favourite.mine and right icon follows fairRegister.mine: any value
            // above 0 shows the icon, and 0 or less hides it. A null or empty video hides the
            // video icon.
            vh.iconLeft.setVisibility((item.favourite.mine>0)?View.VISIBLE:View.GONE);
            vh.iconRight.setVisibility((item.fairRegister.mine>0)?View.VISIBLE:View.GONE);
            vh.iconVideo.setVisibility((TextUtils.isEmpty(item.video))?View.GONE:View.VISIBLE);

            // The thumbnail load runs for every card, with the placeholder and reset rules from
            // options.
            imageLoader.displayImage("https://cdn.example:4433/public/img/" + item.images.thumb, vh.image, options);
            return vh.rootView;
        } else {
            HeaderHolder hh;
            if (convertView == null || convertView.getTag().getClass() != HeaderHolder.class) {
                View view = mInflater.inflate(R.layout.item_header_gridview, parent, false);
                hh = HeaderHolder.create(view);
                view.setTag(hh);
            } else {
                hh = (HeaderHolder) convertView.getTag();
            }

            // Example: with total 0 and 21 rows including the header, format_result gets 20. After
            // setTotal(150) it gets 150, however many rows are loaded.
            hh.lblLabel.setText(String.format(context.getString(R.string.format_result),(total==0)?getCount()-1:total));
            return hh.rootView;
        }


    }

    private static class HeaderHolder {
        public final View rootView;
        public final TextView lblLabel;

        private HeaderHolder(View rootView, TextView lblLabel) {
            this.rootView = rootView;
            this.lblLabel = lblLabel;
        }

        public static HeaderHolder create(View rootView) {
            TextView lblLabel = (TextView) rootView.findViewById(R.id.lbl_header);
            return new HeaderHolder(rootView, lblLabel);
        }
    }

    /**
     * Child views of a car card, looked up once per inflated row and reused for every car bound to
     * it.
     */
    private static class ViewHolder {
        public final View rootView;
        public final ImageView image;
        public final TextView lblLabel;
        public final TextView lblNumberImages;
        public final TextView lblName;
        public final TextView lblPrice;
        public final ImageView iconLike;
        public final TextView lblRegister;
        public final TextView lblLike;
        public final TextView lblStatus;
        public final TextView lblDistance;
        public final TextView lblFuel;
        public final TextView lblGear;
        public final TextView lblAccreditation;
        public final ImageView iconLeft;
        public final ImageView iconRight;
        public final ImageView iconVideo;

        /**
         * The parameters take lblLike before lblRegister, unlike the field order; create passes
         * its arguments in that same order, so the two labels are not swapped.
         */
        private ViewHolder(View rootView, ImageView image, TextView lblLabel, TextView lblNumberImages, TextView lblName, TextView lblPrice, ImageView iconLike,
                           TextView lblLike, TextView lblRegister,
                           TextView lblStatus, TextView lblDistance, TextView lblFuel, TextView lblGear, TextView lblAccreditation, ImageView iconLeft, ImageView iconRight, ImageView iconVideo) {
            this.rootView = rootView;
            this.image = image;
            this.lblLabel = lblLabel;
            this.lblNumberImages = lblNumberImages;
            this.lblName = lblName;
            this.lblPrice = lblPrice;
            this.iconLike = iconLike;
            this.lblRegister = lblRegister;
            this.lblLike = lblLike;
            this.lblStatus = lblStatus;
            this.lblDistance = lblDistance;
            this.lblFuel = lblFuel;
            this.lblGear = lblGear;
            this.lblAccreditation = lblAccreditation;
            this.iconLeft = iconLeft;
            this.iconRight = iconRight;
            this.iconVideo = iconVideo;
        }

        public static ViewHolder create(View rootView) {
            ImageView image = (ImageView) rootView.findViewById(R.id.image);
            TextView lblLabel = (TextView) rootView.findViewById(R.id.lbl_label);
            TextView lblNumberImages = (TextView) rootView.findViewById(R.id.lbl_number_images);
            TextView lblName = (TextView) rootView.findViewById(R.id.lbl_name);
            TextView lblPrice = (TextView) rootView.findViewById(R.id.lbl_price);
            ImageView iconLike = (ImageView) rootView.findViewById(R.id.icon_like);
            TextView lblRegister = (TextView) rootView.findViewById(R.id.lbl_register);
            TextView lblLike = (TextView) rootView.findViewById(R.id.lbl_like);
            TextView lblStatus = (TextView) rootView.findViewById(R.id.lbl_status);
            TextView lblDistance = (TextView) rootView.findViewById(R.id.lbl_distance);
            TextView lblFuel = (TextView) rootView.findViewById(R.id.lbl_fuel);
            TextView lblGear = (TextView) rootView.findViewById(R.id.lbl_gear);
            TextView lblAccreditation = (TextView) rootView.findViewById(R.id.lbl_accreditation);
            ImageView iconLeft = (ImageView) rootView.findViewById(R.id.icon_left);
            ImageView iconRight = (ImageView) rootView.findViewById(R.id.icon_right);
            ImageView iconVideo = (ImageView) rootView.findViewById(R.id.icon_video);

            return new ViewHolder(rootView, image, lblLabel, lblNumberImages, lblName, lblPrice, iconLike, lblLike, lblRegister, lblStatus, lblDistance, lblFuel, lblGear, lblAccreditation, iconLeft, iconRight, iconVideo);
        }
    }
}
