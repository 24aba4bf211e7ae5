package masd.mobi.excar.interfaces;

/**
 * Implementers receive only the position of the chosen drawer item.
 */
public interface NavigationDrawerCallBack {
    /**
     * Called when an item in the navigation drawer is selected.
     */
    void onNavigationDrawerItemSelected(int position);
}
