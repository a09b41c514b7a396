/*
 * First-run screen: its context is re-localised from the saved "lang" preference before creation,
 * then the layout is shown and a LanguageFragment is placed in its container.
 */
package com.renriro.service.mobilis.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.renriro.service.mobilis.LocaleContextWrapper;
import com.renriro.service.mobilis.R;
import com.renriro.service.mobilis.gettingstarted.LanguageFragment;

import java.util.Locale;

public class Getting_started extends AppCompatActivity {
	@Override
	protected void attachBaseContext(Context base) {
		// Localisation part
		SharedPreferences prefs = base.getSharedPreferences("PREFERENCE",
				Context.MODE_PRIVATE);
		// An empty string, also the default when nothing is saved, keeps the system locale; any
		// other value such as "ar" builds a Locale and wraps the base context.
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
		setContentView(R.layout.actvt_getting_started);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		LanguageFragment présentation = new LanguageFragment();
		ft.add(R.id.frame_layout0, présentation, "Welcome screen");
		// Recording the add on the back stack makes the first Back press remove the fragment
		// before the activity itself closes.
		ft.addToBackStack("Welcome screen");
		ft.commit();

	}
}
