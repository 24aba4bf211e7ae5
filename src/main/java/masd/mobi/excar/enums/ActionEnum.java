/*
 * Four modes a screen or item can be handled in: new, edit, delete or detail.
 */
package masd.mobi.excar.enums;

public enum ActionEnum {
    NEW,
    EDIT,
    DELETE,
    DETAIL
}
