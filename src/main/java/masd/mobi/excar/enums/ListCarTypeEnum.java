/*
 * The four car list sources: session, suggested, favorite or posted.
 */
package masd.mobi.excar.enums;

public enum ListCarTypeEnum {
    SESSION,
    SUGGEST,
    FAVORITE,
    POSTED
}
