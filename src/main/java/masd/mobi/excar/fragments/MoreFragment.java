/*
 * Builds the "more" screen. It shows the installed app version and turns row taps into actions:
 * opening the terms and privacy pages in a browser, sharing the store listing, opening the contact
 * form, or logging out after a confirmation dialog. The static logout clears the stored session,
 * user id, account type and user info, then starts the login screen in a fresh task. Both static
 * methods take only a Context, so they can be called from outside this fragment.
 */
package masd.mobi.excar.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import masd.mobi.excar.BaseFragment;
import masd.mobi.excar.R;
import masd.mobi.excar.activity.LoginActivity;
import masd.mobi.excar.activity.SendContactActivity;
import masd.mobi.excar.interfaces.DataReturnListener;
import masd.mobi.excar.utils.ECSharePreferences;
import masd.mobi.excar.utils.Logs;
import masd.mobi.excar.utils.Utils;

import org.json.JSONObject;

public class MoreFragment extends BaseFragment implements DataReturnListener, View.OnClickListener {
    private LinearLayout layoutTermService;
    private LinearLayout layoutPrivacy;
    private LinearLayout layoutConnect;
    private LinearLayout layoutHelp;
    private LinearLayout layoutNotification;
    private LinearLayout layoutLogout;
    private TextView lblVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDataReturnListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, null);

        findViews(view);
        return view;
    }

    private void findViews(View view) {
        layoutTermService = (LinearLayout) view.findViewById(R.id.layout_term_service);
        layoutPrivacy = (LinearLayout) view.findViewById(R.id.layout_privacy);
        layoutConnect = (LinearLayout) view.findViewById(R.id.layout_connect);
        layoutHelp = (LinearLayout) view.findViewById(R.id.layout_help);
        layoutNotification = (LinearLayout) view.findViewById(R.id.layout_notification);
        layoutLogout = (LinearLayout) view.findViewById(R.id.layout_logout);
        lblVersion = (TextView) view.findViewById(R.id.lbl_version);

        layoutTermService.setOnClickListener(this);
        layoutPrivacy.setOnClickListener(this);
        layoutConnect.setOnClickListener(this);
        layoutHelp.setOnClickListener(this);
        layoutNotification.setOnClickListener(this);
        layoutLogout.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // versionName is read from the package info for this app's own package; on
            // NameNotFoundException the error is logged and the label keeps its layout text.
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

            lblVersion.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            Logs.log(e);
        }
    }

    @Override
    public void getDataSuccess(String url, JSONObject result, String jsonParam, Object[] objects) {

    }

    @Override
    public void onError(JSONObject result) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_term_service:
                Utils.openWeb(context, "http://portal.example/quy-che-hoat-dong.html");
                break;
            case R.id.layout_privacy:
                Utils.openWeb(context, "http://portal.example/chinh-sach-bao-mat.html");
                break;
            case R.id.layout_connect:
                // Shares the store listing link for this app's package through Utils.share.
                Utils.share(context, "https://play.google.com/store/apps/details?id=masd.mobi.excar");
                break;
            case R.id.layout_help: {
                Intent intent = new Intent(context, SendContactActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.layout_logout: {
                logOut();
            }
            break;
        }
    }

    private void logOut() {
        // showConfirmDialog comes from BaseFragment; only the positive button ends the Facebook
        // session and clears the stored login.
        showConfirmDialog(getString(R.string.do_you_want_to_log_out), new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                callFacebookLogout(context);
                logout(context);

                super.onPositive(dialog);
            }
        });
    }

    public static void callFacebookLogout(Context context) {
        FacebookSdk.sdkInitialize(context);

        LoginManager.getInstance().logOut();
    }

    /**
     * Resets the stored login: session and user id become null, account type becomes -1 and user
     * info becomes an empty JSON object "{}". The login screen then starts with
     * FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TASK, which clear the existing task so Back
     * cannot return to signed-in screens. NEW_TASK also lets a non-activity context start it.
     */
    public static void logout(Context context) {
        callFacebookLogout(context);

        ECSharePreferences.setSession(context, null);
        ECSharePreferences.setUserId(context, null);
        ECSharePreferences.setAccountType(context, -1);
        ECSharePreferences.setUserInfo(context, new JSONObject().toString());

        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
