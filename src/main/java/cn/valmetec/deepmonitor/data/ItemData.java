/*
 * Fixed list filled once when the class loads: five items with ids "1" to "5" and text "Item 1" to
 * "Item 5". toString returns the text, so an adapter that uses toString shows it directly.
 */
package cn.valmetec.deepmonitor.data;

import java.util.ArrayList;
import java.util.List;

/**
 * ItemFragment 列表的数据：每项有 id，列表中显示其文字。
 */
public class ItemData {

    public static final List<Item> ITEMS = new ArrayList<Item>();

    static {
        for (int i = 1; i <= 5; i++) {
            ITEMS.add(new Item(String.valueOf(i), "Item " + i));
        }
    }

    public static class Item {
        public final String id;
        public final String content;

        public Item(String id, String content) {
            this.id = id;
            this.content = content;
        }

        @Override
        public String toString() {
            return content;
        }
    }
}
