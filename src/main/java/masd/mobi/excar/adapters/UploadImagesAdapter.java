/*
 * Shows a list of photo tiles where each ImageUpload item carries its own source: a remote
 * imageURL, a local file path in localStorage, or neither. An item with neither source is drawn as
 * an add tile. Delete removes the item directly and then calls the listener's dataChanged.
 * Take-picture and crop clicks are passed to the ActionButtonListerner, and replace writes a new
 * local path into an existing item.
 */
package masd.mobi.excar.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.squareup.picasso.Picasso;

import java.io.File;

import masd.mobi.excar.R;
import masd.mobi.excar.models.ImageUpload;
import masd.mobi.excar.utils.Logs;
import masd.mobi.excar.views.SquareImageView;

public class UploadImagesAdapter extends ArrayAdapter<ImageUpload> {

    private Context context;
    private LayoutInflater mInflater;

    private String TAG;

    public UploadImagesAdapter(Context context) {
        super(context, 0);
        this.context = context;
        mInflater = LayoutInflater.from(context);
        TAG = getClass().getSimpleName();
    }

    private ActionButtonListerner actionButtonListerner;

    public void setActionButtonListerner(ActionButtonListerner actionButtonListerner) {
        this.actionButtonListerner = actionButtonListerner;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        if (convertView == null) {
            final View view = mInflater.inflate(R.layout.item_upload_image, parent, false);
            vh = ViewHolder.create(view);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final ImageUpload item = getItem(position);
        // Rows are recycled, so both branches set button visibility to clear state left by the
        // previous item, and the add tile cancels the previous item's pending image load.
        if (TextUtils.isEmpty(item.localStorage) && TextUtils.isEmpty(item.imageURL)) {
            Picasso.with(context).cancelRequest(vh.imageLogo);
            vh.imageLogo.setImageResource(R.color.divider);
            vh.buttonDelete.setVisibility(View.GONE);
            vh.buttonCrop.setVisibility(View.GONE);
            vh.buttonTakePicture.setVisibility(View.VISIBLE);
            vh.buttonTakePicture.setBackgroundResource(R.drawable.ic_add_photo);
        } else {
            vh.buttonDelete.setVisibility(View.VISIBLE);
            vh.buttonTakePicture.setVisibility(View.GONE);
            // A non-empty imageURL wins over localStorage, and crop is offered only for local
            // files.
            if (!TextUtils.isEmpty(item.imageURL)) {
                vh.buttonCrop.setVisibility(View.GONE);
                Picasso.with(context).load(item.imageURL).placeholder(R.drawable.ic_image_holder).error(R.drawable.ic_image_holder).resize(196, 196).centerCrop().into(vh.imageLogo);
            } else {
                vh.buttonCrop.setVisibility(View.VISIBLE);
                Picasso.with(context).load(new File(item.localStorage)).placeholder(R.drawable.ic_image_holder).error(R.drawable.ic_image_holder).resize(196, 196).centerCrop().into(vh.imageLogo);
            }
        }
        // Reattached on each bind so the recycled row reports its current position.
        vh.buttonTakePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionButtonListerner != null) {
                    // isAdd is true only when the clicked row is the last one in the list.
                    actionButtonListerner.doClickButtonListerner(position, position == getCount() - 1, 0);
                }
            }
        });
        vh.buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by the captured item rather than by position, so the item bound to this
                // row is the one removed.
                remove(item);
                if (actionButtonListerner != null) {
                    actionButtonListerner.dataChanged();
                }
            }
        });
        vh.buttonCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionButtonListerner != null) {
                    // isAdd is always false here, since crop is shown only on rows with a local
                    // image.
                    actionButtonListerner.doClickButtonListerner(position, false, 1);
                }
            }
        });
        return vh.rootView;
    }

    public void replace(int position, String imagePath) {
        Logs.log(TAG, "Replace " + imagePath + " into " + position);
        // Only localStorage changes, so an item that also has an imageURL keeps showing the URL
        // image.
        getItem(position).localStorage = imagePath;
        this.notifyDataSetChanged();
    }

    /**
     * buttonType is 0 for take picture and 1 for crop.
     */
    public interface ActionButtonListerner {
        public void doClickButtonListerner(int position, boolean isAdd, int buttonType);

        public void dataChanged();
    }

    /**
     * Holds the row's views, so findViewById runs once per inflated row.
     */
    private static class ViewHolder {

        public final View rootView;

        public final SquareImageView imageLogo;

        public final Button buttonTakePicture, buttonDelete, buttonCrop;

        private ViewHolder(View rootView, SquareImageView imageLogo, Button buttonTakePicture, Button buttonDelete, Button buttonCrop) {
            this.rootView = rootView;
            this.imageLogo = imageLogo;
            this.buttonTakePicture = buttonTakePicture;
            this.buttonDelete = buttonDelete;
            this.buttonCrop = buttonCrop;
        }

        public static ViewHolder create(View view) {
            SquareImageView imageLogo = (SquareImageView) view.findViewById(R.id.image_logo);
            Button buttonTakePicture = (Button) view.findViewById(R.id.button_take_picture);
            Button buttonDelete = (Button) view.findViewById(R.id.button_delete);
            Button buttonCrop = (Button) view.findViewById(R.id.button_crop);
            return new ViewHolder(view, imageLogo, buttonTakePicture, buttonDelete, buttonCrop);
        }
    }
}
