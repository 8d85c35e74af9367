package com.tjeannin.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

/**
 * Stand-in for the AppRate library: counts launches in its own preferences ("apprate_prefs") and,
 * from the given count on, shows the given dialog. Positive opens the app's market page and stops
 * prompting, negative stops prompting, neutral only closes the dialog.
 */
public class AppRate {
	private static final String PREFS = "apprate_prefs";
	private static final String LAUNCHES = "launch_count";
	private static final String DONE = "dont_show_again";

	private final Activity activity;
	private final SharedPreferences prefs;
	private long minLaunches;
	private AlertDialog.Builder builder;

	public AppRate(Activity activity) {
		this.activity = activity;
		this.prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public AppRate setMinLaunchesUntilPrompt(long minLaunches) {
		this.minLaunches = minLaunches;
		return this;
	}

	public AppRate setCustomDialog(AlertDialog.Builder builder) {
		this.builder = builder;
		return this;
	}

	public void init() {
		if (prefs.getBoolean(DONE, false))
			return;
		long launches = prefs.getLong(LAUNCHES, 0) + 1;
		prefs.edit().putLong(LAUNCHES, launches).commit();
		if (launches < minLaunches || builder == null)
			return;
		AlertDialog dialog = builder.create();
		dialog.show();
		// The buttons keep the texts the caller gave them; only their action is set here.
		wire(dialog, DialogInterface.BUTTON_POSITIVE);
		wire(dialog, DialogInterface.BUTTON_NEGATIVE);
		wire(dialog, DialogInterface.BUTTON_NEUTRAL);
	}

	private void wire(final AlertDialog dialog, final int which) {
		Button button = dialog.getButton(which);
		if (button == null)
			return;
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (which == DialogInterface.BUTTON_NEUTRAL)
					return;
				prefs.edit().putBoolean(DONE, true).commit();
				if (which == DialogInterface.BUTTON_POSITIVE) {
					try {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id=" + activity.getPackageName())));
					} catch (ActivityNotFoundException e) {
						// no market app on this device
					}
				}
			}
		});
	}
}
