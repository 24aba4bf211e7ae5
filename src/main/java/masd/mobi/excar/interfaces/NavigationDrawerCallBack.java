package masd.mobi.excar.interfaces;

/**
 * Implementers receive only the title string id of the chosen drawer item.
 */
public interface NavigationDrawerCallBack {
    /**
     * Called when an item in the navigation drawer is selected.
     */
    void onNavigationDrawerItemSelected(int title);
}
