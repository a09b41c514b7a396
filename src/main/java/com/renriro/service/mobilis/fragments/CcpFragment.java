/*
 * Collects an account number and a 4-digit PIN, checks them, records the number in a
 * shared-preferences history set and sends "number PIN" as an SMS to a fixed short number. The
 * history button opens HistoryDialog with the saved numbers, targeting this fragment with 222. A
 * chosen number comes back through onActivityResult into the number field. If SEND_SMS is missing,
 * sendSms requests it, and a grant runs send() again from the start, revalidating and re-recording
 * before sending.
 */
package com.renriro.service.mobilis.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArraySet;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.renriro.service.mobilis.R;
import com.renriro.service.mobilis.dialogs.HistoryDialog;
import com.renriro.service.mobilis.dialogs.MessageDialog;
import com.renriro.service.mobilis.dialogs.RacidiHelpDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class CcpFragment extends Fragment {

    EditText numberInput;
    /**
     * Minimum account-number length; validateNumber accepts 7 or more characters.
     */
    private final int NUMBER_LENGTH = 7;
    EditText pinInput;
    /**
     * Exact PIN length; validatePin rejects 3 and 5 characters alike.
     */
    private final int PIN_LENGTH = 4;
    View rootView;
    private Context context;
    private final int REQUEST_SEND_SMS = 144;
    /**
     * Holds the last body built by send(); sendSms receives the body as a parameter and does not
     * read this field.
     */
    String smsBody = "";

    public CcpFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frgmnt_racidi, container, false);
        setupViews();

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only resultCode is checked, not requestCode; the extras must hold a "number" string,
        // which replaces the field's text.
        if (resultCode == 222) {
            Bundle bundle = data.getExtras();
            String number = bundle.getString("number");
            numberInput.setText(number);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every granted request runs send() again whatever its code, since the only permission
        // requested here is SEND_SMS.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            send();
        } else {
            Toast.makeText(context, R.string.il_faut_autoriser, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    private void sendSms(String number, String smsBody, int smsRequestCode) {
        SmsManager smsManager = SmsManager.getDefault();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED)
            smsManager.sendTextMessage(number, null, smsBody, null, null);
        else
            requestPermissions(new String[]{Manifest.permission.SEND_SMS}, smsRequestCode);
    }

    private void showHistory() {
        // The set is null when nothing has been saved yet; an empty list is passed instead, so the
        // dialog always gets a list.
        Set<String> stringSet = context.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getStringSet("ccp_history", null);

        HistoryDialog dialog = new HistoryDialog();
        Bundle b = new Bundle();

        if (stringSet != null)
            b.putStringArrayList("ccp_history", new ArrayList<>(stringSet));
        else
            b.putStringArrayList("ccp_history", new ArrayList<String>());

        dialog.setArguments(b);
        // Targets this fragment with 222, the same value onActivityResult tests.
        dialog.setTargetFragment(this, 222);
        dialog.show(getFragmentManager(), "ccp_history");
    }

    private boolean validatePin() {
        // The length must equal 4 exactly; the characters themselves are not checked here.
        if (pinInput.getText().toString().length() == PIN_LENGTH)
            return true;
        else {
            MessageDialog dialog = new MessageDialog();
            Bundle b = new Bundle();
            b.putInt("msg_id", R.string.active_flexy_pin_error);
            b.putInt("title_id", R.string.active_flexy_pin_error_title);
            dialog.setArguments(b);
            dialog.show(getActivity().getFragmentManager(), null);
            return false;
        }
    }

    private boolean validateNumber() {
        if (numberInput.getText().toString().length() >= NUMBER_LENGTH)
            return true;
        else {
            MessageDialog dialog = new MessageDialog();
            Bundle b = new Bundle();
            b.putInt("msg_id", R.string.ccp_number_error);
            b.putInt("title_id", R.string.ccp_number_error_title);
            dialog.setArguments(b);
            dialog.show(getActivity().getFragmentManager(), null);
            return false;
        }
    }

    private boolean checkFieldsFilled() {
        // Runs first in send(), so an empty field shows the empty-field dialog instead of a length
        // error.
        if (!pinInput.getText().toString().equals("") && !numberInput.getText().toString().equals(""))
            return true;
        else {
            MessageDialog dialog = new MessageDialog();
            Bundle b = new Bundle();
            b.putInt("msg_id", R.string.champs_vide_msg);
            b.putInt("title_id", R.string.champs_vide_msg_title);
            dialog.setArguments(b);
            dialog.show(getActivity().getFragmentManager(), null);
            return false;
        }
    }

    private void setupViews() {
        numberInput = (EditText) rootView.findViewById(R.id.et_ccp_number);
        pinInput = (EditText) rootView.findViewById(R.id.et_ccp_pin);
        Button showHistoryButton = (Button) rootView.findViewById(R.id.btn_historique);
        Button sendButton = (Button) rootView.findViewById(R.id.btn_envoyer);

        ImageButton info = (ImageButton) rootView.findViewById(R.id.btn_help);

        showHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHistory();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send();
            }
        });

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelp();
            }
        });
    }

    private void showHelp() {
        RacidiHelpDialog dialog = new RacidiHelpDialog();
        // Uses the support fragment manager, while the message dialogs go through the activity's
        // framework manager.
        dialog.show(getActivity().getSupportFragmentManager(), "Help");
    }

    private void send() {
        // The && chain stops at the first failing check, so at most one error dialog appears per
        // tap.
        if (checkFieldsFilled() && validateNumber() && validatePin()) {
            // Example: number "1234567" and PIN "0000" give the body "1234567 0000".
            smsBody = numberInput.getText().toString() + " " + pinInput.getText().toString();

            // Work on a copy, the set returned by SharedPreferences must not be modified
            Set<String> history = new HashSet<>(context.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getStringSet("ccp_history", new ArraySet<String>()));
            // A set keeps each number once, so sending to the same account again adds no duplicate
            // entry.
            history.add(numberInput.getText().toString());

            context.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit()
                    .putStringSet("ccp_history", history).apply();

            // The history is saved before sending, so the number stays recorded even if the
            // permission is then denied.
            sendSms("603", smsBody, REQUEST_SEND_SMS);
        }
    }

}
