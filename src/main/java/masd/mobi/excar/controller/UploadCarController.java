/*
 * Keeps the car upload form state in one lazily created instance, which screens read and write
 * through public fields. fromCarDetailResponse fills those fields from an existing Car. It matches
 * the Car's ids against brand rows in Realm and against the attribute lists in StoreBaseData, and
 * stores each match as a list index, an id and a display name. makeCarDetailResponse goes the
 * other way and turns those indexes back into attribute values in a new Car. Both directions rely
 * on the same list order in StoreBaseData's AttributesDB. Selling-mode indexes are offset by one
 * because row 0 of their dialog is reserved.
 */
package masd.mobi.excar.controller;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import masd.mobi.excar.databases.AttributeValueDB;
import masd.mobi.excar.databases.BrandDB;
import masd.mobi.excar.databases.BrandModelDB;
import masd.mobi.excar.models.Accreditation;
import masd.mobi.excar.models.AttributeValue;
import masd.mobi.excar.models.Brand;
import masd.mobi.excar.models.Car;
import masd.mobi.excar.models.CarImages;
import masd.mobi.excar.models.Customer;
import masd.mobi.excar.models.Fair;
import masd.mobi.excar.models.MultiSelected;
import masd.mobi.excar.models.SingleSelected;
import masd.mobi.excar.utils.Constants;
import masd.mobi.excar.webservices.WebService;

/**
 * Holds the state of the car upload form across its steps.
 */
public class UploadCarController {
    //region VARIABLE
    private static UploadCarController instance = null;

    /**
     * Holds full image paths. fromCarDetailResponse refills it with the web-service prefix added,
     * and makeCarDetailResponse copies it into the outgoing gallery.
     */
    public ArrayList<String> images = new ArrayList<>();
    public SparseArray<String> imageBasePaths = new SparseArray<>();
    private Context context;

    //step_one
    public SingleSelected brandSelected; // xe
    public Brand brand; //khi chọn Xe thì sẽ lấy ra được brand và chứa models
    public SingleSelected modelSelected;// đời xe
    public SingleSelected yearSelected;// Năm sản xuất
    public SingleSelected statusSelected;//trạng thái Xe mở xẻ, xe gầm cao
    public SingleSelected gearSelecter;// Hộp số Loại truyền Xe số tự động hoặc số thường
    public SingleSelected fuelSelected;//nhiên liệu Xăng, Diesel, Hybrid,..
    public SingleSelected colorSelected;//màu sắc  vàng đỏ,..

    /**
     * Only stored and returned here; the form screens decide what each step number means.
     */
    private int currentStep;
    public SingleSelected citySelected;
    public SingleSelected districtSelected;
    public String carDescription;
    public String address;
    public String name;
    public String email;
    public String phone;
    public String distance;
    public String engine;
    public String power;
    public String price;

    /**
     * These multi-selections, along with door, selling type, city and district, start as null.
     * makeCarDetailResponse skips them until fromCarDetailResponse or a screen assigns them.
     */
    public MultiSelected interiorSelected;
    public MultiSelected exteriorSelected;
    public MultiSelected equipmentSelected;
    public SingleSelected doorSelected; // cửa xe
    public String video;
    public MultiSelected sellSelected;
    public SingleSelected sellingTypeSelected;

    public Accreditation accreditation;

    public ArrayList<Fair> fairs;
    public int canChangeToAnotherFair;
    //endregion

