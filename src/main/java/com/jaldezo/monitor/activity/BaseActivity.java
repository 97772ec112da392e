package com.jaldezo.monitor.activity;

import android.app.Activity;

import glnk.client.GlnkClient;

/**
 * The screens' base: gives them the camera SDK's client.
 */
public class BaseActivity extends Activity {
	/**
	 * Each screen takes the shared client when it is constructed.
	 */
	protected GlnkClient gClient = GlnkClient.getInstance();
}
