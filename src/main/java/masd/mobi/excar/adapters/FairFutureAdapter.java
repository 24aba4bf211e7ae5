/*
 * Shows upcoming fairs in a list, one row per FairInfo with a thumbnail, a video marker, name,
 * address, start date and two car fields. The adapter starts empty and is filled through the
 * ArrayAdapter add methods. Each getView call binds one item into a recycled or newly inflated row
 * whose child views are cached in a ViewHolder. The shared Universal Image Loader instance loads
 * the thumbnail asynchronously, using display options built once in the constructor.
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
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import masd.mobi.excar.R;
import masd.mobi.excar.models.FairInfo;
import masd.mobi.excar.utils.Utils;
import masd.mobi.excar.views.CustomFontTextView;
import masd.mobi.excar.views.RectangleImageView;

public class FairFutureAdapter extends ArrayAdapter<FairInfo> {

	private LayoutInflater mInflater;
	/**
	 * Process-wide loader singleton; it must be configured before the first displayImage call.
	 */
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	public FairFutureAdapter(Context context)
	{
		super(context, 0);
		mInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		// The same placeholder is shown while loading, on failure and for an empty URI.
		// resetViewBeforeLoading clears a recycled row so the previous fair's thumbnail is not
		// seen. The memory and disk caches avoid refetching while scrolling, and RGB_565 uses two
		// bytes per pixel instead of four. A fade of 0 ms displays the image at once.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_image_holder)
		.showImageOnFail(R.drawable.ic_image_holder)
		.showImageForEmptyUri(R.drawable.ic_image_holder)
		.resetViewBeforeLoading(true)               
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(0))
		.cacheInMemory(true)
		.delayBeforeLoading(0)
		.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		ViewHolder vh = null;
		// Inflation and view lookups happen only for new rows; reused rows get their holder back
		// from the tag.
		if (convertView == null)
		{
			rowView = mInflater.inflate(R.layout.item_fair_future, parent, false);
			vh = ViewHolder.create((LinearLayout)rowView);
			rowView.setTag(vh);
		}
		else
		{
			rowView = convertView;
			vh = (ViewHolder)rowView.getTag();
		}
		
		final FairInfo item = getItem(position);
		// The thumbnail file name is appended to a fixed image path on the server, and the result
		// lands in the row's image view.
		imageLoader.displayImage("https://excar.example:4433/public/img/" + item.images.thumb, vh.image, options);
		// The video icon shows only when the item has a non-empty video value. It is set in both
		// branches because rows are reused.
		if(!TextUtils.isEmpty(item.video))
		{
			vh.iconVideo.setVisibility(View.VISIBLE);
		}
		else
		{
			vh.iconVideo.setVisibility(View.GONE);
		}
		vh.lblName.setText(item.name);
		vh.lblLocation.setText(item.location.address);
		// start is treated as seconds. Multiplying by 1000l gives milliseconds in long arithmetic,
		// so 1,500,000,000 becomes 1,500,000,000,000 without int overflow, before it is formatted
		// as day-month-year.
		vh.lblDate.setText(Utils.formatTimeStampToString(item.date.start*1000l, "dd-MM-yyyy"));
		vh.lblCar.setText(item.car.max);
		vh.lblCarRegister.setText(item.car.register);
		
		return rowView;
	}
	
	private static class ViewHolder
	{
		public final LinearLayout rootView;
		public final RectangleImageView image;
		public final ImageView iconVideo;
		public final CustomFontTextView lblName;
		public final CustomFontTextView lblLocation;
		public final CustomFontTextView lblDate;
		public final CustomFontTextView lblCar;
		public final CustomFontTextView lblCarRegister;

		private ViewHolder(LinearLayout rootView, RectangleImageView image, ImageView iconVideo, CustomFontTextView lblName, CustomFontTextView lblLocation, CustomFontTextView lblDate, CustomFontTextView lblCar, CustomFontTextView lblCarRegister)
		{
			this.rootView = rootView;
			this.image = image;
			this.iconVideo = iconVideo;
			this.lblName = lblName;
			this.lblLocation = lblLocation;
			this.lblDate = lblDate;
			this.lblCar = lblCar;
			this.lblCarRegister = lblCarRegister;
		}

		public static ViewHolder create(LinearLayout rootView)
		{
			RectangleImageView image = (RectangleImageView)rootView.findViewById(R.id.image);
			ImageView iconVideo = (ImageView)rootView.findViewById(R.id.icon_video);
			CustomFontTextView lblName = (CustomFontTextView)rootView.findViewById(R.id.lbl_name);
			CustomFontTextView lblLocation = (CustomFontTextView)rootView.findViewById(R.id.lbl_location);
			CustomFontTextView lblDate = (CustomFontTextView)rootView.findViewById(R.id.lbl_date);
			CustomFontTextView lblCar = (CustomFontTextView)rootView.findViewById(R.id.lbl_car);
			CustomFontTextView lblCarRegister = (CustomFontTextView)rootView.findViewById(R.id.lbl_car_register);
			return new ViewHolder(rootView, image, iconVideo, lblName, lblLocation, lblDate, lblCar, lblCarRegister);
		}
	}
}
