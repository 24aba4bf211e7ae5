/*
 * Base for app screens that gives subclasses shared helpers: one alert or confirm dialog at a
 * time, a progress dialog that is built once and reused, network and keyboard checks, and API
 * calls passed to an ApiProcess. onCreate sets context, TAG, the image loader and apiProcess, so
 * these helpers depend on it having run. The alert and progress dialogs live in separate fields,
 * so both can be on screen together. onStop cancels queued requests under this class's tag, and
 * onDestroy dismisses both dialogs.
 */
package masd.mobi.excar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.inputmethod.InputMethodManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.nostra13.universalimageloader.core.ImageLoader;

import masd.mobi.excar.interfaces.DataReturnListener;
import masd.mobi.excar.utils.Logs;
import masd.mobi.excar.webservices.ApiProcess;

public class BaseActivity extends AppCompatActivity {

    public Context context;

    /**
     * Set in onCreate to the runtime subclass's simple name, so a subclass named LoginActivity
     * logs as "LoginActivity"; onStop also uses it as the tag to cancel requests by.
     */
    public String TAG;

    public ImageLoader imageLoader;

    /**
     * Holds only the latest alert or confirm dialog; each show dismisses a visible one before
     * replacing it.
     */
    public MaterialDialog dialog;

    /**
     * Progress dialog, created on the first show and kept afterwards, since hideProgressDialog
     * dismisses it without clearing the field.
     */
    public MaterialDialog materialDialog;

    public Toolbar toolbar;

    public ApiProcess apiProcess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = getClass().getSimpleName();
        context = this;
        imageLoader = ImageLoader.getInstance();
        apiProcess = new ApiProcess(context);
    }

    /**
     * Looks up R.id.toolbar in the current content view, so call it after setContentView has
     * installed a layout with that id.
     */
    public void addToolBarAsActionBar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Logs.log("v", TAG, "onActivityResult - requestCode: " + requestCode
                + " - resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Message with no buttons that the user closes by touching outside; any exception while
     * building or showing is logged and swallowed, so the caller gets no error.
     */
    public void showAlertDialog(final String message) {
        try {
            // The field is about to be overwritten, so a visible old dialog is dismissed now while
            // it can still be reached, keeping one alert on screen.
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
     * Clearing the field makes a second call do nothing and lets the next show build a fresh
     * dialog.
     */
    public void hideDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Single OK button; autoDismiss closes the dialog after the press, and the callback decides
     * what happens next.
     */
    public void showAlertDialog(final String message,
            MaterialDialog.ButtonCallback onButtonListener) {

        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = new MaterialDialog.Builder(this).content(message)
                    .positiveText(R.string.ok)
                    .autoDismiss(true).callback(onButtonListener).build();
            dialog.show();
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    /**
     * Like the OK alert but with a Cancel button too, so the callback can tell the two answers
     * apart.
     */
    public void showConfirmDialog(final String message,
            MaterialDialog.ButtonCallback onButtonListener) {

        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = new MaterialDialog.Builder(this).content(message)
                    .positiveText(R.string.ok)
                    .negativeText(R.string.cancel)
                    .autoDismiss(true).callback(onButtonListener).build();
            dialog.show();
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    /**
     * Sets no cancel listener, so a listener left by an earlier two-argument call still runs if
     * the user cancels this show.
     */
    public void showProgressDialog(String message) {

        try {
            // The progress dialog is built once and reused. Its title and theme come from the
            // first build only.
            if (materialDialog == null) {
                materialDialog = new MaterialDialog.Builder(this)
                        .theme(Theme.LIGHT)
                        .title(R.string.progress_dialog)
                        .content(R.string.please_wait)
                        .progress(true, 0).build();
            }
            // A null message keeps the dialog's last content: after showProgressDialog("Saving")
            // then showProgressDialog(null), it still reads Saving, not the please-wait text.
            if (message != null) {
                materialDialog.setContent(message);
            }

            materialDialog.show();
        } catch (Exception e) {
            Logs.log(e);
        }
    }

    public void showProgressDialog(String message,
            DialogInterface.OnCancelListener onCancelListener) {

        try {
            // The dialog is reused, so the listener is set on each show: a user cancel reaches
            // the caller that showed it last.
            if (materialDialog == null) {
                materialDialog = new MaterialDialog.Builder(this)
                        .theme(Theme.LIGHT)
                        .title(R.string.progress_dialog)
                        .content(R.string.please_wait)
                        .cancelListener(onCancelListener)
                        .progress(true, 0).build();
            }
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
     * The dialog is kept for reuse and is not set to null. It is dismissed, not cancelled, so a
     * normal hide runs no cancel listener.
     */
    public void hideProgressDialog() {
        if (materialDialog != null) {
            Logs.log(TAG, "hideProgressDialog");
            materialDialog.dismiss();
        }
    }

    /**
     * True only when an active network exists and reports itself connected; with no active
     * network, as in airplane mode, it returns false.
     */
    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    public void hideSoftKeyboard() {

        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (getCurrentFocus() != null) {

            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Both delegates use apiProcess, which is null until onCreate runs, so calling them earlier
     * throws NullPointerException.
     */
    public void setDataReturnListener(DataReturnListener dataReturnListener) {
        apiProcess.setDataReturnListener(dataReturnListener);
    }

    public void callApi(int method, final String api, final String param,
            boolean showProgress) {
        apiProcess.callApi(method, api, param, showProgress);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog left showing would leak its window with the activity.
        hideDialog();
        hideProgressDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Runs on every stop, not only when the screen finishes, so leaving it even briefly
        // cancels its pending requests; requests under other tags stay queued.
        if (ECApplication.getInstance().getRequestQueue() != null) {
            //Cancels all requests in this queue with the given tag.
            ECApplication.getInstance().getRequestQueue().cancelAll(TAG);
        }
    }
}
