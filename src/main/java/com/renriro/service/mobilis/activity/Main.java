/*
 * Main screen that, once its context is re-localised from the saved "lang" preference, shows a
 * toolbar, a MainMenuFragment and a banner ad. onCreate must fill the resources, appContext and
 * fragmentManager fields before the helpers that read them run. Options menu items open a social
 * page, a store developer page, a share chooser or the About dialog, or switch between Arabic and
 * French by saving the choice and restarting through Splash.
 */
package com.renriro.service.mobilis.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.renriro.service.mobilis.LocaleContextWrapper;
import com.renriro.service.mobilis.R;
import com.renriro.service.mobilis.dialogs.AboutDialog;
import com.renriro.service.mobilis.fragments.MainMenuFragment;

import java.util.Locale;

public class Main extends AppCompatActivity {
	/**
	 * Filled in onCreate from the already-localised context; toggleLanguage reads its locale to
	 * decide which language comes next.
	 */
	Resources resources = null;
	Context appContext;
	FragmentManager fragmentManager;

	/**
	 * Runs before onCreate, so every resource the activity loads comes from the wrapped, localised
	 * context.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		// Localisation part
		SharedPreferences prefs = base.getSharedPreferences("PREFERENCE",
				Context.MODE_PRIVATE);
		String language = prefs.getString("lang", "");
		Context context;
		if (language.equals("")) context = base;
		else {
			Locale locale = new Locale(language);
			context = LocaleContextWrapper.wrapContext(base, locale);
		}
		super.attachBaseContext(context);
	}

	private void setupToolbar() {
		// Toolbar part
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.toolbar_title);
		setSupportActionBar(toolbar);
		// Fragment principal
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// The menu fragment goes on the back stack under "List_menu", so Back pops it first and
		// leaves the container empty before the activity closes.
		ft.add(R.id.frame_layout, new MainMenuFragment(), "List_menu");
		ft.addToBackStack("List_menu");
		ft.commit();
	}

	private void openFacebookPage() {
		String fbAddress = resources.getString(R.string.fb_page_id);
		String fbName = resources.getString(R.string.fb_page_name);
		try
		{
			// try not to open in web explorer, and if no Facebook installed,
			// goes back to the web explorer
			appContext.getPackageManager().getPackageInfo("com.facebook.katana", 0);
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + fbAddress)));
		} catch (Exception e)
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + fbName)));
		}
	}

	private void openDeveloperPage() {
		/////////////////////////////////////////////////////////
		//
		// Opening developper page in PlayStore
		//
		/////////////////////////////////////////////////////////
		String developerName = "Example_Dev";
		try
		{
			// When no app handles market: links, ActivityNotFoundException sends the same
			// developer query to the web store address.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=" + developerName)));
		} catch (ActivityNotFoundException anfe)
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id="
					+ developerName)));
		}
	}

	private void shareApp() {
		try
		{
			Intent myIntent = new Intent(Intent.ACTION_SEND);
			myIntent.setType("text/plain");
			myIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			// The shared text is the recommendation line followed by the app link, each framed by
			// newlines.
			String sAux = "\n" + getString(R.string.recommand_app) + "\n\n";
			myIntent.putExtra(Intent.EXTRA_TEXT, sAux + getResources().getString(R.string.app_link) + "\n");

			startActivity(Intent.createChooser(myIntent, "choose one"));
		} catch (Exception e)
		{
			e.toString();
		}
	}

	private void toggleLanguage() {
		String lang;
		// Only Arabic switches to French; any other current language, including a system default,
		// switches to Arabic.
		if (resources.getConfiguration().locale.getLanguage()
				.equals(new Locale("ar").getLanguage()))
		{
			lang = "fr";
			Toast.makeText(this, "Langue française appliquée", Toast.LENGTH_SHORT).show();
		} else
		{
			lang = "ar";
			Toast.makeText(this, "تم التغيير للغة العربية", Toast.LENGTH_SHORT).show();
		}
		SharedPreferences prefs = this.getSharedPreferences("PREFERENCE", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("lang", lang);
		// apply writes to disk in the background but updates the in-memory value at once, so the
		// restarted activities read the new language when they attach.
		editor.apply();

		// Restarting through Splash and finishing this instance rebuilds the screen in the new
		// locale, since attachBaseContext only runs when an activity is created.
		Intent intent = new Intent(Main.this, Splash.class);
		startActivity(intent);
		finish();
	}

	private void loadBannerAd() {
		AdView mAdView;
		mAdView = (AdView) findViewById(R.id.banner_ad);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
				.addTestDevice("3F4820A3C48DCC23")
				.build();
		mAdView.loadAd(adRequest);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		getSupportFragmentManager().getBackStackEntryCount();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actvt_main);
		resources = this.getResources();
		appContext = this.getApplicationContext();
		fragmentManager = getSupportFragmentManager();
		setupToolbar();
		loadBannerAd();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.refer_to_fbpage)
		{
			openFacebookPage();
			return true;
		}
		if (id == R.id.change_laung)
		{
			toggleLanguage();
			return true;
		}
		if (id == R.id.share_app)
		{
			shareApp();
			return true;
		}
		// This branch does not return, so the later checks still run and the superclass result is
		// returned.
		if (id == R.id.my_apps) openDeveloperPage();
		if (id == R.id.about)
		{
			AboutDialog aboutMe = new AboutDialog();
			aboutMe.show(getSupportFragmentManager(), "About");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
