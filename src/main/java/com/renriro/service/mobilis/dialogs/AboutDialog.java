/*
 * Dialog fragment whose view is built in onCreateView from the about text, the installed version
 * read from the package manager, and a privacy-policy link that opens in a browser.
 */
package com.renriro.service.mobilis.dialogs;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.renriro.service.mobilis.R;

/**
 * Borderless about box showing the app text plus version name and code. Only a tap on the
 * relative_about layout reacts, calling dismiss().
 */
public class AboutDialog extends DialogFragment implements OnClickListener
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.dlg_about, null);
		TextView about = (TextView) v.findViewById(R.id.about);
		TextView privacyPolicy = (TextView) v.findViewById(R.id.privacy_policy);
		// The title feature has to be requested before the dialog receives its content, which
		// DialogFragment sets only after onCreateView returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// The transparent window background leaves only the inflated layout visible, without the
		// default dialog frame.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		about.setText(getResources().getString(R.string.about_section));

		try
		{
			// Name comes before code, so versionName "1.2" and versionCode 5 give two line breaks
			// and then "1.2   V5".
			about.append("\n \n" + getContext().getPackageManager()
					.getPackageInfo(getContext().getPackageName(), 0).versionName);
			about.append("   V"+getContext().getPackageManager()
					.getPackageInfo(getContext().getPackageName(), 0).versionCode);
		} catch (Exception e)
		{
			// If the package lookup fails, the text ends with "Version Unknown " instead.
			e.printStackTrace();
			about.append("Version Unknown ");
		}
		privacyPolicy.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("http://developer.example/"));
				startActivity(browse);
			}
		});
		v.findViewById(R.id.relative_about).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.relative_about) dismiss();
	}
}
