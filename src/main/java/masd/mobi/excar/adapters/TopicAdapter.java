/*
 * Renders topic rows with the title, a line giving the bold author and the creation date, an
 * optional video icon and an asynchronously loaded thumbnail. There is one row layout, and every
 * field is rebound on each getView call, so recycled rows carry nothing over.
 */
package masd.mobi.excar.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import masd.mobi.excar.R;
import masd.mobi.excar.models.Topic;
import masd.mobi.excar.utils.Logs;
import masd.mobi.excar.utils.Utils;
import masd.mobi.excar.views.CustomFontTextView;
import masd.mobi.excar.views.RectangleImageView;

public class TopicAdapter extends ArrayAdapter<Topic> {

	private LayoutInflater mInflater;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	private static class ViewHolder {
		public final View rootView;
		public final RelativeLayout layoutImage;
		public final RectangleImageView image;
		public final ImageView iconVideo;
		public final CustomFontTextView lblName;
		public final CustomFontTextView lblDate;

		private ViewHolder(View rootView, RelativeLayout layoutImage, RectangleImageView image, ImageView iconVideo, CustomFontTextView lblName, CustomFontTextView lblDate) {
			this.rootView = rootView;
			this.layoutImage = layoutImage;
			this.image = image;
			this.iconVideo = iconVideo;
			this.lblName = lblName;
			this.lblDate = lblDate;
		}

		public static ViewHolder create(View rootView) {
			RelativeLayout layoutImage = (RelativeLayout) rootView.findViewById(R.id.layout_image);
			RectangleImageView image = (RectangleImageView) rootView.findViewById(R.id.image);
			ImageView iconVideo = (ImageView) rootView.findViewById(R.id.icon_video);
			CustomFontTextView lblName = (CustomFontTextView) rootView.findViewById(R.id.lbl_name);
			CustomFontTextView lblDate = (CustomFontTextView) rootView.findViewById(R.id.lbl_date);
			return new ViewHolder(rootView, layoutImage, image, iconVideo, lblName, lblDate);
		}
	}

	public TopicAdapter(Context context) {
		super(context, 0);
		this.mInflater = LayoutInflater.from(context);
		this.imageLoader = ImageLoader.getInstance();
		// The image_holder drawable covers loading, failure and an empty URI.
		// resetViewBeforeLoading blanks a recycled row before its new thumbnail arrives. Images
		// are cached both in memory and on disk, decoded as RGB_565 and scaled exactly to the
		// view.
		this.options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_image_holder).showImageOnFail(R.drawable.ic_image_holder).showImageForEmptyUri(R.drawable.ic_image_holder)
				.resetViewBeforeLoading(true).cacheOnDisk(true).cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(0))
				.delayBeforeLoading(0).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		// With a single view type, any recycled view is known to carry a ViewHolder tag.
		if (convertView == null) {
			View view = mInflater.inflate(R.layout.item_list, parent, false);
			vh = ViewHolder.create(view);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		Topic item = getItem(position);
		vh.lblName.setText(item.title);
		// Html.fromHtml turns the b tags into a bold span, giving for example "An | 05-03-2021"
		// with the author in bold. createBy is inserted unescaped, so any markup it contains is
		// interpreted too. datecreate is in seconds and is multiplied into milliseconds as a long.
		vh.lblDate.setText(Html.fromHtml("<b>" + item.createBy + "</b> | " + Utils.formatTimeStampToString(item.datecreate * 1000L, "dd-MM-yyyy")));
		// Any exception while building or starting the thumbnail request, such as missing image
		// data, is logged. The row still shows its text.
		try {
			this.imageLoader.displayImage("https://images.example:4433/public/img/" + item.images.thumb, vh.image, this.options);
		} catch (Exception e) {
			Logs.log(e);
		}
		// The icon is hidden for both a null and an empty video value.
		vh.iconVideo.setVisibility((TextUtils.isEmpty(item.video) ? View.GONE : View.VISIBLE));
		return vh.rootView;
	}
}
