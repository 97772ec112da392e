/*
 * Builds a settings screen from the fragment_set layout and turns taps on its rows into
 * navigation: onCreateView inflates the layout, initView looks up six views and registers this
 * fragment as their click listener, and onClick switches on the tapped view's id to start the
 * matching activity or open an external store page.
 */
package com.jaldezo.monitor.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritevo.atcloud.R;
import com.jaldezo.monitor.activity.AboutActivity;
import com.jaldezo.monitor.activity.DataStatisticsActivity;
import com.jaldezo.monitor.activity.HelpActivity;
import com.jaldezo.monitor.activity.PasswordConfigActivity;
import com.jaldezo.monitor.activity.WifiConfigActivity;

public class FragmentSet extends FragmentWithListener {
	LinearLayout password_config_layout;
	LinearLayout data_statistics_layout;
	LinearLayout wifi_qr_generate_layout;
	LinearLayout help_layout;
	LinearLayout about_layout;
	TextView txt_get_free_version;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to container
		// itself; attaching here as well would add it twice.
		View rootView = inflater
				.inflate(R.layout.fragment_set, container, false);
		// Listeners are set before the view is returned, so every row responds as soon as the
		// screen is shown.
		initView(rootView);
		return rootView;
	}

	/**
	 * Each lookup is cast to the view type the layout declares; if an id were absent, findViewById
	 * would return null and the matching setOnClickListener call below would throw.
	 */
	private void initView(View rootView) {
		password_config_layout = (LinearLayout) rootView
				.findViewById(R.id.password_config_layout);
		data_statistics_layout = (LinearLayout) rootView
				.findViewById(R.id.data_statistics_layout);
		wifi_qr_generate_layout = (LinearLayout) rootView
				.findViewById(R.id.wifi_qr_generate_layout);
		help_layout = (LinearLayout) rootView.findViewById(R.id.help_layout);
		about_layout = (LinearLayout) rootView.findViewById(R.id.about_layout);
		txt_get_free_version = (TextView) rootView
				.findViewById(R.id.txt_get_free_version);

		password_config_layout.setOnClickListener(this);
		data_statistics_layout.setOnClickListener(this);
		wifi_qr_generate_layout.setOnClickListener(this);
		help_layout.setOnClickListener(this);
		about_layout.setOnClickListener(this);
		txt_get_free_version.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the six ids registered in initView can arrive here; any other id falls through to
		// default and does nothing.
		switch (v.getId()) {
		case R.id.password_config_layout:
			// The intent variable declared in this first case is reused by the later cases,
			// because all cases of a switch share one scope.
			Intent intent = new Intent(getActivity(),
					PasswordConfigActivity.class);
			startActivity(intent);
			break;
		case R.id.data_statistics_layout:
			intent = new Intent(getActivity(), DataStatisticsActivity.class);
			startActivity(intent);
			break;
		case R.id.wifi_qr_generate_layout:
			intent = new Intent(getActivity(), WifiConfigActivity.class);
			startActivity(intent);
			break;
		case R.id.help_layout:
			intent = new Intent(getActivity(), HelpActivity.class);
			startActivity(intent);
			break;
		case R.id.about_layout:
			intent = new Intent(getActivity(), AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.txt_get_free_version:
			 // ACTION_VIEW with a web URI lets the system choose an app that can show the page,
			 // instead of starting one of this app's activities.
			 intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.pritevo.gopro"));
			 startActivity(intent);
			break;
		default:
			break;
		}
	}
}
