/*
 * Statuses of a posted car, each carrying the resource id of its display label.
 */
package masd.mobi.excar.enums;

import masd.mobi.excar.R;

public enum StatusPostedEnum {
    ACTIVE(R.string.stt_active),
    PENDING(R.string.stt_pending),
    CONTENT_ACTIVE(R.string.stt_content_active),
    AFTER_SMS(R.string.stt_after_sms),
    SOLD(R.string.stt_sold),
    TRASH(R.string.stt_trash),
    DELETE(R.string.stt_delete);

    private int value;

    StatusPostedEnum(int newValue) {
        value = newValue;
    }

    /**
     * Returns an R.string resource id, not a server code, so it is meant for getString lookups and
     * changes whenever resources are regenerated.
     */
    public int getValue() {
        return value;
    }
}
