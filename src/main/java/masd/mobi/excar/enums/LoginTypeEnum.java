/*
 * Login methods, each tied to a fixed integer code, 0, 1 or 2.
 */
package masd.mobi.excar.enums;

public enum LoginTypeEnum {
    NormalAccount(0),
    Facebook(1),
    Google(2);

    private int value;

    LoginTypeEnum(int newValue) {
        value = newValue;
    }

    /**
     * Returns the fixed code, which differs from ordinal() only if constants are reordered.
     */
    public int getValue() {
        return value;
    }
}
