/*
 * Fills a grid of the user's posted cars, where position 0 is a header showing a result count and
 * each later position is a car card. Getting the card's data from getItem() starts at index 1, and
 * getCount() - 1 is used as the car count, so the item list is expected to carry one extra entry
 * at the front. Thumbnails load asynchronously through the shared ImageLoader with one set of
 * display options built in the constructor.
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
import masd.mobi.excar.views.CustomFontTextView;

public class PostedCarAdapter extends ArrayAdapter<Car> {

	private Context context;
	private LayoutInflater mInflater;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * Result count shown in the header. Zero means "unknown", and the header then counts the rows
	 * instead.
	 */
	private int total;

	private static class ViewHolder {
		public final View rootView;
		public final ImageView image;
		public final ImageView iconVideo;
		public final ImageView iconLeft;
		public final ImageView iconRight;
		public final CustomFontTextView lblLabel;
		public final CustomFontTextView lblNumberImages;
		public final CustomFontTextView lblName;
		public final CustomFontTextView lblPrice;
		public final CustomFontTextView lblStatus;
		public final CustomFontTextView lblTime;

		private ViewHolder(View rootView, ImageView image, ImageView iconVideo, ImageView iconLeft, ImageView iconRight, CustomFontTextView lblLabel, CustomFontTextView lblNumberImages, CustomFontTextView lblName,
				CustomFontTextView lblPrice, CustomFontTextView lblStatus, CustomFontTextView lblTime) {
			this.rootView = rootView;
			this.image = image;
			this.iconVideo = iconVideo;
			this.iconLeft = iconLeft;
			this.iconRight = iconRight;
			this.lblLabel = lblLabel;
			this.lblNumberImages = lblNumberImages;
			this.lblName = lblName;
			this.lblPrice = lblPrice;
			this.lblStatus = lblStatus;
			this.lblTime = lblTime;
		}

		public static ViewHolder create(View rootView) {
			ImageView image = (ImageView) rootView.findViewById(R.id.image);
			ImageView iconVideo = (ImageView) rootView.findViewById(R.id.icon_video);
			ImageView iconLeft = (ImageView) rootView.findViewById(R.id.icon_left);
			ImageView iconRight = (ImageView) rootView.findViewById(R.id.icon_right);
			CustomFontTextView lblLabel = (CustomFontTextView) rootView.findViewById(R.id.lbl_label);
			CustomFontTextView lblNumberImages = (CustomFontTextView) rootView.findViewById(R.id.lbl_number_images);
			CustomFontTextView lblName = (CustomFontTextView) rootView.findViewById(R.id.lbl_name);
			CustomFontTextView lblPrice = (CustomFontTextView) rootView.findViewById(R.id.lbl_price);
			CustomFontTextView lblStatus = (CustomFontTextView) rootView.findViewById(R.id.lbl_status);
			CustomFontTextView lblTime = (CustomFontTextView) rootView.findViewById(R.id.lbl_time);
			return new ViewHolder(rootView, image, iconVideo, iconLeft, iconRight, lblLabel, lblNumberImages, lblName, lblPrice, lblStatus, lblTime);
		}
	}

	/**
	 * Holds the header row's single label so recycled header views skip the findViewById lookup.
	 */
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

	public PostedCarAdapter(Context context) {
		super(context, 0);
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.imageLoader = ImageLoader.getInstance();
		// The launcher icon stands in while an image loads, when it fails, and when the URI is
		// empty. resetViewBeforeLoading clears a recycled cell so it never flashes the previous
		// car's photo. RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha.
		this.options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher).showImageForEmptyUri(R.drawable.ic_launcher)
				.resetViewBeforeLoading(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(0)).cacheInMemory(true)
				.delayBeforeLoading(0).build();
	}

	public void setTotal(int total) {
		this.total = total;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rootView;
		// The adapter declares no separate view types, so convertView may be either layout. The
		// class of its tag decides whether it can be reused for this position or a new view must
		// be inflated.
		if (position == 0) {
			final HeaderHolder hh;
			if (convertView == null || convertView.getTag().getClass() != HeaderHolder.class) {
				View view = mInflater.inflate(R.layout.item_header_gridview, parent, false);
				hh = HeaderHolder.create(view);
				view.setTag(hh);
			} else {
				hh = (HeaderHolder) convertView.getTag();
			}
			// With total 0 and 21 items, the header reads 20. With total 150, it reads 150
			// regardless of how many rows are loaded.
			hh.lblLabel.setText(String.format(context.getString(R.string.format_result), (total == 0 ? getCount() - 1 : total)));
			rootView = hh.rootView;
		} else {
			final ViewHolder vh;
			if (convertView == null || convertView.getTag().getClass() != ViewHolder.class) {
				View view = mInflater.inflate(R.layout.item_posted_car, parent, false);
				vh = ViewHolder.create(view);
				view.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			Car item = getItem(position);
			vh.lblName.setText(item.name);
			vh.lblPrice.setText(Utils.priceWithDecimal(item.price) + " " + context.getString(R.string.VND));
			// A car without a status gets an empty label, so a recycled card doesn't keep an old
			// status.
			if(item.postedStatus != null){
				vh.lblStatus.setText(item.postedStatus.getValue());
	        } else {
	        	vh.lblStatus.setText("");
	        }
			// datecreate is in seconds. The L suffix makes the multiplication long, so the
			// milliseconds value cannot overflow int.
			vh.lblTime.setText(Utils.formatTimeStampToString(item.datecreate * 1000L, "dd-MM-yyyy"));
			vh.lblNumberImages.setText(String.valueOf(item.images.number));
			// Each corner icon shows only when the matching "mine" count is above zero, and is
			// hidden otherwise so recycled cards reset.
			vh.iconLeft.setVisibility((item.favourite.mine > 0 ? View.VISIBLE : View.GONE));
	        vh.iconRight.setVisibility((item.fairRegister.mine > 0 ? View.VISIBLE : View.GONE));
			vh.iconVideo.setVisibility((TextUtils.isEmpty(item.video) ? View.GONE : View.VISIBLE));
			// The request is asynchronous, and the image loader binds it to this ImageView. A
			// later call for the same recycled view replaces the earlier request.
			this.imageLoader.displayImage("https://images.example:4433/public/img/" + item.images.thumb, vh.image, this.options);
			rootView = vh.rootView;
		}

		return rootView;
	}
}