    public int getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
    }

    //region Singleton
    public static UploadCarController getInstance(Context context) {
        if (instance == null) {
            instance = new UploadCarController(context);
        }
        return instance;
    }

    /**
     * Creating the step-one selections and the accreditation up front means those fields are
     * non-null before any data is loaded.
     */
    private UploadCarController(Context context) {
        this.context = context;
        createStep1();
        createStep4();
    }

    private void createStep1() {
        brandSelected = new SingleSelected();
        modelSelected = new SingleSelected();
        statusSelected = new SingleSelected();
        gearSelecter = new SingleSelected();
        fuelSelected = new SingleSelected();
        colorSelected = new SingleSelected();
        yearSelected = new SingleSelected();
    }
    //endregion

    //region Common function
    private void createStep4() {
        accreditation = new Accreditation();
    }

    //endregion
    public void setBrandSelected(String text, Integer index, Integer id) {
        brandSelected.set(text, index, id);
    }

    /**
     * Scans the Realm list for the first entry whose id equals the selected id, ignoring case, and
     * records that entry's position, numeric id and name. If no entry matches, the fresh
     * SingleSelected is returned as its constructor left it. Integer.parseInt throws when the
     * matched id is not numeric.
     */
    private SingleSelected makeSingleSelected(AttributeValue selected,
                                              RealmList<AttributeValueDB> realmList) {
        SingleSelected single = new SingleSelected();
        for (int index = 0; index < realmList.size(); index++) {
            if (realmList.get(index).getId().equalsIgnoreCase(selected.id)) {
                single.index = index;
                single.id = Integer.parseInt(selected.id);
                single.text = realmList.get(index).getName();
                break;
            }
        }
        return single;
    }

    /**
     * For each selected value in order, the first matching entry adds its position, id and name to
     * the three parallel lists. A value with no match adds nothing, so the three lists always stay
     * the same length and aligned. For example, selected ids [7, 99] against a list holding id 7
     * at position 2 give indexs [2], ids [7] and the matching name.
     */
    private MultiSelected makeMultiSelected(ArrayList<AttributeValue> selecteds,
                                            RealmList<AttributeValueDB> realmList) {
        MultiSelected multiSelected = new MultiSelected();
        for (int i = 0; i < selecteds.size(); i++) {
            AttributeValue attributeValue = selecteds.get(i);
            for (int index = 0; index < realmList.size(); index++) {
                if (realmList.get(index).getId().equalsIgnoreCase(attributeValue.id)) {
                    multiSelected.indexs.add(index);
                    multiSelected.ids.add(Integer.parseInt(attributeValue.id));
                    multiSelected.texts.add(realmList.get(index).getName());
                    break;
                }
            }
        }
        return multiSelected;
    }

    /**
     * Overwrites the form fields from an existing car. Brand, model and year are looked up by
     * position; the other attributes go through the two helpers. Plain text fields and fair data
     * are copied directly. Fields whose value in the response is null or empty keep their current
     * value, except images, which are always cleared. The response must have non-null images,
     * customer and customer.mobile, because these are dereferenced without checks.
     */
    public void fromCarDetailResponse(Car response) {
        StoreBaseData baseData = StoreBaseData.getInstance(context);
        Realm realm = Realm.getDefaultInstance();

        BrandDB brandDB = null;
        // Brand position is its order in the unfiltered findAll result, so a screen listing brands
        // must use the same order for the index to mean the same row.
        if (!TextUtils.isEmpty(response.brandID)) {
            final RealmResults<BrandDB> brandResults = realm
                    .where(BrandDB.class)
                    .findAll();
            brandSelected = new SingleSelected();
            for (int i = 0; i < brandResults.size(); i++) {
                if (brandResults.get(i).getId().equalsIgnoreCase(response.brandID)) {
                    brandDB = brandResults.get(i);
                    brandSelected.index = i;
                    brandSelected.id = Integer.parseInt(response.brandID);
                    brandSelected.text = brandResults.get(i).getName();
                    break;
                }
            }
            // Models are searched only when the brand was found, because the model list comes from
            // that brand's row.
            if (brandDB != null && !TextUtils.isEmpty(response.modelID)) {
                brand = new Brand(brandDB);
                modelSelected = new SingleSelected();
                RealmList<BrandModelDB> models = brandDB.getModels();
                for (int i = 0; i < models.size(); i++) {
                    if (models.get(i).getId().equalsIgnoreCase(response.modelID)) {
                        modelSelected.index = i;
                        modelSelected.id = Integer.parseInt(response.modelID);
                        modelSelected.text = models.get(i).getName();
                        break;
                    }
                }
            }
        }
        // Index i stands for year MIN_YEAR + i, up to the current year inclusive; a response year
        // of MIN_YEAR + 5 gives index 5. Only the index and text are set here, not the id. A year
        // outside that range leaves yearSelected unmatched.
        if (!TextUtils.isEmpty(response.year)) {
            final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
            final int countYear = currentYear - Constants.MIN_YEAR;
            yearSelected = new SingleSelected();
            for (int i = 0; i <= countYear; i++) {
                if (response.year.equalsIgnoreCase(String.valueOf(Constants.MIN_YEAR + i))) {
                    yearSelected.index = i;
                    yearSelected.text = String.valueOf(Constants.MIN_YEAR + i);
                    break;
                }
            }
        }
        if (response.status != null) {
            // Each attribute lookup needs StoreBaseData's AttributesDB to be non-null.
            statusSelected = makeSingleSelected(response.status,
                    baseData.getAttributesDB().getStatuses());
        }
        if (response.color != null) {
            colorSelected = makeSingleSelected(response.color,
                    baseData.getAttributesDB().getColors());
        }
        if (response.fuel != null) {
            fuelSelected = makeSingleSelected(response.fuel,
                    baseData.getAttributesDB().getFuels());
        }
        if (response.gear != null) {
            gearSelecter = makeSingleSelected(response.gear,
                    baseData.getAttributesDB().getGears());
        }
        if (response.sellingMode != null) {
            sellSelected = makeMultiSelected(response.sellingMode,
                    baseData.getAttributesDB().getSellingModes());
            // Each matched index is shifted up by one to line up with the dialog's reserved first
            // row; makeCarDetailResponse subtracts it again.
            for (int i = 0; i < sellSelected.indexs.size(); i++) sellSelected.indexs.set(i, sellSelected.indexs.get(i) + 1);
        }
        // images
        images.clear();
        // The list was just cleared, so a response with no gallery leaves the form with no images.
        if (response.images.gallery != null) {
            for (String imageName : response.images.gallery) {
                images.add(WebService.PREFIX_IMAGE + imageName);
            }
        }

        carDescription = response.description;
        price = response.price;
        distance = response.kilometer;
        power = response.power;
        engine = response.engine;
        video = response.video;
        name = response.customer.name;
        email = response.customer.email;
        address = response.customer.address;
        // Only the first mobile number is kept; an empty list leaves the previous phone value.
        if (response.customer.mobile.size() > 0) {
            phone = response.customer.mobile.get(0);
        }
        if (response.interior != null) {
            interiorSelected = makeMultiSelected(response.interior,
                    baseData.getAttributesDB().getInteriors());
        }
        if (response.exterior != null) {
            exteriorSelected = makeMultiSelected(response.exterior,
                    baseData.getAttributesDB().getExteriors());
        }
        if (response.equipment != null) {
            equipmentSelected = makeMultiSelected(response.equipment,
                    baseData.getAttributesDB().getEquipments());
        }
        if (response.door != null) {
            doorSelected = makeSingleSelected(response.door,
                    baseData.getAttributesDB().getDoors());
        }
        if (response.sellingType != null) {
            sellingTypeSelected = makeSingleSelected(response.sellingType,
                    baseData.getAttributesDB().getSellingType());
        }
        // Fair-related values and the accreditation are taken as given, so the accreditation
        // becomes null when the response has none.
        canChangeToAnotherFair = response.canChangeToAnotherFair;
        accreditation = response.accreditation;
        fairs = response.fairs;
        // The Realm opened above is closed only after every brand and model lookup is finished.
        realm.close();
    }

    /**
     * Builds a new Car from the current form fields, mapping each stored index back to the
     * attribute at that position in StoreBaseData's lists. An unset optional selection leaves its
     * field unset on the Car. The creation time is taken at the moment of the call.
     */
    public Car makeCarDetailResponse() {
        Car response = new Car();
        StoreBaseData baseData = StoreBaseData.getInstance(context);

        // The name joins year, brand name and model name with spaces. Brand and model ids are sent
        // as strings of their numeric ids.
        if (brandSelected != null && modelSelected != null) {
            String year = yearSelected != null ? yearSelected.getName() : null;
            response.name = year + " " + brandSelected.getName() + " " + modelSelected.getName();
            response.modelID = String.valueOf(modelSelected.id);
            response.brandID = String.valueOf(brandSelected.id);
        }

        // An index of -1 means nothing was picked, so the attribute is left null rather than read
        // from the list.
        if (colorSelected != null && colorSelected.index != -1) {
            response.color = new AttributeValue(baseData.getAttributesDB().getColors().get(colorSelected.index));
        }
        if (statusSelected != null && statusSelected.index != -1) {
            response.status = new AttributeValue(baseData.getAttributesDB().getStatuses().get(statusSelected.index));
        }
        if (fuelSelected != null && fuelSelected.index != -1) {
            response.fuel = new AttributeValue(baseData.getAttributesDB().getFuels().get(fuelSelected.index));
        }
        if (gearSelecter != null && gearSelecter.index != -1) {
            response.gear = new AttributeValue(baseData.getAttributesDB().getGears().get(gearSelecter.index));
        }
        if (yearSelected != null) {
            response.year = yearSelected.getName();
        }
        if (sellSelected != null) {
            response.sellingMode = new ArrayList<>();
            // Dialog row 0 is "any"; row i is selling mode i - 1.
            for (Integer i : sellSelected.indexs) {
                // Stored index 3 refers to selling mode 2 in the Realm list. Index 0, the reserved
                // first row, adds nothing.
                if (i > 0) response.sellingMode.add(new AttributeValue(baseData.getAttributesDB().getSellingModes().get(i - 1)));
            }
        }
        // The gallery gets its own list holding the same entries as images, so later changes to
        // images do not alter this Car's list.
        response.images = new CarImages();
        response.images.gallery = new ArrayList<>();
        response.images.gallery.addAll(images);

        if (interiorSelected != null) {
            response.interior = new ArrayList<>();
            // Interior, exterior and equipment indexes carry no offset and map directly onto their
            // lists.
            for (Integer i : interiorSelected.indexs) {
                response.interior.add(new AttributeValue(baseData.getAttributesDB().getInteriors().get(i)));
            }
        }
        if (exteriorSelected != null) {
            response.exterior = new ArrayList<>();
            for (Integer i : exteriorSelected.indexs) {
                response.exterior.add(new AttributeValue(baseData.getAttributesDB().getExteriors().get(i)));
            }
        }
        if (equipmentSelected != null) {
            response.equipment = new ArrayList<>();
            for (Integer i : equipmentSelected.indexs) {
                response.equipment.add(new AttributeValue(baseData.getAttributesDB().getEquipments().get(i)));
            }
        }
        if (doorSelected != null && doorSelected.index != -1) {
            response.door = new AttributeValue(baseData.getAttributesDB().getDoors().get(doorSelected.index));
        }
        if (sellingTypeSelected != null && sellingTypeSelected.index > -1) {
            response.sellingType = new AttributeValue(baseData.getAttributesDB().getSellingType().get(sellingTypeSelected.index));
            // Besides setting the selling type, choosing the first selling type also clears the
            // controller's own fairs. As a result, this response and every later one carry no
            // fairs until fromCarDetailResponse sets them again.
            if (sellingTypeSelected.index == 0) {
                fairs = null;
            }
        }

        response.description = carDescription;
        response.price = price;
        response.kilometer = distance;
        // Milliseconds are divided by 1000, so the value is whole seconds since the epoch.
        response.datecreate = (new Date().getTime() / 1000);
        response.power = power;
        response.engine = engine;
        response.video = video;
        response.customer = new Customer();
        response.customer.name = name;
        response.customer.email = email;
        response.customer.mobile = new ArrayList<>();
        // The mobile list always holds exactly one entry, which is the current phone value, even
        // when it is null.
        response.customer.mobile.add(phone);
        response.customer.address = address;
        // District and province are sent only when a selection with a non-null id exists.
        if (districtSelected != null && districtSelected.id != null)
            response.customer.district = String.valueOf(districtSelected.id);
        if (citySelected != null && citySelected.id != null)
            response.customer.province = String.valueOf(citySelected.id);

        response.canChangeToAnotherFair = canChangeToAnotherFair;
        response.fairs = fairs;
        response.accreditation = accreditation;
        return response;
    }

}
