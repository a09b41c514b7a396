/*
 * Framework DialogFragment building an AlertDialog from resource ids in its arguments: "msg_id"
 * for the message and "title_id" for the title, shown unless "title" is false.
 */
package com.renriro.service.mobilis.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

//This dialog shows a message given in its arguments
public class MessageDialog extends DialogFragment{

	@SuppressWarnings("javadoc")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		Bundle args = getArguments();
		int id = args.getInt("msg_id");
		int idTitle = args.getInt("title_id");
		boolean title = args.getBoolean("title", true);
		AlertDialog.Builder ad=new AlertDialog.Builder(getActivity());
		ad.setMessage(id);
		if(title)ad.setTitle(idTitle);
		// The empty listener is enough because an AlertDialog button closes the dialog after its
		// click.
		ad.setPositiveButton("OK",
	        new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {}
	        });
	    return ad.create();
	}

}
