/*
 * Simple holder for one drawer menu row: an icon resource id and a label.
 */
package step.forward.bassbooster;

public class DrawerItem
{
    public int iconResId = 0;
    public String label = "";

    public DrawerItem(int iconResId, String label)
    {
        this.iconResId = iconResId;
        this.label = label;
    }
}
