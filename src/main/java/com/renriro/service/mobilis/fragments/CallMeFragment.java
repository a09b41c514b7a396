/*
 * Lets the user type a phone number or pick one from contacts, then dials a service USSD code
 * built from it. A picked contact arrives in onActivityResult, which strips spaces and rewrites
 * +213 to 0 before filling the field. The call button runs callNumber, which checks length, then
 * prefix; each failure shows a MessageDialog and stops. On success it rebuilds ussdCode and either
 * starts an ACTION_CALL or requests CALL_PHONE, and a granted result calls callNumber again. The
 * context saved in onAttach is needed by the permission check, the contacts query and the toast.
 */
package com.renriro.service.mobilis.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renriro.service.mobilis.R;
import com.renriro.service.mobilis.dialogs.MessageDialog;

public class CallMeFragment extends Fragment {

    /**
     * Looked up in bindViews and null until onCreateView runs; both validators and buildUssdCode
     * read its text.
     */
    EditText phoneField;
    private Context context;
    View rootView;
    /**
     * Request code handed to startActivityForResult by pickContact; onActivityResult acts only
     * when it comes back with this value.
     */
    private final int pickContactRequest = 954;
    /**
     * Request code for the CALL_PHONE request; onRequestPermissionsResult re-dials only for a
     * grant carrying this value.
     */
    private final int callPermissionRequest = 35;
    /**
     * Rebuilt on every text change and again inside callNumber just before dialing, so the dialed
     * code matches the field at that moment.
     */
    String ussdCode = "";

    /**
     * check there's a complete number (at least 10 characters) in the text field
     * @return true if there's a number
     */
    private boolean isNumberComplete() {
        // The empty case is tested first so an empty field gets its own message rather than the
        // too-short one; either failure returns false and callNumber stops.
        if (phoneField.getText().toString().equals("")){
            MessageDialog dialog = new MessageDialog();
            Bundle args = new Bundle();
            args.putInt("msg_id", R.string.activation_champ_vide);
            args.putInt("title_id", R.string.activation_champ_vide_title);
            dialog.setArguments(args);
            // Shown through the activity's framework fragment manager, with no tag.
            dialog.show(getActivity().getFragmentManager(), null);
            return false;
        } else if(phoneField.getText().length() < 10 ){
            MessageDialog dialog = new MessageDialog();
            Bundle args = new Bundle();
            args.putInt("msg_id", R.string.activation_nbr_non_valide);
            args.putInt("title_id", R.string.activation_nbr_non_valide_title);
            dialog.setArguments(args);
            dialog.show(getActivity().getFragmentManager(), null);
            return false;
        }
        return true;
    }

    /**
     * check the number starts with "06"
     */
    private boolean isMobilisPrefix() {
        // Only reached after isNumberComplete returned true (callNumber joins them with &&), so
        // the text has at least 10 characters and charAt(0) and charAt(1) stay in range.
        String number = phoneField.getText().toString();
        if (number.charAt(0) != '0') {
            MessageDialog dialog = new MessageDialog();
            Bundle args = new Bundle();
            args.putInt("msg_id", R.string.nemuro_pas_valide_msg);
            args.putInt("title_id", R.string.nemuro_pas_valide_msg_title);
            dialog.setArguments(args);
            dialog.show(getActivity().getFragmentManager(), null);
            return false;
        }
        // The first character is already '0' here, so e.g. "0512345678" fails with the not-Mobilis
        // message rather than the invalid-number one.
        if (number.charAt(1) != '6') {
            MessageDialog dialog = new MessageDialog();
            Bundle args = new Bundle();
            args.putInt("msg_id", R.string.number_not_mobilis);
            args.putInt("title_id", R.string.number_not_mobilis_title);
            dialog.setArguments(args);
            dialog.show(getActivity().getFragmentManager(), null);
            return false;
        }

        return true;
    }

