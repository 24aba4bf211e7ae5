/*
 * Menu entry pairing a title string id with a resource id.
 */
package masd.mobi.excar.models;

public class MenuItem {
    public MenuItem(int title, int resource) {
        this.title = title;
        this.resource = resource;
    }

    public int resource;
    public  int title;
}
