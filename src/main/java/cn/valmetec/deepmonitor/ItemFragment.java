/*
 * Shows the ItemData.ITEMS entries as a plain text list and passes each tap to the host activity.
 * onCreate builds the adapter, and onCreateView binds it to the list with this fragment as the
 * click listener. onAttach and onDetach hold the host as an ItemSelectionListener, so onItemClick
 * can report the tapped entry's id.
 */
package cn.valmetec.deepmonitor;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import cn.valmetec.deepmonitor.data.ItemData;

public class ItemFragment extends Fragment implements AbsListView.OnItemClickListener {

    private String mParam1;
    private String mParam2;

    private ItemSelectionListener listener;

    private AbsListView listView;
    private ListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }

        // The adapter is built once per fragment instance, before any view exists, so a recreated
        // view reuses the same adapter.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                android.R.id.text1, ItemData.ITEMS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item, container, false);

        // The fragment_item layout must contain a list view with the id android.R.id.list, or the
        // next line fails.
        listView = (AbsListView) view.findViewById(android.R.id.list);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ItemSelectionListener; any other context makes this cast throw
        // ClassCastException.
        listener = (ItemSelectionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener is null after detach, so taps are then ignored. The position indexes ITEMS
        // directly because the adapter shows that same list in the same order.
        if (listener != null) {
            listener.onItemChosen(ItemData.ITEMS.get(position).id);
        }
    }

    public interface ItemSelectionListener {
        void onItemChosen(String id);
    }

}
