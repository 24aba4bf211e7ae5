/*
 * Shows a menu screen of five rows, all wired to the activity's click listener. Only the help row
 * has a case, which opens SendContactActivity; the data callbacks are empty because this screen
 * makes no API calls.
 */
package masd.mobi.excar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import masd.mobi.excar.BaseActivity;
import masd.mobi.excar.R;
import masd.mobi.excar.interfaces.DataReturnListener;

import org.json.JSONObject;

public class MoreActivity extends BaseActivity implements DataReturnListener, View.OnClickListener {

    /**
     * Held only so findViews can attach the click listener.
     */
    private LinearLayout layoutTermService;
    private LinearLayout layoutPrivacy;
    private LinearLayout layoutConnect;
    private LinearLayout layoutHelp;
    private LinearLayout layoutNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        setDataReturnListener(this);
        addToolBarAsActionBar();
        getSupportActionBar().setTitle(R.string.tab_more);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        findViews();
    }

    private void findViews(){
        layoutTermService = (LinearLayout)findViewById(R.id.layout_term_service);
        layoutPrivacy = (LinearLayout)findViewById(R.id.layout_privacy);
        layoutConnect = (LinearLayout)findViewById(R.id.layout_connect);
        layoutHelp = (LinearLayout)findViewById(R.id.layout_help);
        layoutNotification = (LinearLayout)findViewById(R.id.layout_notification);

        layoutTermService.setOnClickListener(this);
        layoutPrivacy.setOnClickListener(this);
        layoutConnect.setOnClickListener(this);
        layoutHelp.setOnClickListener(this);
        layoutNotification.setOnClickListener(this);
    }

    /**
     * Empty because nothing here calls callApi; any reply would be ignored.
     */
    @Override
    public void getDataSuccess(String url, JSONObject result, String jsonParam, Object[] objects) {

    }

    @Override
    public void onError(JSONObject result) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for every item, treating any menu event as consumed.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the help row is handled; clicks on the other four rows match no case and do
            // nothing.
            case R.id.layout_help:
                Intent intent = new Intent(context, SendContactActivity.class);
                startActivity(intent);
                break;
        }
    }
}
