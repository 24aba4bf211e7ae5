/*
 * Callback pair reporting either a request's parsed JSON success or its JSON error.
 */
package masd.mobi.excar.interfaces;

import org.json.JSONObject;

public interface DataReturnListener {
	public void getDataSuccess(String url, JSONObject jObj, String tag, Object[] arrData);

	public void onError(JSONObject error);
}
