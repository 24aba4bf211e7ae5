package masd.mobi.excar.enums;

/**
 * Codes are explicit and not contiguous. SUCCESS is 1, failures are negative, 401/403 match HTTP
 * status codes, and 1000–3000 mark block or active states.
 */
public enum ResponseEnum {
    //base
    SUCCESS(1), //OK
    FAIL(-1), //Fail
    INVALID_PARAMS(-2), //Params is empty or invalid
    DATA_NOT_EXISTS(-3), //Data is not exists
    DATA_EXSISTS(-4), //Data exists when add data
    EXCEPTION(-10), //Exception
    //account
    EXPIRED(-11), //Expired
    IS_USED(-12), //Data is using
    //not authen
    UNAUTHORIZED(401), // Unauthorized
    FORBIDEN(403), // Forbiden
    IS_BLOCK(1000), // User is blocked
    OBJECT_NOT_ACTIVE(2000), // Object is not active
    OBJECT_ACTIVE(3000); // Object is active

    private int value;

    ResponseEnum(int newValue) {
        value = newValue;
    }

    public int getValue() {
        return value;
    }
}
