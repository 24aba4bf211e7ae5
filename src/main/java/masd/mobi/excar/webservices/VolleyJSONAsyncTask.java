/*
 * Wraps a single VolleyJSONRequest and gives its outcome to subclass hooks, with an optional
 * progress dialog on a BaseActivity. The constructor builds the request with Volley listeners that
 * call processResponse or processError at position 0. execute adds it to the queue, or calls
 * onErrorBeforeRun when the queue is null. execute(boolean) first records autoProgress and may
 * show a cancellable dialog. Cancelling the dialog sets isCancelRequest and cancels every request.
 * From then on, responses and errors only close the dialog and never reach the hooks. The task
 * starts no thread of its own; Volley does the network work.
 */
package masd.mobi.excar.webservices;

import android.content.Context;
import android.content.DialogInterface;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import masd.mobi.excar.BaseActivity;
import masd.mobi.excar.R;
import masd.mobi.excar.utils.Logs;

import org.json.JSONObject;

public abstract class VolleyJSONAsyncTask {
    public enum TYPE_LOADING {
        REFRESH, LOAD_MORE, FIRST_LOAD, NO_SHOW_LOADING
    }
    /**
     * Public so subclasses and their callers can read the endpoint and the JSON body that was
     * sent.
     */
    public String url;
    public String jsonRequest;

    /**
     * Holds exactly one request, added in the constructor; the position passed to every hook
     * indexes this list, and Volley callbacks always use 0.
     */
    ArrayList<VolleyJSONRequest> arrayRequest = new ArrayList<VolleyJSONRequest>();

    private Context mContext;
    private RequestQueue queue;
    /**
     * Set only by execute(boolean); when true, a normal response or error closes the progress
     * dialog before the hook runs.
     */
    boolean autoProgress = false;
    /**
     * Set only through setCancelRequest, which the dialog's cancel listener calls; once true, no
     * result reaches the subclass hooks.
     */
    boolean isCancelRequest = false;
    private String TAG = this.getClass().getName();

    public VolleyJSONAsyncTask(final Context context, RequestQueue request_queue, int method, String url, String json) {
        this.url = url;
        this.jsonRequest = json;
        VolleyJSONRequest request;
        Logs.log(TAG, "url:" + url);
        mContext = context;
        queue = request_queue;

        // A non-null json string picks the constructor that sends it as the request body; null
        // picks the constructor without a body.
        if (json != null) {
            Logs.log(TAG, "param:" + json);
            request = new VolleyJSONRequest(context, method,
                    url, json, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    processResponse(response, 0);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    processError(error, 0);
                }
            });
        } else {
            request = new VolleyJSONRequest(context, method,
                    url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    processResponse(response, 0);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    processError(error, 0);
                }
            });
        }
        // Tagging with the owning activity's TAG groups its requests in the queue; other contexts
        // leave the request untagged.
        if (mContext instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) mContext;
            request.setTag(baseActivity.TAG);
        }

        arrayRequest.add(request);
    }

    public int getTotalRequest() {
        return this.arrayRequest.size();
    }

    public boolean isCancelRequest() {
        return isCancelRequest;
    }

    public void setCancelRequest(boolean isCancelRequest) {
        this.isCancelRequest = isCancelRequest;
    }

    public abstract void onPreExecute(RequestQueue queue, ArrayList<VolleyJSONRequest> arrayRequest, int position);

    public abstract void onErrorBeforeRun(RequestQueue queue, ArrayList<VolleyJSONRequest> arrayRequest, int position);

    public abstract void onPostSuccessExecute(RequestQueue queue, ArrayList<VolleyJSONRequest> arrayRequest, int position, JSONObject result);

    public void onPostErrorExecute(RequestQueue queue, ArrayList<VolleyJSONRequest> arrayRequest,
                                   int position, JSONObject result) {
        Logs.log(TAG, "onPostErrorExecute: " + result.toString());
    }

    public void onErrorExecute(RequestQueue queue, ArrayList<VolleyJSONRequest> arrayRequest, int position, VolleyError error) {
        Logs.log(TAG, "onErrorExecute: " + error.getMessage());
    }

    /**
     * onPreExecute runs before each request is queued. With a null queue the dialog is closed
     * (only when autoProgress) and onErrorBeforeRun is called, because no Volley callback will
     * ever arrive.
     */
    public void execute() {
        for (int i = 0; i < arrayRequest.size(); i++) {
            onPreExecute(queue, arrayRequest, i);
            if (queue != null && arrayRequest.get(i) != null) {
                queue.add(arrayRequest.get(i));
            } else {
                if (mContext instanceof BaseActivity && autoProgress) {
                    BaseActivity baseActivity = (BaseActivity) mContext;
                    baseActivity.hideProgressDialog();
                }
                onErrorBeforeRun(queue, arrayRequest, i);
            }
        }
    }

    /**
     * autoProgress must be stored before execute() so that processResponse and processError know
     * to close the dialog this call opened.
     */
    public void execute(boolean autoProgress) {
        this.autoProgress = autoProgress;
        if (autoProgress && mContext instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) mContext;
            // The dialog's cancel listener is the only code here that cancels the requests.
            baseActivity.showProgressDialog(mContext.getString(R.string.loading), new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    setCancelRequest(true);
                    // cancel All request
                    for (int i = 0; i < arrayRequest.size(); i++) {
                        arrayRequest.get(i).cancel();
                    }
                }
            });
        }
        execute();
    }

    public void processResponse(JSONObject response, int position) {
        // After a cancel the dialog is closed even when autoProgress is false, and the result is
        // discarded.
        if (isCancelRequest) {
            if (mContext instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) mContext;
                baseActivity.hideProgressDialog();
            }
        } else {
            if (autoProgress && mContext instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) mContext;
                baseActivity.hideProgressDialog();
            }
            // A null response is dropped with no hook call, so the subclass hears nothing back for
            // it.
            if (response != null && !response.equals("")) {
                // Exceptions thrown by the subclass hook are caught and logged so they do not
                // escape into Volley's delivery code.
                try {
                    onPostSuccessExecute(queue, arrayRequest, position, response);
                } catch (Exception e) {
                    Logs.log(e);
                }
            }
        }
    }

    /**
     * Mirrors processResponse: a cancelled task only closes the dialog; otherwise the dialog is
     * closed when autoProgress and the error goes to onErrorExecute.
     */
    public void processError(VolleyError error, int position) {
        if (isCancelRequest) {
            if (mContext instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) mContext;
                baseActivity.hideProgressDialog();
            }
        } else {
            if (autoProgress && mContext instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) mContext;
                baseActivity.hideProgressDialog();
            }
            onErrorExecute(queue, arrayRequest, position, error);
        }
    }
}