    private void buildUssdCode(){
        // Encoded as "%23" because a raw '#' in a tel: URI would start a fragment and be cut from
        // the dialed string.
        String hash = Uri.encode("#");
        // Example: field "0612345678" gives "*606*0612345678%23". No validation happens here, so
        // the text watcher also builds codes from partial input.
        ussdCode = "*606*" + phoneField.getText().toString() + hash;
    }

    /**
     * start the browse activity to select a contact
     * from the phone book and get its number
     */
    private void pickContact() {
        // Limiting the picker to phone entries means the returned URI points at a phone row whose
        // NUMBER column onActivityResult reads.
        Intent pickPhone = new Intent(Intent.
                ACTION_PICK, ContactsContract.
                CommonDataKinds.Phone.
                CONTENT_URI);
        startActivityForResult(pickPhone, pickContactRequest);
    }

    /**
     * dial the call-me code for the entered number
     */
    private void callNumber() {
        // The && order matters: the prefix check indexes characters whose presence only the
        // completeness check guarantees.
        if (isNumberComplete() && isMobilisPrefix()) {
            buildUssdCode();

            if (android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) ==
                    PackageManager.PERMISSION_GRANTED) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + ussdCode));
                startActivity(callIntent);
            } else {
                // Requested from the fragment so the answer reaches this fragment's
                // onRequestPermissionsResult, which runs callNumber again and re-validates the
                // field's current text.
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                        callPermissionRequest);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain editText_tele_number2, button_appeler and button_contact2, which
        // bindViews looks up right after inflation.
        rootView = inflater.inflate(R.layout.frgmnt_appler_moi, container, false);
        bindViews();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes fall through untouched.
        if (requestCode == pickContactRequest && resultCode == Activity.RESULT_OK) {
            // Get the URI and query the content provider for the phone number
            Uri contactUri = data.getData();
            // A single-column projection, so column index 0 below is the number.
            Cursor cursor = context.getContentResolver().query(contactUri,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);

            // If the cursor has a row, get the phone number
            if (cursor.moveToFirst()) {
                String phoneNumber = cursor.getString(0);
                // Example: "+213 612 34 56 78" becomes "+213612345678" after the loop and
                // "0612345678" after the replace, a 10-character number that passes
                // isNumberComplete.
                String newPhoneNumber = "";
                // drop the spaces from the number
                for (int i = 0; i < phoneNumber.length(); i++) {

                    if (phoneNumber.charAt(i) == ' ') {
                        // A space is dropped: nothing is appended for it.
                        continue;
                    } else {
                        newPhoneNumber = newPhoneNumber + phoneNumber.charAt(i);
                    }
                }
                // turn the international prefix into the local one
                if (newPhoneNumber.contains("+213")) {
                    // String.replace swaps every occurrence, not only a leading one.
                    newPhoneNumber = newPhoneNumber.replace("+213", "0");
                }
                // setText fires the text watcher, so ussdCode is rebuilt from the picked number;
                // validation waits until the call button is pressed.
                phoneField.setText(newPhoneNumber);
            }
            // Closed whether or not a row was found.
            cursor.close();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denied or empty result shows the toast whatever the request code.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == callPermissionRequest) {
                callNumber();
            }
        } else {
            Toast.makeText(context, R.string.il_faut_autoriser, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        // Stored before any view exists, so every later use of context assumes the fragment is
        // attached.
        this.context = context;
        super.onAttach(context);
    }

    void bindViews() {
        //bind views
        phoneField = (EditText) rootView.findViewById(R.id.editText_tele_number2);
        Button callBtn = (Button) rootView.findViewById(R.id.button_appeler);
        Button contactBtn = (Button) rootView.findViewById(R.id.button_contact2);

        //bind listeners
        contactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                pickContact();
            }
        });


        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callNumber();
            }
        });


        // Only onTextChanged acts, rebuilding ussdCode on each edit.
        phoneField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                buildUssdCode();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }
}
