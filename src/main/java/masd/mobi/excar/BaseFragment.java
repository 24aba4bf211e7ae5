/*
 * Base fragment that gives subclasses a log tag, the shared image loader and an ApiProcess of its
 * own, and routes every dialog helper to the host activity. Each dialog method checks whether the
 * host is a BaseActivity or a BaseSlidingFragmentActivity and calls the matching method there, so
 * the dialogs and their one-at-a-time rules belong to the host. With any other host, or none, a
 * dialog call does nothing. Because the host owns the dialogs, a fragment and its activity share
 * one alert and one progress dialog.
 */
package masd.mobi.excar;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import masd.mobi.excar.interfaces.DataReturnListener;
import masd.mobi.excar.utils.Logs;
import masd.mobi.excar.webservices.ApiProcess;

public class BaseFragment extends Fragment {


    /**
     * Runtime subclass's simple name, used as the tag in the activity-result log.
     */
    public String TAG;

    /**
     * Taken from getActivity in onCreate, so it is the host activity the fragment had when
     * created.
     */
    public Context context;

    public ImageLoader imageLoader;

    public ApiProcess apiProcess;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = this.getClass().getSimpleName();
        context = getActivity();

        imageLoader = ImageLoader.getInstance();
        // A separate ApiProcess from the host's own, built with the host as context; the listener
        // and calls below go only to this instance.
        apiProcess = new ApiProcess(context);

    }

    /**
     * apiProcess exists only after onCreate, so calling this or callApi earlier throws
     * NullPointerException.
     */
    public void setDataReturnListener(DataReturnListener dataReturnListener) {
        apiProcess.setDataReturnListener(dataReturnListener);
    }

    public void callApi(int method, final String api, final String param, boolean showProgress) {
        apiProcess.callApi(method, api, param, showProgress);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logs.log("v", TAG, "onActivityResult - requestCode: " + requestCode + " - resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Exceptions from the host call are logged and swallowed here, on top of the host's own catch.
     */
    public void showConfirmDialog(final String message, MaterialDialog.ButtonCallback onButtonListener) {

        try {
            // getActivity returns null once the fragment is detached, and instanceof is false for
            // null, so a detached fragment shows nothing rather than failing.
            Activity activity = getActivity();
            if (activity instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) activity;
                baseActivity.showConfirmDialog(message, onButtonListener);
            } else if (activity instanceof BaseSlidingFragmentActivity) {
                BaseSlidingFragmentActivity baseSlidingFragmentActivity = (BaseSlidingFragmentActivity) activity;
                baseSlidingFragmentActivity.showConfirmDialog(message, onButtonListener);
            }


        } catch (Exception e) {
            Logs.log(e);
        }

    }

    public void showAlertDialog(final String message) {

        try {
            Activity activity = getActivity();
            if (activity instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) activity;
                baseActivity.showAlertDialog(message);
            } else if (activity instanceof BaseSlidingFragmentActivity) {
                BaseSlidingFragmentActivity baseSlidingFragmentActivity = (BaseSlidingFragmentActivity) activity;
                baseSlidingFragmentActivity.showAlertDialog(message);
            }

        } catch (Exception e) {
            Logs.log(e);
        }

    }

    /**
     * No try block here, so an exception from the host's hide passes to the caller.
     */
    public void hideDialog() {

        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            baseActivity.hideDialog();
        } else if (activity instanceof BaseSlidingFragmentActivity) {
            BaseSlidingFragmentActivity baseSlidingFragmentActivity = (BaseSlidingFragmentActivity) activity;
            baseSlidingFragmentActivity.hideDialog();
        }
    }

    /**
     * Passing null keeps the host dialog's current text, because the host sets content only for a
     * non-null message.
     */
    public void showProgressDialog(String message) {

        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            baseActivity.showProgressDialog(message);
        } else if (activity instanceof BaseSlidingFragmentActivity) {
            BaseSlidingFragmentActivity baseSlidingFragmentActivity = (BaseSlidingFragmentActivity) activity;
            baseSlidingFragmentActivity.showProgressDialog(message);
        }
    }

    /**
     * The listener goes to the host's shared progress dialog; it is set again on every show.
     */
    public void showProgressDialog(String message, DialogInterface.OnCancelListener onCancelListener) {

        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            baseActivity.showProgressDialog(message, onCancelListener);
        } else if (activity instanceof BaseSlidingFragmentActivity) {
            BaseSlidingFragmentActivity baseSlidingFragmentActivity = (BaseSlidingFragmentActivity) activity;
            baseSlidingFragmentActivity.showProgressDialog(message, onCancelListener);
        }
    }


    /**
     * The host's hide only dismisses the progress dialog, so its cancel listener does not run.
     */
    public void hideProgressDialog() {

        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            baseActivity.hideProgressDialog();
        } else if (activity instanceof BaseSlidingFragmentActivity) {
            BaseSlidingFragmentActivity baseSlidingFragmentActivity = (BaseSlidingFragmentActivity) activity;
            baseSlidingFragmentActivity.hideProgressDialog();
        }
    }


}
