/*
 * Dials a number, typed or picked by the user, behind a fixed prefix code; buildDialCode builds
 * the tel: string. The text watcher rebuilds dialCode on every edit, and dial() rebuilds it again
 * after validation, so the dialled string matches the field at tap time. If CALL_PHONE is missing,
 * dial() requests it with REQUEST_CALL_PERMISSION, and a grant calls dial() again, which
 * revalidates first.
 */
package com.renriro.service.mobilis.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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

public class HideNumberFragment extends Fragment {

    View rootView;
    EditText numberInput;
    private Context context;
    private final int REQUEST_PICK_CONTACT = 944;
    private final int REQUEST_CALL_PERMISSION = 25;
    /**
     * The prefix plus the current input; buildDialCode writes it and dial() reads it.
     */
    String dialCode = "";

    public HideNumberFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frgmnt_masquer, container, false);

        setupViews();

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A pick is handled only for REQUEST_PICK_CONTACT with RESULT_OK; a cancelled pick leaves
        // the field as it was.
        if (requestCode == REQUEST_PICK_CONTACT && resultCode == Activity.RESULT_OK) {
            Uri contactData = data.getData();
            ContentResolver cr = context.getContentResolver();
            Cursor c = cr.query(contactData, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);

            if (c.moveToFirst()) {
                String contactNumber = c.getString(0);
                String contactNumber2 = "";     //To get rid of the spaces in the original contact number
                for (int i = 0; i < contactNumber.length(); i++) {
                    // Only plain spaces are dropped; dashes and other separators stay in the
                    // number.
                    if (contactNumber.charAt(i) != ' ')
                        contactNumber2 += contactNumber.charAt(i);
                }

                // If the contact has the +213 code, replace it with 0
                if (contactNumber2.contains("+213"))
                    contactNumber2 = contactNumber2.replace("+213", "0");

                // Setting the text fires the text watcher, so dialCode is rebuilt from the picked
                // number.
                numberInput.setText(contactNumber2);
            }
            // Closed whether or not a row was found.
            c.close();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Other request codes are ignored when granted, while any denial shows the toast.
            if (requestCode == REQUEST_CALL_PERMISSION) {
                dial();
            }
        } else {
            Toast.makeText(context, R.string.il_faut_autoriser, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    void setupViews() {
        numberInput = (EditText) rootView.findViewById(R.id.editText_tele_number2);
        Button dialButton = (Button) rootView.findViewById(R.id.button_appeler);
        Button contactButton = (Button) rootView.findViewById(R.id.button_contact2);

        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickContact();
            }
        });
        dialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dial();
            }
        });

        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every keystroke and on setText, keeping dialCode in step with the field.
                buildDialCode();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void pickContact() {
        // Launched without checking READ_CONTACTS first, unlike the picker in
        // CallForwardingFragment.
        Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(contactIntent, REQUEST_PICK_CONTACT);
    }

    private void dial() {
        // validateNumber runs first and returns false on empty or short input, so validatePrefix's
        // charAt(0) runs only on text of at least 10 characters.
        if (validateNumber() && validatePrefix()) {
            // Rebuilt before use so dialCode does not depend on the watcher having fired.
            buildDialCode();

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {
                // Example: input "0123456789" gives dialCode "%2331%230123456789", with the hashes
                // already encoded by buildDialCode.
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + dialCode));
                startActivity(callIntent);
            } else {
                // A grant comes back through onRequestPermissionsResult, which calls dial() again
                // with the same validation.
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PERMISSION);
            }
        }
    }

    // Checks that a number was entered and that it has at least 10 characters
    private boolean validateNumber() {
        // Each failure shows a MessageDialog through the activity's framework fragment manager
        // before returning false.
        if (numberInput.getText().toString().equals("")) {
            MessageDialog dialog = new MessageDialog();
            Bundle b = new Bundle();
            b.putInt("msg_id", R.string.activation_champ_vide);
            b.putInt("title_id", R.string.activation_champ_vide_title);
            dialog.setArguments(b);
            dialog.show(getActivity().getFragmentManager(), null);
            return false;
        } else if (numberInput.getText().length() < 10) {
            MessageDialog dialog = new MessageDialog();
            Bundle b = new Bundle();
            b.putInt("msg_id", R.string.activation_nbr_non_valide);
            b.putInt("title_id", R.string.activation_nbr_non_valide_title);
            dialog.setArguments(b);
            dialog.show(getActivity().getFragmentManager(), null);
            return false;
        } else
            return true;
    }

    // Checks if the number the user entered starts with 0
    private boolean validatePrefix() {
        // Only the first character is tested; a number starting with "+213" fails and shows the
        // invalid-number dialog.
        if (numberInput.getText().toString().charAt(0) == '0')
            return true;
        else {
            MessageDialog dialog = new MessageDialog();
            Bundle b = new Bundle();
            b.putInt("msg_id", R.string.nemuro_pas_valide_msg);
            b.putInt("title_id", R.string.nemuro_pas_valide_msg_title);
            dialog.setArguments(b);
            dialog.show(getActivity().getFragmentManager(), null);
            return false;
        }
    }

    // Builds the custom dial code to hide the number
    private void buildDialCode() {
        String hash = "#";
        // Uri.encode("#") gives "%23", so the tel: URI keeps both hashes instead of cutting at the
        // first one as a fragment.
        String invisible = Uri.encode(hash);
        // Reset on each call, so the input is appended to a fresh prefix instead of piling up.
        dialCode = "#31#";
        dialCode = dialCode.replaceAll(hash, invisible);
        dialCode += numberInput.getText().toString();
    }
}
