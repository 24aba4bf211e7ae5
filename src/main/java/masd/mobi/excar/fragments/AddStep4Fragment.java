/*
 * Builds the fourth step of the car upload form: selling-type radio buttons, a list of upcoming
 * fairs with morning and afternoon choices per date, an accreditation choice with optional text,
 * and a checkbox allowing a move to another fair. Each choice ends up in state held by the shared
 * UploadCarController singleton, which also supplies the starting state whenever the view is
 * rebuilt. onActivityCreated first fills the fair list and the selling-type buttons, then checks
 * the stored options, and attaches listeners only afterwards. Fair checkboxes cascade downward:
 * the all-fairs box reaches each location, each location reaches its dates, and each date reaches
 * its two session boxes, which write into the FairDate objects.
 */
package masd.mobi.excar.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import masd.mobi.excar.BaseFragment;
import masd.mobi.excar.R;
import masd.mobi.excar.controller.StoreBaseData;
import masd.mobi.excar.controller.UploadCarController;
import masd.mobi.excar.databases.AttributeValueDB;
import masd.mobi.excar.databases.FairDB;
import masd.mobi.excar.interfaces.DataReturnListener;
import masd.mobi.excar.models.Fair;
import masd.mobi.excar.models.FairDate;
import masd.mobi.excar.models.SingleSelected;
import masd.mobi.excar.utils.Logs;
import masd.mobi.excar.utils.Utils;
import masd.mobi.excar.views.CheckBoxImageView;

import org.json.JSONObject;

public class AddStep4Fragment extends BaseFragment implements DataReturnListener {

    private LayoutInflater layoutInflater;
    private UploadCarController uploadCarController;
    private StoreBaseData storeBaseData;
    private LinearLayout layoutLocationDate;
    private CheckBox cbAll;
    private RadioGroup containerPostOption;
    private TextView lblFairPrompt;
    private LinearLayout layoutFair;
    private RadioGroup containerAccreditation;
    private RadioButton radioAccreditaionAccept;
    private RadioButton radioAccreditaionDeny;
    private RadioButton radioAccreditaionPassed;
    private EditText editAccreditaion;
    private CheckBox cbChangeDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment as its own DataReturnListener, so results arrive in the two
        // empty callbacks below.
        setDataReturnListener(this);
        // This inflater builds the rows added at runtime: selling-type buttons, fair locations and
        // dates.
        layoutInflater = LayoutInflater.from(context);
        uploadCarController = UploadCarController.getInstance(context);
        storeBaseData = StoreBaseData.getInstance(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_step_4, null);
        findViews(view);
        return view;
    }

    private void findViews(View view) {
        layoutLocationDate = (LinearLayout) view.findViewById(R.id.layout_location_date);
        layoutFair = (LinearLayout) view.findViewById(R.id.layout_fair);
        cbAll = (CheckBox) view.findViewById(R.id.cb_location_date);
        cbChangeDate = (CheckBox) view.findViewById(R.id.cb_change_date);
        containerPostOption = (RadioGroup) view.findViewById(R.id.container_post_option);
        containerAccreditation = (RadioGroup) view.findViewById(R.id.container_accreditation);
        radioAccreditaionAccept = (RadioButton) view.findViewById(R.id.radio_accreditaion_accept);
        radioAccreditaionDeny = (RadioButton) view.findViewById(R.id.radio_accreditaion_deny);
        radioAccreditaionPassed = (RadioButton) view.findViewById(R.id.radio_accreditaion_passed);
        editAccreditaion = (EditText) view.findViewById(R.id.edit_accreditaion);
        lblFairPrompt = (TextView) view.findViewById(R.id.lbl_fair_prompt);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setUpSellingType must run before the selling-type code below, because it creates
        // sellingTypeSelected when null and adds the buttons that the check targets.
        setUpListFair();
        setUpSellingType();

//        Show or hide list fair
        layoutFair.setVisibility(uploadCarController.sellingTypeSelected.index > 0 ? View.VISIBLE : View.GONE);
        // Buttons get id position+10 with positions counted from 1, so the zero-based stored index
        // 0 maps to id 11. The check runs before the listener is attached, so restoring the
        // selection does not fire it.
        containerPostOption.check(uploadCarController.sellingTypeSelected.index + 11);
        containerPostOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reverses the id scheme: id 12 gives index 2, which is stored as 1. Only the
                // first three buttons are handled; a higher id changes nothing that is stored.
                int index = checkedId - 10;
                if (index > 0) {
                    switch (index) {
                        case 1:
//                            Hide list fair
                            layoutFair.setVisibility(View.GONE);
                            uploadCarController.sellingTypeSelected.index = 0;
                            break;
                        case 2:
//                            Show list fair
                            layoutFair.setVisibility(View.VISIBLE);
                            uploadCarController.sellingTypeSelected.index = 1;
                            break;
                        case 3:
//                            Show list fair
                            layoutFair.setVisibility(View.VISIBLE);
                            uploadCarController.sellingTypeSelected.index = 2;
                            break;
                    }
                }
            }
        });

