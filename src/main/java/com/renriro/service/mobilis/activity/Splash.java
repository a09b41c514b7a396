/*
 * Launch router with no layout: after applying the saved language to its context, it opens either
 * the first-run screen or the main screen and finishes itself.
 */
package com.renriro.service.mobilis.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.renriro.service.mobilis.LocaleContextWrapper;

import java.util.Locale;

public class Splash extends AppCompatActivity {
	@Override
	protected void attachBaseContext(Context base) {
		// Get desired language
		SharedPreferences prefs = base.getSharedPreferences("PREFERENCE",
				Context.MODE_PRIVATE);
		// Language Part
		String language = prefs.getString("lang", "");
		Context context;
		if (language.equals("")) context = base;
		else {
			Locale locale = new Locale(language);
			context = LocaleContextWrapper.wrapContext(base, locale);
		}
		super.attachBaseContext(context);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Proper start
		Intent intent;
		SharedPreferences prefs = getBaseContext().getSharedPreferences("PREFERENCE", MODE_PRIVATE);
		// The flag defaults to true when never stored, so a fresh install goes to Getting_started;
		// only a stored false leads to Main.
		boolean firstTime = prefs.getBoolean("Getting started", true);
		if (firstTime) intent = new Intent(Splash.this, Getting_started.class);
		else intent = new Intent(Splash.this, Main.class);
		startActivity(intent);
		// Finishing keeps the router off the back stack, so Back from the next screen does not
		// return here.
		finish();
	}
}
