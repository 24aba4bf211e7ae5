/*
 * Shows the user's saved car searches from the server and lets them delete one or run it again.
 * The list loads in onActivityCreated when the user is logged in, and loads again in onResume when
 * StoreBaseData's update flag is set, which is then cleared. Replies arrive in getDataSuccess,
 * which switches on the request URL. A getSearch reply replaces the adapter's rows, and a
 * deleteSearch reply removes the row that was sent along as the tag.
 */
package masd.mobi.excar.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;

import java.util.ArrayList;

import masd.mobi.excar.BaseFragment;
import masd.mobi.excar.R;
import masd.mobi.excar.activity.SearchListActivity;
import masd.mobi.excar.adapters.SavingSearchAdapter;
import masd.mobi.excar.controller.StoreBaseData;
import masd.mobi.excar.controller.StoredInfoData;
import masd.mobi.excar.enums.ActionEnum;
import masd.mobi.excar.interfaces.DataReturnListener;
import masd.mobi.excar.interfaces.NavigationDrawerCallBack;
import masd.mobi.excar.models.SaveSearch;
import masd.mobi.excar.models.requests.DeleteSearchCarRequest;
import masd.mobi.excar.utils.Logs;

import org.json.JSONArray;
import org.json.JSONObject;

public class SavingSearchFragment extends BaseFragment implements DataReturnListener, View.OnClickListener {
    private ListView listView;
    private SavingSearchAdapter adapter;
    private StoreBaseData storeBaseData;
    private StoredInfoData storedInfoData;
    // for callback
    private NavigationDrawerCallBack mCallbacks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataReturnListener(this);
        // Both are shared instances from getInstance; storeBaseData holds the reload flag and
        // storedInfoData the login state.
        storeBaseData = StoreBaseData.getInstance(context);
        storedInfoData = StoredInfoData.getInstance(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_saving_search, null);
        listView = (ListView) v.findViewById(R.id.listview);
        adapter = new SavingSearchAdapter(context);
        listView.setAdapter(adapter);
        // setup adapter
        adapter.setActionListerner(new SavingSearchAdapter.ActionListerner() {
            @Override
            public void action(ActionEnum action, final int position) {
                if (action == ActionEnum.DELETE) {
                    // The position is captured when the row's button is pressed, and the item is
                    // read again only once the user confirms.
                    showConfirmDialog(getString(R.string.do_you_want_to_delete), new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            DeleteSearchCarRequest request = new DeleteSearchCarRequest();
                            request.idSearch = adapter.getItem(position).id;
                            // call api
                            apiProcess.callApi(Request.Method.POST, "https://excar.example:4433/api/v2.0/car/deleteSearch", request.toJSON(), false, adapter.getItem(position));
                        }
                    });
                } else if (action == ActionEnum.DETAIL) {// view detail
                    Intent searchIntent = new Intent(context, SearchListActivity.class);
                    // The saved request is passed on as JSON under the key "SearchRequest", which
                    // SearchListActivity reads to run the search again.
                    searchIntent.putExtra("SearchRequest", adapter.getItem(position).jsonRequest.toJSON());
                    context.startActivity(searchIntent);
                }
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (storedInfoData.isLoggedIn()) {
            //call api
            getSavingSearchListAsync();
        }
    }

    private void getSavingSearchListAsync() {
        callApi(Request.Method.POST, "https://excar.example:4433/api/v2.0/car/getSearch", null, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared right after the request is made, so one change to the saved searches
        // causes one reload.
        if (storedInfoData.isLoggedIn() && storeBaseData.isHasUpdateSaveSearch()) {
            //call api
            getSavingSearchListAsync();
            storeBaseData.setHasUpdateSaveSearch(false);
        }
    }

    @Override
    public void getDataSuccess(String url, JSONObject result, String jsonParam, Object[] tag) {
        try {
            switch (url) {
                case "https://excar.example:4433/api/v2.0/car/getSearch":
                    // A null response leaves the current rows in place. Otherwise clear runs
                    // before parsing, so a malformed data array leaves the list empty and the
                    // exception is logged below.
                    if (!result.isNull("response")) {
                        adapter.clear();
                        JSONArray jsonArray = result.getJSONObject("response").getJSONArray("data");
                        ArrayList<SaveSearch> searches = SaveSearch.fromJSONArray(jsonArray.toString());
                        adapter.addAll(searches);
                    }
                    break;
                case "https://excar.example:4433/api/v2.0/car/deleteSearch":
                    // Removes the object sent with the delete request, not the row now at the old
                    // position.
                    if (tag[0] instanceof SaveSearch) {
                        adapter.remove((SaveSearch) tag[0]);
                    }
                    break;
            }
        } catch (Exception ex) {
            Logs.log(ex);
        }
    }

    @Override
    public void onError(JSONObject result) {
    }

    @Override
    public void onClick(View view) {

    }
}
