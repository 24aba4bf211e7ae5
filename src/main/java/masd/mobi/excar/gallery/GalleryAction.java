/*
 * String constants naming the two gallery modes: picking one image or picking several.
 */
package masd.mobi.excar.gallery;

public class GalleryAction {
    public static final String ACTION_PICK = "ACTION_PICK";
    public static final String ACTION_MULTIPLE_PICK = "ACTION_MULTIPLE_PICK";
}
