package com.jaldezo.monitor.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pritevo.atcloud.R;

import glnk.client.GlnkClient;

/**
 * Lists the cameras that the camera SDK finds on the local network (Wi-Fi); the one tapped goes
 * back to the caller as extra "gid".
 */
public class LanSearchActivity extends ListActivity {
	private String[] gids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.main_lan_search);
		// The search runs once, when the screen opens, and the list never refreshes.
		gids = GlnkClient.getInstance().getGlnkService().searchLan();
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, gids));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter wraps this same array, so a list position indexes it directly.
		setResult(RESULT_OK, new Intent().putExtra("gid", gids[position]));
		finish();
	}
}