//        set up accreditation types
        switch (uploadCarController.accreditation.type) {
            // Restores the stored type: 0 accept, 1 deny, 2 passed, and only passed shows the text
            // field. Any other value leaves nothing checked. This runs before the TextWatcher is
            // added, so setText does not write back into the controller.
            case 0:
                containerAccreditation.check(R.id.radio_accreditaion_accept);
                editAccreditaion.setVisibility(View.GONE);
                break;
            case 1:
                containerAccreditation.check(R.id.radio_accreditaion_deny);
                editAccreditaion.setVisibility(View.GONE);
                break;
            case 2:
                containerAccreditation.check(R.id.radio_accreditaion_passed);
                editAccreditaion.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(uploadCarController.accreditation.value)) {
                    editAccreditaion.setText(uploadCarController.accreditation.value);
                }
                break;
        }
        // Accept and deny clear the stored text. Passed keeps the stored value, but the field
        // keeps its old visible text, so after accept and then passed again the value stays null
        // until the user types.
        containerAccreditation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_accreditaion_accept:
                        editAccreditaion.setVisibility(View.GONE);
                        uploadCarController.accreditation.type = 0;
                        uploadCarController.accreditation.value = null;
                        break;
                    case R.id.radio_accreditaion_deny:
                        editAccreditaion.setVisibility(View.GONE);
                        uploadCarController.accreditation.type = 1;
                        uploadCarController.accreditation.value = null;
                        break;
                    case R.id.radio_accreditaion_passed:
                        editAccreditaion.setVisibility(View.VISIBLE);
                        uploadCarController.accreditation.type = 2;
                        break;
                }
            }
        });
        editAccreditaion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke replaces the stored value with the whole current text; clearing
                // the field stores an empty string.
                uploadCarController.accreditation.value = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

