package masd.mobi.excar.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Rewrites the field's number with comma thousands grouping as the user types, keeping the cursor
 * at the end, then hands the grouped text to onChange.
 */
public abstract class NumberTextWatcher implements TextWatcher {

    private final EditText editText;

    public NumberTextWatcher(EditText editText) {
        this.editText = editText;
    }

    public abstract void onChange(CharSequence s);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String plain = s.toString().replace(",", "");
        String grouped = plain.isEmpty() ? "" : Utils.priceWithDecimal(plain);
        if (!grouped.equals(s.toString())) {
            // Detached while rewriting, so the change made here does not call back into this.
            editText.removeTextChangedListener(this);
            editText.setText(grouped);
            editText.setSelection(grouped.length());
            editText.addTextChangedListener(this);
        }
        onChange(editText.getText());
    }
}
