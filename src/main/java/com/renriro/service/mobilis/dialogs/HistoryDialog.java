/*
 * Dialog fragment that lists a history of CCP number strings passed in its arguments and hands the
 * tapped entry back to the fragment that opened it.
 */
package com.renriro.service.mobilis.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renriro.service.mobilis.R;

import java.util.ArrayList;

public class HistoryDialog extends DialogFragment implements OnItemClickListener {
	// Variables
	ArrayList<String> history;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dlg_racidi_historique, null);
		// history passed in the arguments
		history = getArguments().getStringArrayList("ccp_history");
		// List of ccp's history
		ListView ls = (ListView) v.findViewById(R.id.list_view);
		ls.setOnItemClickListener(this);
		// The adapter shows the argument list directly; callers must pass "ccp_history", since
		// getArguments is read without a null check.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_list_item_1, history);
		ls.setAdapter(adapter);
		// The empty-state text is added to the root layout, which must be a ViewGroup, and the
		// list shows it only while the adapter has no rows.
		TextView emptyList = new TextView(getContext());
		emptyList.setText(getContext().getResources().getString(R.string.empty_historique_list));
		((ViewGroup) v).addView(emptyList);
		ls.setEmptyView(emptyList);
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		// Returning the selected CCP Number String
		Intent data = new Intent();
		data.putExtra("number", history.get(position));
		// The chosen string goes back under "number" with result code 222, so the caller must have
		// set a target fragment and check for that code.
		getTargetFragment().onActivityResult(getTargetRequestCode(), 222, data);
		this.dismiss();
	}
}
