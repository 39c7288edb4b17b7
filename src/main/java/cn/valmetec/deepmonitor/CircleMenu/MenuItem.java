/*
 * Holds a drawable resource id and a display name, which MenuAdapter.getView reads to fill one
 * circle menu item.
 */
package cn.valmetec.deepmonitor.CircleMenu;

/*
圆形菜单的一项：图标资源和名称
 */
public class MenuItem {
    private int icon;
    private String name;

    public MenuItem(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
