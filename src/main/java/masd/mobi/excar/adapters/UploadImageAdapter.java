/*
 * Backs a photo grid where positions 0-3 are fixed base slots, with their file paths kept in a
 * SparseArray keyed by position, and positions 4 and up are extra slots whose paths sit in
 * imageMorePaths at index position - 4. The ArrayAdapter's own ImageUpload items set the row count
 * and the fallback drawable, while getView reads each image path from the two collections.
 * addImagePath, addImagePaths, replace and removeImagePath keep the rows and the paths in step and
 * then redraw. Take-picture and crop clicks go to the ActionButtonListerner; delete is handled
 * here first, and the listener's dataChanged is called afterwards.
 */
package masd.mobi.excar.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import masd.mobi.excar.R;
import masd.mobi.excar.models.ImageUpload;
import masd.mobi.excar.utils.Logs;
import masd.mobi.excar.views.SquareImageView;

public class UploadImageAdapter extends ArrayAdapter<ImageUpload> {

    private Context context;
    private LayoutInflater mInflater;

    /**
     * Because the array is sparse, a removed base slot leaves no entry, so size() counts only the
     * filled base slots.
     */
    private SparseArray<String> imageBasePaths = new SparseArray<String>();
    /**
     * Index i holds the path shown at position i + 4; its size decides which extra rows count as
     * filled.
     */
    private ArrayList<String> imageMorePaths = new ArrayList<String>();
    private String TAG;

    public UploadImageAdapter(Context context, int id) {
        super(context, id);
        this.context = context;
        mInflater = LayoutInflater.from(context);
        TAG = getClass().getSimpleName();
    }

    public SparseArray<String> getImageBasePaths() {
        return imageBasePaths;
    }

    /**
     * Swaps the collection reference only; the grid is not redrawn until notifyDataSetChanged
     * runs.
     */
    public void setImageBasePaths(SparseArray<String> imageBasePaths) {
        this.imageBasePaths = imageBasePaths;
    }

    public ArrayList<String> getImageMorePaths() {
        return imageMorePaths;
    }

    public void setImageMorePaths(ArrayList<String> imageMorePaths) {
        this.imageMorePaths = imageMorePaths;
    }

