/*
 * Lists saved searches, each row showing its keyword and a delete button. Taps are forwarded to a
 * single ActionListerner along with the row position: DELETE for the button, DETAIL for the rest
 * of the row. The listener is optional, and taps are dropped while none is set.
 */
package masd.mobi.excar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import masd.mobi.excar.R;
import masd.mobi.excar.enums.ActionEnum;
import masd.mobi.excar.models.SaveSearch;
import masd.mobi.excar.utils.Logs;

public class SavingSearchAdapter extends ArrayAdapter<SaveSearch> {

	private LayoutInflater mInflater;
	private ActionListerner actionListerner;
	private Context context;

	private static class ViewHolder {
		public final View rootView;
		public final ImageView buttonDelete;
		public final TextView lblKeyword;

		private ViewHolder(View rootView, ImageView buttonDelete, TextView lblKeyword) {
			this.rootView = rootView;
			this.buttonDelete = buttonDelete;
			this.lblKeyword = lblKeyword;
		}

		public static ViewHolder create(View rootView) {
			ImageView buttonDelete = (ImageView) rootView.findViewById(R.id.button_delete);
			TextView lblKeyword = (TextView) rootView.findViewById(R.id.lbl_keyword);
			return new ViewHolder(rootView, buttonDelete, lblKeyword);
		}
	}

	public SavingSearchAdapter(Context context) {
		super(context, 0);
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
	}

	/**
	 * Can be set or replaced at any time. The click handlers read the field when tapped, not when
	 * bound.
	 */
	public void setActionListerner(ActionListerner actionListerner) {
		this.actionListerner = actionListerner;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		if (convertView == null) {
			View view = mInflater.inflate(R.layout.item_save_search, parent, false);
			vh = ViewHolder.create(view);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		SaveSearch item = getItem(position);

		// A failure while setting the keyword is logged, and the row is still returned with its
		// click handlers attached.
		try {
			vh.lblKeyword.setText(item.keyword);
		} catch (Exception e) {
			Logs.log(e);
		}

		// New handlers are attached on every bind. A recycled row would otherwise report the
		// position it was first bound to, since each handler captures the final position
		// parameter.
		vh.buttonDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (actionListerner != null) {
					actionListerner.action(ActionEnum.DELETE, position);
				}
			}
		});

		vh.rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (actionListerner != null) {
					actionListerner.action(ActionEnum.DETAIL, position);
				}
			}
		});

		return vh.rootView;
	}

	/**
	 * Receives the action and the adapter position. The position indexes this adapter's current
	 * items.
	 */
	public interface ActionListerner {
		public void action(ActionEnum action, int position);
	}
}
