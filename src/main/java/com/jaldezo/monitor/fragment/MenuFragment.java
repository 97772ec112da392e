package com.jaldezo.monitor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pritevo.atcloud.R;

/**
 * The sliding menu: lists the screens of nav_drawer_items, marks the current one and reports a tapped
 * one to its activity.
 */
public class MenuFragment extends Fragment implements AdapterView.OnItemClickListener {
	public interface SLMenuListOnItemClickListener {
		void selectItem(int position, String title);
	}

	private ListView menu_list;
	private String[] titles;
	/**
	 * -1 marks no row; the value is kept so that onCreateView can mark a position chosen before
	 * the list existed.
	 */
	private int selectedPos = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.menu_fragment, container, false);
		titles = getResources().getStringArray(R.array.nav_drawer_items);
		menu_list = (ListView) rootView.findViewById(R.id.menu_list);
		menu_list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_activated_1, titles));
		menu_list.setOnItemClickListener(this);
		// Marks the row again whenever the view is made anew, since a new list starts with nothing
		// checked.
		selectPos(selectedPos);
		return rootView;
	}

	/** Marks the current screen; called before the view exists, it is marked once the list is made. */
	public void selectPos(int pos) {
		selectedPos = pos;
		if (menu_list != null && pos >= 0)
			menu_list.setItemChecked(pos, true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Marks the row before reporting it; the activity must implement
		// SLMenuListOnItemClickListener, or the cast below throws ClassCastException.
		selectPos(position);
		((SLMenuListOnItemClickListener) getActivity()).selectItem(position, titles[position]);
	}
}