    // Positions 0-3 hold the base images; later positions hold the extra images.
    public void addImagePath(int position, String imagePath) {
        Logs.log(TAG, "Put " + imagePath + " into " + position);
        if (position < 4) {
            imageBasePaths.put(position, imagePath);
            // A size above 3 means all four base keys are filled. The first add tile is appended
            // only while the grid holds just the four base slots.
            if (imageBasePaths.size() > 3) {
                if (getCount() == 4) {
                    ImageUpload imageUploadMore = new ImageUpload(R.color.divider);
                    this.add(imageUploadMore);
                }
            }
        } else {
            // For example, position 5 maps to index 1 of imageMorePaths.
            int indexImageMore = position - 4;
            // An existing index is overwritten. Otherwise the path is appended along with a new
            // empty tile, so an empty tile stays last. With no extra paths and 5 rows, a photo for
            // position 4 appends index 0 and a tile at position 5.
            if (hasMoreImageIndex(indexImageMore)) {
                imageMorePaths.set(indexImageMore, imagePath);
            } else {
                imageMorePaths.add(imagePath);
                ImageUpload imageUploadMore = new ImageUpload(R.color.divider);
                this.add(imageUploadMore);
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Unlike addImagePath, this never adds rows. A position of 4 or more needs an existing extra
     * index, or ArrayList.set throws IndexOutOfBoundsException.
     */
    public void replace(int position, String imagePath) {
        Logs.log(TAG, "Replace " + imagePath + " into " + position);
        if (position < 4) {
            imageBasePaths.put(position, imagePath);
        } else {
            int indexImageMore = position - 4;
            imageMorePaths.set(indexImageMore, imagePath);
        }
        this.notifyDataSetChanged();
    }

    /**
     * The first path fills the existing item at position, and each later path becomes a new row.
     * Every path is appended to the end of imageMorePaths whatever position is, so rows line up
     * only when position - 4 equals its current size. Example: position 4 with three paths fills
     * row 4, adds rows 5 and 6, then a tile at 7.
     */
    public void addImagePaths(int position, String[] imagePaths) {
        for (int i = 0; i < imagePaths.length; i++) {
            if (i > 0) {
                this.add(new ImageUpload(imagePaths[i]));
            } else {
                this.getItem(position).localStorage = imagePaths[i];
            }
            Logs.log(TAG, "Put " + imagePaths[i] + " into " + (position + i));
            imageMorePaths.add(imagePaths[i]);
        }
        ImageUpload imageUploadMore = new ImageUpload(R.color.divider);
        this.add(imageUploadMore);
        this.notifyDataSetChanged();
    }

    /**
     * A base slot keeps its row and only loses its path. An extra slot loses both its row and its
     * list entry, so later extra rows and their indexes each move down by one together.
     */
    public void removeImagePath(int position) {
        if (position < 4) {
            this.getItem(position).localStorage = null;
            imageBasePaths.remove(position);
        } else {
            this.remove(this.getItem(position));
            imageMorePaths.remove(position - 4);
        }
        this.notifyDataSetChanged();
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
        // A filled slot loads its file through Picasso and shows delete and crop; an empty slot
        // hides both.
        if (position < 4) {
            if (imageBasePaths.get(position, null) != null) {
                Logs.log(TAG, "position " + position + " has " + imageBasePaths.get(position));
                Picasso.with(context).load(new File(imageBasePaths.get(position))).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).resize(196, 196).centerCrop().into(vh.imageLogo);
                vh.buttonDelete.setVisibility(View.VISIBLE);
                vh.buttonCrop.setVisibility(View.VISIBLE);
                vh.buttonTakePicture.setBackgroundResource(R.drawable.selector_button_take_picture);
            } else {
                // A load the recycled row started for another position must not land here.
                Picasso.with(context).cancelRequest(vh.imageLogo);
                if (item.defaultDrawableResource != null) {
                    vh.imageLogo.setImageResource(item.defaultDrawableResource);
                }
                vh.buttonDelete.setVisibility(View.GONE);
                vh.buttonCrop.setVisibility(View.GONE);
                vh.buttonTakePicture.setBackgroundResource(R.drawable.selector_button_take_picture);
            }
        } else {
            int indexImageMore = position - 4;
            if (hasMoreImageIndex(indexImageMore)) {
                Logs.log(TAG, "position " + position + " has " + imageMorePaths.get(indexImageMore));
                Picasso.with(context).load(new File(imageMorePaths.get(indexImageMore))).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).resize(196, 196).centerCrop().into(vh.imageLogo);
                vh.buttonDelete.setVisibility(View.VISIBLE);
                vh.buttonCrop.setVisibility(View.VISIBLE);
                vh.buttonTakePicture.setBackgroundResource(R.drawable.selector_button_take_picture);
            } else {
                // A load the recycled row started for another position must not land here.
                Picasso.with(context).cancelRequest(vh.imageLogo);
                if (item.defaultDrawableResource != null) {
                    vh.imageLogo.setImageResource(item.defaultDrawableResource);
                }
                vh.buttonDelete.setVisibility(View.GONE);
                vh.buttonCrop.setVisibility(View.GONE);
                // Among empty extra slots, only the last row shows the add-photo icon.
                vh.buttonTakePicture.setBackgroundResource(position == (getCount() - 1) ? R.drawable.ic_add_photo : R.drawable.selector_button_take_picture);
            }
        }
        // Listeners are reattached on each bind because recycled rows must report the position
        // they show now.
        vh.buttonTakePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionButtonListerner != null) {
                    // isAdd is true only for the last row past the base slots; buttonType 0 marks
                    // the take-picture button.
                    actionButtonListerner.doClickButtonListerner(position, position > 3 && position == getCount() - 1, 0);
                }
            }
        });
        vh.buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeImagePath(position);
                if (actionButtonListerner != null) {
                    actionButtonListerner.dataChanged();
                }
            }
        });
        vh.buttonCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionButtonListerner != null) {
                    // buttonType 1 marks the crop button.
                    actionButtonListerner.doClickButtonListerner(position, position > 3 && position == getCount() - 1, 1);
                }
            }
        });
        return vh.rootView;
    }

    /**
     * Takes an extra-slot index, that is position - 4, not an adapter position.
     */
    public boolean hasMoreImageIndex(int index) {
        return index < imageMorePaths.size();
    }

    /**
     * buttonType is 0 for take picture and 1 for crop; dataChanged follows a delete that this
     * adapter has already applied.
     */
    public interface ActionButtonListerner {
        public void doClickButtonListerner(int position, boolean isAdd, int buttonType);

        public void dataChanged();
    }

    /**
     * Holds the row's views, so findViewById runs once per inflated row instead of on every bind.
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
