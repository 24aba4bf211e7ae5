/*
 * Holds a brand filter picked by the user: selectedIndicesList maps brand id to brand name, and
 * checkList maps brand id to the models chosen under that brand. From both maps it builds request
 * objects for the server and a display string. A key of "0" in selectedIndicesList marks the
 * any-brand choice, which sends no brand requests and shows the any_brand string.
 */
package masd.mobi.excar.models;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import masd.mobi.excar.R;
import masd.mobi.excar.models.requests.BrandRequest;

public class BrandModelSelected {
    public HashMap<String, String> selectedIndicesList;
    public HashMap<String, MultiSelected> checkList;

    /**
     * Starts with two empty maps, so both methods return an empty result until entries are added.
     */
    public BrandModelSelected() {
        selectedIndicesList = new HashMap<>();
        checkList = new HashMap<>();
    }

    public BrandModelSelected(HashMap<String, String> _list, HashMap<String, MultiSelected> _checkList) {
        selectedIndicesList = _list;
        checkList = _checkList;
    }

    /**
     * Builds one BrandRequest per selected brand id, with the chosen model ids when that brand has
     * a checkList entry.
     */
    public ArrayList<BrandRequest> getBrandRequests() {
        ArrayList<BrandRequest> listRequests = new ArrayList<>();

        // No requests are built when nothing is selected, when "0" is present or when checkList is
        // empty, even if brands are selected.
        if (selectedIndicesList != null && selectedIndicesList.size() > 0
                && !selectedIndicesList.containsKey("0")
                && checkList != null && checkList.size() > 0) {

            // Order follows HashMap iteration, not the order of selection.
            for (String brandID : selectedIndicesList.keySet()) {
                BrandRequest brandRequest = new BrandRequest();
                brandRequest.id = brandID;

                MultiSelected multySelected = checkList.get(brandID);

                if (multySelected != null) {
                    brandRequest.idModel = multySelected.ids;
                }

                listRequests.add(brandRequest);
            }
        }

        return listRequests;
    }

    /**
     * Returns "" when nothing is selected; for selectedIndicesList {"12":"Alpha","7":"Beta"} and
     * checkList {"12": texts ["X","Y"]}, the result is "Alpha(X,Y),Beta" in map order.
     */
    public String getName(Context context) {
        String text = "";
        if (selectedIndicesList != null && selectedIndicesList.size() > 0) {
            if (selectedIndicesList.containsKey("0")) {
                text = context.getString(R.string.any_brand);
            } else if (checkList != null && checkList.size() > 0) {
                ArrayList<String> list = new ArrayList<>();
                for (String brandID : selectedIndicesList.keySet()) {
                    StringBuilder strBuilder = new StringBuilder();

                    String brandName = selectedIndicesList.get(brandID);
                    strBuilder.append(brandName);

                    MultiSelected multySelected = checkList.get(brandID);

                    // A brand whose entry has no texts still gets empty parentheses, as in
                    // "Alpha()".
                    if (multySelected != null) {

                        strBuilder.append("(");
                        strBuilder.append(multySelected.getName());
                        strBuilder.append(")");

                    }

                    list.add(strBuilder.toString());
                }

                text = TextUtils.join(",", list);
            }
        }

        return text;
    }
}
