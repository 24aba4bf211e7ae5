/*
 * Runs the side navigation drawer. Its header shows either a login prompt or the signed-in user's
 * name, email and avatar, and its menu is filled from one of two pairs of resource arrays, chosen
 * by login state. Menu taps go to the host activity through the callback interface taken in
 * onAttach. A login result, a resume after a login or profile change, the logout button and a
 * "logout" local broadcast all lead to changeLoginSuccess or logout. Both switch the header
 * layouts, rebuild the menu and keep lastLogin in step with storedInfoData, which holds the login
 * state and user data for every step.
 */
package masd.mobi.excar.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import masd.mobi.excar.BaseFragment;
import masd.mobi.excar.BaseSlidingFragmentActivity;
import masd.mobi.excar.R;
import masd.mobi.excar.activity.LoginActivity;
import masd.mobi.excar.activity.ProfileActivity;
import masd.mobi.excar.adapters.MenuItemAdapter;
import masd.mobi.excar.controller.StoredInfoData;
import masd.mobi.excar.interfaces.NavigationDrawerCallBack;
import masd.mobi.excar.models.MenuItem;
import masd.mobi.excar.models.UserAccount;
import masd.mobi.excar.utils.Constants;
import masd.mobi.excar.utils.Logs;

public class MenuLeftFragment extends BaseFragment implements View.OnClickListener {
    private String URL;
    private ListView listview;
    private NavigationDrawerCallBack mCallbacks;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private RelativeLayout layoutInfo;
    private RelativeLayout layoutLogin;
    private TextView lblName;
    private TextView lblEmail;
    private StoredInfoData storedInfoData;
    private ImageView imageAvatar;
    private Button buttonLogout;
    private TextView buttonLogin;
    private ProgressBar progressBar;
    /**
     * Set to true only by changeLoginSuccess when stored data reports a login, and set to false by
     * logout. onResume compares it with the stored state to catch a login made on another screen.
     * Because it starts false, the first onResume while logged in also refreshes the drawer.
     */
    private boolean lastLogin;
    /**
     * Registered only while resumed. After a forced logout the drawer goes back to the login
     * prompt and the logged-out menu.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logs.log("receiver", "logout");
            try {
                // Acts only when stored data already reports logged out, so a broadcast that
                // arrives while the user is still logged in leaves the drawer unchanged.
                if (!storedInfoData.isLoggedIn()) {
                    logout();
                }
            } catch (Exception e) {
                Logs.log(e);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(context);

        storedInfoData = StoredInfoData.getInstance(context);

        imageLoader = ImageLoader.getInstance();

        // The default user drawable shows while an avatar loads and when its URI is empty.
        // resetViewBeforeLoading drops the previous avatar first. Images are cached in memory and
        // on disk, decoded as RGB_565, scaled exactly to the view and faded in over 300 ms.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default_user)
                .showImageForEmptyUri(R.drawable.ic_default_user)
                .showImageOnLoading(R.drawable.ic_default_user)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .cacheInMemory(true)
                .delayBeforeLoading(0)
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_left, null);
        listview = (ListView) view.findViewById(R.id.listview);
        layoutInfo = (RelativeLayout) view.findViewById(R.id.layout_info);
        layoutLogin = (RelativeLayout) view.findViewById(R.id.layout_login);
        lblName = (TextView) view.findViewById(R.id.lbl_name);
        lblEmail = (TextView) view.findViewById(R.id.lbl_email);
        imageAvatar = (ImageView) view.findViewById(R.id.image_avatar);
        buttonLogin = (TextView) view.findViewById(R.id.button_login);
        buttonLogout = (Button) view.findViewById(R.id.button_logout);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        // The name, email and avatar all open the profile screen; onClick sorts the clicks by view
        // id.
        buttonLogin.setOnClickListener(this);
        buttonLogout.setOnClickListener(this);
        imageAvatar.setOnClickListener(this);
        lblName.setOnClickListener(this);
        lblEmail.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // The header is chosen once here from stored state; later changes go through
            // changeLoginSuccess or logout.
            if (storedInfoData.isLoggedIn()) {
                layoutLogin.setVisibility(View.GONE);
                layoutInfo.setVisibility(View.VISIBLE);

                UserAccount userAccount = storedInfoData.getUser();

                Logs.log(TAG, userAccount.toJSON());

                // The name is set only when the first name is non-empty, otherwise the label keeps
                // its layout text. The last name is appended even when empty, so a first name "An"
                // shows as "An " with a trailing space.
                if (!TextUtils.isEmpty(userAccount.firstName)) {
                    lblName.setText(userAccount.firstName + " " + userAccount.lastName);
                }

                lblEmail.setText(userAccount.email);

                if (!TextUtils.isEmpty(userAccount.avatar)) {
                    // The stored avatar is a file name, appended to the server's public image
                    // path.
                    imageLoader.displayImage("https://backend.example:4433/public/img/" + userAccount.avatar, imageAvatar, options);
                }
            } else {
                layoutLogin.setVisibility(View.VISIBLE);
                layoutInfo.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // A failure while reading the user is only logged, so the item listener and the menu
            // below are still set up.
            Logs.log(e);
        }
        listview.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter is the one built by getNavigationAdapter. Each item's title is a
                // string resource id, used both as the key passed to the host and as the switch
                // case below.
                MenuItemAdapter adapter = ((MenuItemAdapter) adapterView.getAdapter());

                MenuItem item = adapter.getItem(i);
                // This is null when the host does not implement the interface or after onDetach,
                // and then the selection is not forwarded.
                if (mCallbacks != null) {
                    mCallbacks.onNavigationDrawerItemSelected(item.title);
                }

                // The host is told first. Selling a car needs an account, so when logged out the
                // login screen also opens for a result, and its RESULT_OK returns to
                // onActivityResult as REQUEST_LOGIN.
                switch (item.title) {
                    case R.string.tab_sale_car: {
                        if (!storedInfoData.isLoggedIn()) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            startActivityForResult(intent, Constants.REQUEST_LOGIN);
                        }
                    }
                    break;
                }
            }
        });
        createMenuList();
    }

    @Override
    public void onResume() {
        super.onResume();

        Logs.log(TAG, "onResume");
        // Refreshes when a login appeared since the drawer last saw one (lastLogin false, stored
        // state logged in) or when the profile-changed flag is set. changeLoginSuccess clears that
        // flag, so the next resume does not repeat the refresh.
        if ((!lastLogin && storedInfoData.isLoggedIn()) || storedInfoData.isHasChangeProfile()) {
            changeLoginSuccess();
        }

        // Registered here and unregistered in onPause, so "logout" broadcasts reach the drawer
        // only while it is resumed.
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver, new IntentFilter("logout"));
    }

    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
    }

    private void createMenuList() {
        try {
            MenuItemAdapter adapter = getNavigationAdapter();
            // A new adapter replaces the old one each time, so a login-state change swaps the
            // whole menu.
            listview.setAdapter(adapter);
            listview.invalidate();
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    private MenuItemAdapter getNavigationAdapter() {
        MenuItemAdapter adapter = new MenuItemAdapter(context, R.layout.item_action);
        // The same flag picks the titles and the icons. The loop runs over the title array, so the
        // icon array must hold at least as many entries, with each icon at its title's position.
        boolean isLoggin = storedInfoData.isLoggedIn();

        Logs.log(TAG, "getNavigationAdapter isLoggin: " + isLoggin);

        TypedArray titleItems = getTitleItems(isLoggin);
        TypedArray iconItems = getIconItems(isLoggin);

        for (int i = 0; i < titleItems.length(); i++) {
            // A value of 0 stands for an entry that has no resource id.
            adapter.add(new MenuItem(titleItems.getResourceId(i, 0), iconItems.getResourceId(i, 0)));
        }
        // Both typed arrays are recycled once read and are not used after this.
        titleItems.recycle();
        iconItems.recycle();
        return adapter;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host does not implement the interface, the error is logged and mCallbacks
            // stays null, so the drawer works but selections are not forwarded.
            mCallbacks = (NavigationDrawerCallBack) activity;
        } catch (ClassCastException e) {
            Logs.log(e);
        }
    }

    private TypedArray getTitleItems(boolean isLoggin) {
        return context.getResources().obtainTypedArray(isLoggin ? R.array.actions_login : R.array.actions);
    }

    private TypedArray getIconItems(boolean isLoggin) {
        return context.getResources().obtainTypedArray(isLoggin ? R.array.actions_icon_login : R.array.actions_icon);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that item taps after detach do not reach the old activity.
        mCallbacks = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK acts; a cancelled login or profile edit leaves the drawer as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Constants.REQUEST_LOGIN: {
                    changeLoginSuccess();
                }
                break;
                case Constants.REQUEST_EDIT_PROFILE: {
                    // After a profile edit only the name and avatar are refreshed from stored
                    // data; the email label is left as it was.
                    UserAccount userAccount = storedInfoData.getUser();

                    lblName.setText(userAccount.firstName + " " + userAccount.lastName);
                    if (!TextUtils.isEmpty(userAccount.avatar)) {
                        imageLoader.displayImage("https://backend.example:4433/public/img/" + userAccount.avatar, imageAvatar, options);
                    }
                }
            }
        }
    }

    /**
     * Reads the stored user and login state, picks the header layout, fills the labels and avatar,
     * and hides the progress bar once a user exists. When not logged in, a non-null user is still
     * written into the hidden info layout.
     */
    private void changeLoginSuccess() {
        try {
            Logs.log(TAG, "Change Login Success");
            UserAccount userAccount = storedInfoData.getUser();

            if (storedInfoData.isLoggedIn()) {
                layoutLogin.setVisibility(View.GONE);
                layoutInfo.setVisibility(View.VISIBLE);
                lastLogin = true;
            } else {
                layoutLogin.setVisibility(View.VISIBLE);
                layoutInfo.setVisibility(View.GONE);
            }

            if (userAccount != null) {
                if (!TextUtils.isEmpty(userAccount.firstName)) {
                    lblName.setText(userAccount.firstName + " " + userAccount.lastName);
                }

                lblEmail.setText(userAccount.email);

                if (!TextUtils.isEmpty(userAccount.avatar)) {
                    imageLoader.displayImage("https://backend.example:4433/public/img/" + userAccount.avatar, imageAvatar, options);
                }

                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logs.log(e);
        } finally {
            // In finally, so the menu matches the login state and the profile flag is cleared even
            // when reading the user throws.
            createMenuList();
            storedInfoData.setHasChangeProfile(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lbl_name:
            case R.id.lbl_email:
            case R.id.image_avatar: {
                Intent intent = new Intent(context, ProfileActivity.class);
                startActivityForResult(intent, Constants.REQUEST_EDIT_PROFILE);
            }
            break;
            case R.id.button_login: {
                Intent intent = new Intent(context, LoginActivity.class);
                startActivityForResult(intent, Constants.REQUEST_LOGIN);
            }
            break;
            case R.id.button_logout: {
                ((BaseSlidingFragmentActivity) getActivity()).showConfirmDialog(context.getString(R.string.do_you_want_to_log_out), new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        logout();

                        if (mCallbacks != null) {
                            mCallbacks.onNavigationDrawerItemSelected(R.string.tab_search);
                        }

                        super.onPositive(dialog);
                    }
                });
            }
            break;
        }
    }

    /**
     * Initialises the SDK before LoginManager is used, so it works from any context, even before
     * this fragment's onCreate.
     */
    public static void callFacebookLogout(Context context) {
        FacebookSdk.sdkInitialize(context);

        LoginManager.getInstance().logOut();
    }

    /**
     * Ends the Facebook session, then clears the stored login. The finally block resets the menu,
     * header and lastLogin even if either step throws, so the drawer always shows the logged-out
     * state.
     */
    private void logout() {
        try {
            callFacebookLogout(context);
            storedInfoData.logout();
        } catch (Exception e) {
            Logs.log(e);
        } finally {
            createMenuList();
            layoutLogin.setVisibility(View.VISIBLE);
            layoutInfo.setVisibility(View.GONE);
            lastLogin = false;
        }
    }
}
