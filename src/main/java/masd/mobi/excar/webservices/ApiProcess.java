/*
 * Sends one JSON call through the app-wide Volley queue and routes the reply to the registered
 * DataReturnListener. Each callApi wraps the call in a CallApiAsync, whose callbacks pick a
 * listener method from the numeric "code" in the response. SUCCESS, DATA_NOT_EXISTS,
 * OBJECT_NOT_ACTIVE and EXPIRED go to getDataSuccess. EXPIRED also signs the user out and
 * broadcasts a local "logout" intent. Other codes, transport errors and a request that could not
 * be queued reach onError. The listener and TAG fields are read only when a callback runs, so one
 * instance's settings apply to every call still in flight.
 */
package masd.mobi.excar.webservices;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.facebook.login.LoginManager;

import java.util.ArrayList;

import masd.mobi.excar.ECApplication;
import masd.mobi.excar.controller.StoredInfoData;
import masd.mobi.excar.enums.ResponseEnum;
import masd.mobi.excar.interfaces.DataReturnListener;
import masd.mobi.excar.utils.Logs;

import org.json.JSONObject;

public class ApiProcess {
    private Context context;
    /**
     * Log tag for every call made through this instance; it defaults to the simple class name and
     * can be replaced with setTAG.
     */
    private String TAG;
    public DataReturnListener dataReturnListener;

    public ApiProcess(Context context) {
        this.context = context;
        this.TAG = getClass().getSimpleName();
    }

    public void setTAG(String TAG) {
        this.TAG = TAG;
    }

    public void setDataReturnListener(DataReturnListener dataReturnListener) {
        this.dataReturnListener = dataReturnListener;
    }


    /**
     * With no extra arguments the varargs array reaches the task as an empty Object[], so
     * getDataSuccess gets a zero-length array, not null.
     */
    public void callApi(int method, String api, String param, boolean showProgress) {
        new CallApiAsync(context, ECApplication.getInstance().getRequestQueue(), method, api, param).execute(showProgress);
    }

    /**
     * The extra objects are handed back as-is to getDataSuccess, so the caller can tell which
     * request a reply belongs to.
     */
    public void callApi(int method, String api, String param, boolean showProgress, Object... objects) {
        new CallApiAsync(context, ECApplication.getInstance().getRequestQueue(), method, api, param, objects).execute(showProgress);
    }


    private class CallApiAsync extends VolleyJSONAsyncTask {

        private Object[] objects;

        public CallApiAsync(Context context, RequestQueue request_queue, int method, String url, String json, Object... objects) {
            super(context, request_queue, method, url, json);
            this.objects = objects;
        }

        @Override
        public void onPreExecute(RequestQueue queue, ArrayList<VolleyJSONRequest> arrayRequest, int position) {

        }

        @Override
        public void onPostSuccessExecute(RequestQueue queue, ArrayList<VolleyJSONRequest> arrayRequest, int position, JSONObject result) {
            // result is non-null here because processResponse drops null responses before calling
            // this hook.
            Logs.log("v", TAG, this.url + ":" + result.toString());
            try {
                if (dataReturnListener != null) {
                    // getInt throws if "code" is missing or not numeric; the catch below only logs
                    // it, so the listener gets no callback at all for such a reply.
                    int code = result.getInt("code");
                    if (code == ResponseEnum.SUCCESS.getValue() || code == ResponseEnum.DATA_NOT_EXISTS.getValue()
                            || code == ResponseEnum.OBJECT_NOT_ACTIVE.getValue()) {
                        dataReturnListener.getDataSuccess(this.url, result, jsonRequest, objects);
                    } else {
                        if (code == ResponseEnum.EXPIRED.getValue()) {
                            // For an expired session the caller still receives the raw result
                            // first, and only then are the Facebook SDK login and the stored app
                            // session cleared.
                            dataReturnListener.getDataSuccess(this.url, result, jsonRequest, objects);
                            LoginManager.getInstance().logOut();
                            // log out ex-car
                            StoredInfoData.getInstance(context).logout();
                            // The "logout" action reaches only receivers registered with
                            // LocalBroadcastManager inside this process.
                            Intent intent = new Intent("logout");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        } else {
                            dataReturnListener.onError(result);
                        }

                    }
                }
            } catch (Exception e) {
                Logs.log(e);
            }
        }

        @Override
        public void onErrorBeforeRun(RequestQueue queue, ArrayList<VolleyJSONRequest> arrayRequest, int position) {
            // The queue was null, so the request never left the device; the listener gets
            // onError(null) and must accept a null argument.
            Logs.log("w", TAG, "onErrorBeforeRun when call " + url);
            if (dataReturnListener != null) {
                dataReturnListener.onError(null);
            }
        }


        @Override
        public void onPostErrorExecute(RequestQueue queue, ArrayList<VolleyJSONRequest> arrayRequest, int position, JSONObject result) {
            Logs.log("w", TAG, "onPostErrorExecute when call " + url + " with result : " + result.toString());
            if (dataReturnListener != null) {
                dataReturnListener.onError(result);
            }
        }

        @Override
        public void onErrorExecute(RequestQueue queue, ArrayList<VolleyJSONRequest> arrayRequest, int position, VolleyError error) {
            // super only logs the Volley error message; the listener again gets null because there
            // is no JSON body to pass.
            super.onErrorExecute(queue, arrayRequest, position, error);
            Logs.log("w", TAG, "onErrorExecute when call " + url + " with result : " + error.toString());
            if (dataReturnListener != null) {
                dataReturnListener.onError(null);
            }
        }
    }

}
