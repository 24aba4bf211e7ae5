/*
 * Holds a multi-choice selection as three parallel lists: texts, indexs and ids. It turns the
 * texts into a comma-joined name and converts indexs and texts to and from arrays.
 */
package masd.mobi.excar.models;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class MultiSelected {
    public ArrayList<String> texts;
    public ArrayList<Integer> indexs;
    public ArrayList<Integer> ids;

    public MultiSelected() {
        texts = new ArrayList<>();
        indexs = new ArrayList<>();
        ids = new ArrayList<>();
    }

    /**
     * Returns "" for null or empty texts; ["X","Y"] becomes "X,Y".
     */
    public String getName() {
        String text = "";
        if (texts != null && texts.size() > 0) {

            text = TextUtils.join(",", texts);
        }

        return text;
    }

    public Integer[] getArrayIndex() {
        // A sized array is passed, so toArray fills and returns it as Integer[].
        return indexs.toArray(new Integer[indexs.size()]);
    }

    public void setArrayIndex(Integer[] whichs) {

        // Copies into a new resizable list; a null array throws NullPointerException.
        indexs = new ArrayList<Integer>(Arrays.asList(whichs));
    }

    public String[] getArrayText() {
        return texts.toArray(new String[texts.size()]);
    }

    @SuppressWarnings("unchecked")
    public void setArrayText(CharSequence[] strings) {

        // The raw ArrayList is what needs the unchecked suppression above.
        texts = new ArrayList(Arrays.asList(strings));
    }
}
