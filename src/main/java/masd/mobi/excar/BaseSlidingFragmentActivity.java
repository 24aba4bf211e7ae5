/*
 * Base for screens with a sliding menu, giving the same helpers as BaseActivity on top of the menu
 * library's action-bar activity: one replaceable alert or confirm dialog, a reusable progress
 * dialog, network and keyboard checks, and API calls through an ApiProcess made in onCreate.
 * BaseFragment calls these dialog methods when this class is its host, so fragments share its
 * dialogs. Unlike BaseActivity it keeps no toolbar field, and its two progress overloads build the
 * dialog with different themes.
 */
package masd.mobi.excar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.inputmethod.InputMethodManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActionBarActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import masd.mobi.excar.interfaces.DataReturnListener;
import masd.mobi.excar.utils.Logs;
import masd.mobi.excar.webservices.ApiProcess;

public class BaseSlidingFragmentActivity extends SlidingActionBarActivity {

    public Context context;

    public String TAG;

    /**
     * Only the latest alert or confirm dialog; a new show dismisses a visible one before replacing
     * it.
     */
    public MaterialDialog dialog;

    /**
     * Progress dialog built on first use and kept after hiding, so later shows reuse it.
     */
    public MaterialDialog materialDialog;

    public ImageLoader imageLoader;

    public ApiProcess apiProcess;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = getClass().getSimpleName();
        context = this;
        imageLoader = ImageLoader.getInstance();
        apiProcess = new ApiProcess(context);
    }

    /**
     * The toolbar is only handed to the action bar, not stored; call after setContentView so
     * R.id.toolbar can be found.
     */
    public void addToolBarAsActionBar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Logs.log("v", TAG, "onActivityResult - requestCode: " + requestCode + " - resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * No buttons; a touch outside closes it. Errors while building or showing are logged and
     * swallowed.
     */
    public void showAlertDialog(final String message) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = new MaterialDialog.Builder(this).content(message).build();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } catch (Exception e) {
            Logs.log(e);
        }

    }

    /**
     * Nulling the field makes a repeated call a no-op and forces the next show to build a new
     * dialog.
     */
    public void hideDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * autoDismiss closes the dialog once OK is pressed, after which onButtonListener decides what
     * to do.
     */
    public void showAlertDialog(final String message, MaterialDialog.ButtonCallback onButtonListener) {

        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();

            }


            dialog = new MaterialDialog.Builder(this)
                    .content(message).positiveText(R.string.ok)
                    .autoDismiss(true).callback(onButtonListener).build();
            dialog.show();

        } catch (Exception e) {
            Logs.log(e);
        }
    }

    /**
     * OK and Cancel both close the dialog; the callback receives which button was pressed.
     */
    public void showConfirmDialog(final String message, MaterialDialog.ButtonCallback onButtonListener) {

        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            dialog = new MaterialDialog.Builder(this)
                    .content(message).positiveText(R.string.ok).negativeText(R.string.cancel)
                    .autoDismiss(true)
                    .callback(onButtonListener).build();

            dialog.show();
        } catch (Exception e) {
            Logs.log(e);
        }

    }

    /**
     * Sets no cancel listener, so one left by an earlier two-argument call still runs if the user
     * cancels.
     */
    public void showProgressDialog(String message) {

        try {
            // Built once and reused. Whichever overload builds it first fixes the theme: this one
            // sets no theme, while the other sets Theme.LIGHT.
            if (materialDialog == null) {
                materialDialog = new MaterialDialog.Builder(this)
                        .title(R.string.progress_dialog).content(R.string.please_wait).progress(true, 0).build();
            }
            // Null keeps the last content: after a show with "Loading", a later show with null
            // still reads Loading.
            if (message != null) {
                materialDialog.setContent(message);
            }

            materialDialog.show();
        } catch (Exception e) {
            Logs.log(e);
        }
    }


    public void showProgressDialog(String message, DialogInterface.OnCancelListener onCancelListener) {

        try {
            if (materialDialog == null) {
                materialDialog = new MaterialDialog.Builder(this).theme(Theme.LIGHT)
                        .title(R.string.progress_dialog).content(R.string.please_wait)
                        .cancelListener(onCancelListener)
                        .progress(true, 0).build();
            }
            // Set on each show, as the dialog is reused.
            materialDialog.setOnCancelListener(onCancelListener);
            if (message != null) {
                materialDialog.setContent(message);
            }

            materialDialog.show();
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    /**
     * The dialog stays for reuse. It is dismissed, not cancelled, so no cancel listener runs.
     */
    public void hideProgressDialog() {
        if (materialDialog != null) {
            Logs.log(TAG, "hideProgressDialog");
            materialDialog.dismiss();
        }
    }

    /**
     * True only with an active network that is connected; no active network gives false.
     */
    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    public void hideSoftKeyboard() {

        // Skipped when nothing has focus, since hiding needs a focused view's window token.
        if (getCurrentFocus() != null) {

            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Needs onCreate to have run, since apiProcess is created there; an earlier call throws
     * NullPointerException, as does callApi.
     */
    public void setDataReturnListener(DataReturnListener dataReturnListener) {
        apiProcess.setDataReturnListener(dataReturnListener);
    }

    public void callApi(int method, final String api, final String param, boolean showProgress) {
        apiProcess.callApi(method, api, param, showProgress);
    }


}
