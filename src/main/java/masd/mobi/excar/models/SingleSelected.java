/*
 * Single-choice selection holding text, index and id, which starts with index -1 and logs each set
 * call.
 */
package masd.mobi.excar.models;

import android.text.TextUtils;

import masd.mobi.excar.utils.Logs;

public class SingleSelected {
    // Properties
    public String text;
    public Integer index;
    public Integer id;

    private String TAG;

    // Constructor
    public SingleSelected() {
        TAG = getClass().getSimpleName();
        // -1 marks that nothing is selected yet; text and id stay null.
        index = -1;
    }


    // METHODs
    public String getName() {
        String name = "";
        // Null or empty text gives "".
        if (!TextUtils.isEmpty(text)) {
            name = text;
        }
        return name;
    }

    /**
     * Replaces all three values at once, logging them under the class's simple name.
     */
    public void set(String _text, Integer _index, Integer _id) {
        Logs.log(TAG, "set text: " + _text + " - index:" + _index + " - id:" + _id);
        text = _text;
        index = _index;
        id = _id;
    }

    // END METHODs
}
