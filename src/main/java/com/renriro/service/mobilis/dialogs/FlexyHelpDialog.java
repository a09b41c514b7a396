/*
 * Dialog fragment that shows the dlg_flexy_help layout as its whole window, with no title bar and
 * no window background.
 */
package com.renriro.service.mobilis.dialogs;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;

import com.renriro.service.mobilis.R;

/**
 * Borderless help dialog. Only a tap on the linee1 layout reacts, calling dismiss().
 */
public class FlexyHelpDialog extends DialogFragment implements OnClickListener{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		View v = inflater.inflate(R.layout.dlg_flexy_help, null);
		// The title feature must be requested here, before DialogFragment places this view in the
		// dialog, because requestFeature throws once content is set.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// A transparent background leaves only the inflated layout visible.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		v.findViewById(R.id.linee1).setOnClickListener(this);
		return v;
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.linee1) this.dismiss();
	}
}
