/*
 * Same single-request flow as the JSON task, but for a MultipartRequest file upload whose reply
 * arrives as a String. The constructor builds the upload and wires its Volley listeners to
 * processError and processResponse at position 0. execute queues it or reports onErrorBeforeRun
 * when the queue is null, and execute(boolean) can first show a cancellable progress dialog on a
 * BaseActivity. Dialog cancellation, the isCancelRequest flag and dialog hiding follow the same
 * rules as in the JSON task.
 */
package masd.mobi.excar.webservices;

import android.content.Context;
import android.content.DialogInterface;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import masd.mobi.excar.BaseActivity;
import masd.mobi.excar.R;
import masd.mobi.excar.utils.Logs;

public abstract class VolleyMultypartAsyncTask {
    public String url;
    /**
     * Holds the one upload created in the constructor; hook positions index this list, and
     * callbacks always pass 0.
     */
    ArrayList<MultipartRequest> arrayRequest = new ArrayList<MultipartRequest>();
    private Context mContext;
    private RequestQueue queue;
    boolean autoProgress = false;
    /**
     * Once the dialog is cancelled this is true, and later responses or errors only close the
     * dialog.
     */
    boolean isCancelRequest = false;
    private String TAG = this.getClass().getName();

    public VolleyMultypartAsyncTask(final Context context, RequestQueue request_queue, int method, String url, String fileName, File file, Map<String, String> param) {
        this.url = url;
        MultipartRequest request;
        Logs.log(TAG, "url:" + url);
        mContext = context;
        queue = request_queue;

        // MultipartRequest takes the error listener before the success listener, the reverse of
        // the JSON request's argument order.
        request = new MultipartRequest(context, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                processError(error, 0);

            }
        }, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                processResponse(response, 0);
            }
        }, fileName, file, param);

        // Requests from a BaseActivity carry its TAG, which groups them in the queue by owning
        // activity.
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

    public abstract void onPreExecute(RequestQueue queue, ArrayList<MultipartRequest> list, int position);

    public abstract void onErrorBeforeRun(RequestQueue queue, ArrayList<MultipartRequest> list, int position);

    public abstract void onPostSuccessExecute(RequestQueue queue, ArrayList<MultipartRequest> list, int position, String result);

    /**
     * Default error handling only logs the message; subclasses override it to react.
     */
    public void onErrorExecute(RequestQueue queue, ArrayList<MultipartRequest> list, int position, VolleyError error) {
        Logs.log(TAG, "onErrorExecute: " + error.getMessage());
    }

    /**
     * Each request gets onPreExecute before queuing; a null queue closes the dialog when
     * autoProgress is set and calls onErrorBeforeRun instead.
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
     * autoProgress is stored first, so the response and error paths close the dialog shown here.
     */
    public void execute(boolean autoProgress) {
        this.autoProgress = autoProgress;
        if (autoProgress && mContext instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) mContext;
            baseActivity.showProgressDialog(mContext.getString(R.string.loading), new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Marks the task cancelled before cancelling requests, so any reply still
                    // delivered is dropped by the flag check.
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

    public void processResponse(String response, int position) {
        // When cancelled, the dialog is closed whatever autoProgress is, and the response is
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
            // A null or empty string reply is not delivered, so the subclass gets no callback for
            // an empty upload response.
            if (response != null && !response.equals("")) {
                // Exceptions from the subclass hook are logged here rather than thrown back into
                // Volley.
                try {
                    onPostSuccessExecute(queue, arrayRequest, position, response);
                } catch (Exception e) {
                    Logs.log(e);
                }
            }
        }
    }

    /**
     * Cancelled tasks only close the dialog; otherwise the dialog closes when autoProgress and the
     * error goes to onErrorExecute.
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