//        Set up for request date
        cbChangeDate.setChecked(uploadCarController.canChangeToAnotherFair == 1);
        // Kept as an int flag, 1 or 0. The box is set before this listener is attached, so
        // restoring it does not write back.
        cbChangeDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                uploadCarController.canChangeToAnotherFair = isChecked ? 1 : 0;
            }
        });
    }

    /**
     * Adds one radio button per selling-type attribute and gives the i-th one, counting from 1,
     * the id i+10, which is the scheme the post-option listener reverses. Any exception is logged
     * and leaves the group only partly filled.
     */
    private void setUpSellingType() {
        try {
            // This guarantees a non-null selection before onActivityCreated and passStepValidate
            // read its index.
            if (uploadCarController.sellingTypeSelected == null) {
                uploadCarController.sellingTypeSelected = new SingleSelected();
            }
            if (storeBaseData.getAttributesDB().getSellingType() != null)
                for (int i = 1; i <= storeBaseData.getAttributesDB().getSellingType().size(); i++) {
                    AttributeValueDB attributeDB = storeBaseData.getAttributesDB().getSellingType().get(i - 1);
                    RadioButton radioButton = (RadioButton) layoutInflater.inflate(R.layout.item_radio, null);
                    radioButton.setText(attributeDB.getName());
                    radioButton.setId(i + 10);
                    containerPostOption.addView(radioButton);
                }
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    /**
     * Queries Realm for fairs whose datecreate is at or after now, comparing in seconds
     * (1500000000500 ms becomes 1500000000.5). Each result is wrapped in a Fair and given a
     * location row, and uploadCarController.fairs is rebuilt from scratch, so earlier session
     * choices are replaced by fresh objects.
     */
    private void setUpListFair() {
        try {
            Realm realm = Realm.getDefaultInstance();
            RealmResults<FairDB> fairDBs = realm.where(FairDB.class)
                    .greaterThanOrEqualTo("datecreate", new Date().getTime() / 1000.0)
                    .findAll();
            uploadCarController.fairs = new ArrayList<>();
            // With no fairs the select-all box is hidden and a prompt appears instead.
            if (fairDBs.size() > 0) {
                for (int i = 0; i < fairDBs.size(); i++) {
                    Fair fair = new Fair(fairDBs.get(i));
                    View view = createLocation(fair);
                    layoutLocationDate.addView(view);
                    uploadCarController.fairs.add(fair);
                }
                cbAll.setVisibility(View.VISIBLE);
                lblFairPrompt.setVisibility(View.GONE);
            } else {
                cbAll.setVisibility(View.GONE);
                lblFairPrompt.setVisibility(View.VISIBLE);
            }
            // The fairs were copied above, so the query's Realm is no longer used.
            realm.close();
            // Only checking propagates. Unchecking the all box leaves the locations alone, and a
            // location unchecking itself sets this box to false, which arrives here and does not
            // clear the others.
            cbAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        changeLocationCheckbox(layoutLocationDate, isChecked);
                    }
                }
            });
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    /**
     * Builds one fair row: an address label, a location checkbox and a collapsible container
     * holding one date row per FairDate.
     */
    private View createLocation(Fair fair) {
        View view = layoutInflater.inflate(R.layout.item_checkbox_fair_location, null);
        final TextView locationName = (TextView) view.findViewById(R.id.lbl_location);
        final CheckBoxImageView locationCB = (CheckBoxImageView) view.findViewById(R.id.cb_location);
        final ImageView arrowImage = (ImageView) view.findViewById(R.id.arrow);
        final LinearLayout container = (LinearLayout) view.findViewById(R.id.layout_container);
        locationName.setText(fair.location.address);
        for (FairDate fairDate : fair.date) {
            container.addView(createDateView(fairDate));
        }
        arrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the date list, then picks the icon from the new state: arrow when
                // collapsed, arrow_down when expanded.
                container.setVisibility(container.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                arrowImage.setImageResource(container.getVisibility() == View.GONE ? R.drawable.arrow : R.drawable.arrow_down);
            }
        });
        // Checking a location sets every date box under it, and those boxes' own listeners then
        // update the session flags. Unchecking also clears the all-fairs box.
        locationCB.setOnCheckedChangeListener(new CheckBoxImageView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View buttonView, boolean isChecked) {
                locationName.setSelected(isChecked);
                changeDateCheckbox(container, isChecked);
                if (!isChecked) {
                    cbAll.setChecked(false);
                }
            }
        });
        locationName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the address toggles the box and repeats the highlight and the date
                // cascade directly.
                locationCB.setChecked(!locationCB.isChecked());
                locationName.setSelected(locationCB.isChecked());
                changeDateCheckbox(container, locationCB.isChecked());
                if (!locationCB.isChecked()) {
                    cbAll.setChecked(false);
                }
            }
        });
        return view;
    }

    /**
     * Each child is expected to be a location row with cb_location and lbl_location. A child
     * without them throws, which is logged and stops the loop.
     */
    private void changeLocationCheckbox(View container, boolean isChecked) {
        try {
            for (int i = 0; i < ((ViewGroup) container).getChildCount(); i++) {
                View view = ((ViewGroup) container).getChildAt(i);
                ((CheckBoxImageView) view.findViewById(R.id.cb_location)).setChecked(isChecked);
                ((TextView) view.findViewById(R.id.lbl_location)).setSelected(isChecked);
            }
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    /**
     * Setting cb_date runs the listener from createDateView whenever the state actually changes,
     * so this also shows or hides the session group and updates the FairDate flags.
     */
    private void changeDateCheckbox(View container, boolean isChecked) {
        try {
            for (int i = 0; i < ((ViewGroup) container).getChildCount(); i++) {
                CheckBox dateCB = (CheckBox) ((ViewGroup) container).getChildAt(i).findViewById(R.id.cb_date);
                dateCB.setChecked(isChecked);
            }
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    /**
     * Builds one date row whose checkbox and two session boxes keep fairDate.session in step with
     * the UI.
     */
    private View createDateView(final FairDate fairDate) {
        View view = layoutInflater.inflate(R.layout.item_checkbox_fair_date, null);
        TextView lblDate = (TextView) view.findViewById(R.id.lbl_date);
        final LinearLayout groupLayout = (LinearLayout) view.findViewById(R.id.layout_group);
        final CheckBox dateCB = (CheckBox) view.findViewById(R.id.cb_date);
        final CheckBox morningCB = (CheckBox) view.findViewById(R.id.radio_morning);
        final CheckBox afternoonCB = (CheckBox) view.findViewById(R.id.radio_afternoon);
        // The sessions start unchosen, as their boxes are drawn.
        fairDate.session.morning = fairDate.session.afternoon = false;
        String[] days = getResources().getStringArray(R.array.days);
        // fairDate.date is in seconds and is multiplied by 1000 to get the milliseconds the
        // formatter takes.
        dateCB.setText(Utils.formatTimeStampToString(fairDate.date * 1000L, "dd-MM-yyyy"));
        groupLayout.setVisibility(dateCB.isChecked() ? View.VISIBLE : View.GONE);
        // Checking a date selects both sessions. Unchecking clears both flags and hides the group
        // but leaves the session boxes ticked, so checking again re-sends nothing to them.
        dateCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                groupLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                if (isChecked) {
                    morningCB.setChecked(true);
                    afternoonCB.setChecked(true);
                }
                fairDate.session.morning = fairDate.session.afternoon = isChecked;
            }
        });
        morningCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                fairDate.session.morning = isChecked;
                // When both sessions are off, the date unchecks itself. For example, with both on,
                // clearing morning keeps the date; clearing afternoon as well unchecks the date,
                // which hides the group and sets both flags to false.
                if (!isChecked && !afternoonCB.isChecked())
                    dateCB.setChecked(false);
            }
        });
        afternoonCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                fairDate.session.afternoon = isChecked;
                if (!isChecked && !morningCB.isChecked())
                    dateCB.setChecked(false);
            }
        });
        return view;
    }

    /**
     * Returns end minus start in whole days, truncated toward zero: 36 hours gives 1, and an end
     * before the start gives a negative count.
     */
    private int calculateDays(long start, long end) {
        int dayspan = 0;
        try {
            Date date1 = new Date(start);
            Date date2 = new Date(end);
            long diff = date2.getTime() - date1.getTime();
            dayspan = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            Logs.log(e);
        }
        return dayspan;
    }

    @Override
    public void getDataSuccess(String uri, JSONObject result, String tag, Object[] params) {

    }

    @Override
    public void onError(JSONObject result) {

    }

    /**
     * Fails only when the selling-type index is negative and shows a toast; fairs and
     * accreditation are not checked here.
     */
    public boolean passStepValidate() {
        if (uploadCarController.sellingTypeSelected.index < 0) {
            Toast.makeText(context, getString(R.string.validate_step4), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
