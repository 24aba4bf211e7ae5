// Stand-in for Google Play services' Person: a profile made from the stand-in account's name; toString gives it as JSON.
package com.google.android.gms.plus.model.people;

import org.json.JSONException;
import org.json.JSONObject;

public class Person {

    public static class Image {

        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private final String id;

    private final String displayName;

    private final String url;

    private final Image image;

    public Person(String accountName) {
        // The id and profile URL come from the account name's hash here, not real profile data;
        // the display name is its part before '@'.
        id = String.valueOf(accountName.hashCode() & Integer.MAX_VALUE);
        int at = accountName.indexOf('@');
        displayName = at < 0 ? accountName : accountName.substring(0, at);
        url = "https://plus.example/" + id;
        image = new Image(url + "/photo.jpg?sz=50");
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUrl() {
        return url;
    }

    public Image getImage() {
        return image;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("id", id).put("displayName", displayName).put("url", url)
                    .put("image", new JSONObject().put("url", image.getUrl())).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
