package cn.valmetec.deepmonitor;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ItemFragmentTest {

    /** No activity of the app hosts ItemFragment: this host stands for the one that would, hearing the chosen ids. */
    public static class Host extends FragmentActivity implements ItemFragment.ItemSelectionListener {
        final List<String> chosen = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ItemFragment()).commitNow();
        }

        @Override
        public void onItemChosen(String id) {
            chosen.add(id);
        }
    }

    /** The fragment lists ItemData.ITEMS by their text; a tap reports that item's id to the activity it is attached to. */
    @Test
    public void listsItemsAndReportsTappedId() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ListView list = host.findViewById(android.R.id.list);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Item 3", list.getAdapter().getItem(2).toString());
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(List.of("3"), host.chosen);
    }
}
