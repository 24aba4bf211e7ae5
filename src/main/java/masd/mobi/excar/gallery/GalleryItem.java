/*
 * Holds one gallery entry's image path, thumbnail path and a selection flag that starts false.
 */
package masd.mobi.excar.gallery;

public class GalleryItem {
    public String sdcardPath;
    public String thumbPath;
    public boolean isSeleted = false;
}
