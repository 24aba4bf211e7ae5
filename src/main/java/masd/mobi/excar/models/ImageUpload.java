/*
 * Image slot holding a local path, a default drawable resource id, an image URL and an id, with
 * constructors for a local path or a resource.
 */
package masd.mobi.excar.models;

public class ImageUpload {
    public String localStorage;
    /**
     * Integer rather than int, so null marks a slot that has no resource.
     */
    public Integer defaultDrawableResource;
    public String imageURL;
    public Integer id;

    public ImageUpload() {
    }

    public ImageUpload(String _localStorage) {
        this.localStorage = _localStorage;
    }

    public ImageUpload(int defaultDrawableResource) {
        this.defaultDrawableResource = defaultDrawableResource;
    }
}
