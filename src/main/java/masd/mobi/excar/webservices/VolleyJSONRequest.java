/*
 * Volley request that sends an optional string as a UTF-8 JSON body and turns the reply bytes into
 * a JSONObject for the listener. The constructor fills the header map once from the device id, the
 * app version code, a Basic authorization value and the stored session. getHeaders then returns
 * that same map for the whole life of the request.
 */
package masd.mobi.excar.webservices;

import android.content.Context;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import masd.mobi.excar.utils.ECSharePreferences;
import masd.mobi.excar.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request with an optional raw JSON body whose reply is parsed as a JSONObject. It sends the same
 * headers as MultipartRequest.
 */
public class VolleyJSONRequest extends Request<JSONObject> {

    private final Response.Listener<JSONObject> mListener;
    private final String mRequestBody;
    private Context context;
    /**
     * Package-private and mutable; this map is the one getHeaders hands to Volley.
     */
    Map<String, String> headers = new HashMap<String, String>();

    public VolleyJSONRequest(Context context, int method, String url, String jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.context = context;
        mListener = listener;
        mRequestBody = jsonRequest;
        // Built once here, like MultipartRequest: the session stored now is the one sent.
        createHeader();
    }

    public VolleyJSONRequest(Context context, int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Body-less form: mRequestBody is null, so getBody returns null.
        this(context, method, url, null, listener, errorListener);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            // Null when the request was built without a body; otherwise the string's UTF-8 bytes,
            // matching the charset in getBodyContentType.
            return mRequestBody == null ? null : mRequestBody.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The reply is decoded as UTF-8 whatever charset it declares. A body that is not a
            // JSON object becomes a ParseError, which Volley passes to the error listener instead
            // of mListener.
            return Response.success(new JSONObject(new String(response.data, "UTF-8")), getCacheEntry());
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    private void createHeader() {
        headers.put("OS", "2");
        headers.put("DeviceId", Utils.getDeviceID(context));
        headers.put("BuildNumber", String.valueOf(Utils.getAppVersionCode(context)));
        String creds = String.format("%s:%s", "YOUR_API_USERNAME", "YOUR_API_PASSWORD");
        // NO_WRAP: a trailing newline is not allowed in a header value.
        headers.put("Authorization", "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP));
        String sessionID = ECSharePreferences.getSession(context);
        // With no stored session the sessionId header is left out entirely rather than sent empty.
        if (sessionID != null) {
            headers.put("sessionId", sessionID);
        }
    }
}
