/*
 * An immutable pair of a resource id and a label, both fixed at construction.
 */
package menu;

/** One entry of the grid menu: its icon and its label. */
public class MenuItem {
    public final int iconResId;
    public final String title;

    public MenuItem(int iconResId, String title) {
        this.iconResId = iconResId;
        this.title = title;
    }
}
