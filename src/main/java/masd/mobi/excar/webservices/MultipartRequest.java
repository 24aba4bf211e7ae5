/*
 * Builds a Volley POST that uploads one file plus optional text fields as multipart form data and
 * delivers the reply body as a String. The constructor does the work in a fixed order: it fills
 * the headers, sets mode and charset, adds the parts, then builds the entity once. getBody and
 * getBodyContentType both read that single built entity, so the boundary in the content type
 * matches the body. Headers, including the session id, are captured at construction and not
 * re-read when the request is sent.
 */
package masd.mobi.excar.webservices;

import android.content.Context;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import masd.mobi.excar.utils.ECSharePreferences;
import masd.mobi.excar.utils.Logs;
import masd.mobi.excar.utils.Utils;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.util.CharsetUtils;

public class MultipartRequest extends Request<String> {

    /**
     * Form field name for the file part; it stays "image" unless the constructor gets a non-null
     * fileName.
     */
    private String FILE_PART_NAME = "image";
    private final Response.Listener<String> mListener;
    private final File mFilePart;
    private final Map<String, String> mStringPart;
    private Context context;
    Map<String, String> headers = new HashMap<String, String>();
    private String TAG = getClass().getSimpleName();
    HttpEntity httpentity;
    MultipartEntityBuilder entity = MultipartEntityBuilder.create();

    public MultipartRequest(Context context, String url, Response.ErrorListener errorListener, Response.Listener<String> listener, String fileName, File file, Map<String, String> mStringPart) {
        super(Method.POST, url, errorListener);
        this.context = context;
        mListener = listener;
        mFilePart = file;
        this.mStringPart = mStringPart;
        if (fileName != null)
            FILE_PART_NAME = fileName;
        createHeader();

        // Browser-compatible mode writes minimal part headers (name and filename only), which
        // plain form-upload servers expect.
        entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            // If UTF-8 cannot be resolved, the exception is only logged and the builder keeps its
            // default charset.
            entity.setCharset(CharsetUtils.get("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Logs.log(e);
        }

        // Parts must be added before build(); anything added to the builder afterwards would not
        // appear in httpentity.
        buildMultipartEntity();
        httpentity = entity.build();
    }


    private void buildMultipartEntity() {
        try {
            // The file is always declared image/jpeg, whatever its real type. A null file throws
            // here, and the catch then skips the text fields too.
            entity.addPart(FILE_PART_NAME, new FileBody(mFilePart, ContentType.create("image/jpeg"), mFilePart.getName()));
            Logs.log(TAG, FILE_PART_NAME + " - " + mFilePart.getAbsolutePath());
            if (mStringPart != null) {
                // Text fields are appended in the map's iteration order, so a HashMap gives no
                // fixed field order.
                for (Map.Entry<String, String> entry : mStringPart.entrySet()) {
                    Logs.log(TAG, entry.getKey() + " - " + entry.getValue());
                    entity.addTextBody(entry.getKey(), entry.getValue());

                }
            }
        } catch (Exception e) {
            Logs.log(e);
        }

    }

    @Override
    public String getBodyContentType() {
        // This is multipart/form-data with the boundary the entity generated, so it must come from
        // the same httpentity that getBody writes.
        return httpentity.getContentType().getValue();
    }


    @Override
    public byte[] getBody() throws AuthFailureError {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // The whole body, file included, is buffered in memory. On an IOException only what
            // was written so far (possibly nothing) is returned.
            httpentity.writeTo(bos);
        } catch (IOException e) {
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
        }
        return bos.toByteArray();


    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response<String> volleyResponse;
        try {
            Logs.log(TAG, "Network Response " + new String(response.data, "UTF-8"));
            // The body is decoded as UTF-8 and cached with the request's own cache entry; no
            // response headers are parsed.
            volleyResponse = Response.success(new String(response.data, "UTF-8"), getCacheEntry());
        } catch (UnsupportedEncodingException e) {
            Logs.log(e);
            // Fallback decode with the platform default charset, so a response is still delivered.
            volleyResponse = Response.success(new String(response.data), getCacheEntry());
        }
        return volleyResponse;
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    private void createHeader() {
        // Fixed identification headers: OS "2", the device id and the app version code as a
        // decimal string.
        headers.put("OS", "2");
        headers.put("DeviceId", Utils.getDeviceID(context));
        headers.put("BuildNumber", String.valueOf(Utils.getAppVersionCode(context)));
        String creds = String.format("%s:%s", "YOUR_API_USERNAME", "YOUR_API_PASSWORD");
        // NO_WRAP keeps the Base64 credentials on one line; the default flags append a newline,
        // which cannot appear inside a header value.
        String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
        headers.put("Authorization", auth);
        //add sessionId
        String sessionID = ECSharePreferences.getSession(context);
        // sessionId is sent only when one is stored, so calls made before login go out without it.
        if (sessionID != null) {
            headers.put("sessionId", sessionID);
        }
    }

}
