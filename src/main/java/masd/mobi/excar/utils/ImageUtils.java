package masd.mobi.excar.utils;

public class ImageUtils {

    /**
     * Name of the app's folder under the shared Pictures directory.
     */
    public static String FOLDER_IMAGE = "ExCar";
}
