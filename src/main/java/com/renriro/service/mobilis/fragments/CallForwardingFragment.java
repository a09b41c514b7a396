/*
 * Shows one call-forwarding screen, with codes from CallForwardCodes chosen by the "type"
 * argument, and turns button taps into tel: calls that dial those codes. Each action passes its
 * own request code to dial(). When CALL_PHONE is missing, that code goes with the permission
 * request, and onRequestPermissionsResult hands it back to handleMenuAction so the same action
 * runs again once granted. A checkbox decides whether activation sends a typed or picked number or
 * the fixed forward code. The contact picker fills the number field through onActivityResult.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renriro.service.mobilis.R;
import com.renriro.service.mobilis.dialogs.MessageDialog;

public class CallForwardingFragment extends Fragment {

    View rootView;
    EditText numberInput;
    Button contactButton;
    /**
     * Tracks the checkbox; activate() reads it to choose between the typed number and the fixed
     * forward code.
     */
    Boolean useNumber = false;
    CallForwardCodes codes;
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frgmnt_renvoie, container, false);
        // A missing "type" argument falls back to 1; getArguments() is dereferenced, so arguments
        // must be set.
        codes = new CallForwardCodes(getArguments().getInt("type", 1));
        setupViews();

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 122 is the request code pickContact uses; a cancelled pick returns another result code
        // and is ignored.
        if (requestCode == 122 && resultCode == Activity.RESULT_OK) {
            Uri contactData = data.getData();
            ContentResolver cr = context.getContentResolver();
            Cursor c = cr.query(contactData, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);

            if (c.moveToFirst()) {
                String contactNumber = c.getString(0);
                String contactNumber2 = "";     //To get rid of the spaces in the original contact number
                for (int i = 0; i < contactNumber.length(); i++) {
                    // Example: "+213 12 34" becomes "+2131234" here and "01234" after the prefix
                    // swap below.
                    if (contactNumber.charAt(i) != ' ')
                        contactNumber2 += contactNumber.charAt(i);
                }

                // If the contact has the +213 code, replace it with 0
                if (contactNumber2.contains("+213"))
                    contactNumber2 = contactNumber2.replace("+213", "0");

                numberInput.setText(contactNumber2);
            }
            // The cursor is closed whether or not a row was found.
            c.close();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Action 1 checks status, 2 activates and 3 deactivates all, matching the codes the
        // buttons pass to dial().
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The request code is the menu action that asked for the permission
            handleMenuAction(requestCode);
        } else {
            Toast.makeText(context, R.string.il_faut_autoriser, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        // Kept for the permission checks, resources and content resolver used after the view is
        // built.
        this.context = context;
        super.onAttach(context);
    }

    private void dial(String ussdCode, int requestCode) {
        String hash = "#";
        // Uri.encode turns "#" into "%23", so a code like "*#21#" is dialled as "*%2321%23" and
        // the hash is not read as a URI fragment.
        String invisible = Uri.encode(hash);
        ussdCode = ussdCode.replaceAll(hash, invisible);

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ussdCode));
            startActivity(i);
        } else {
            // The action's requestCode goes with the permission request so the action can be run
            // again from onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, requestCode);
        }


    }

    private boolean validateNumber() {
        // An empty field and a field shorter than 10 characters show different dialogs; in either
        // case the method returns false and the caller stops.
        if (numberInput.getText().toString().equals("")) {
            MessageDialog dialog = new MessageDialog();
            Bundle b = new Bundle();
            b.putInt("msg_id", R.string.champs_vide_msg);
            b.putInt("title_id", R.string.champs_vide_msg_title);
            dialog.setArguments(b);
            dialog.show(getActivity().getFragmentManager(), null);
            return false;
        } else if (numberInput.getText().length() < 10) {
            MessageDialog dialog = new MessageDialog();
            Bundle b = new Bundle();
            b.putInt("msg_id", R.string.nemuro_pas_valide_msg);
            b.putInt("title_id", R.string.nemuro_pas_valide_msg_title);
            dialog.setArguments(b);
            dialog.show(getActivity().getFragmentManager(), null);
            return false;
        } else
            return true;
    }

    private void pickContact() {
        // Launches the picker only when READ_CONTACTS is already granted; otherwise the tap has no
        // effect, because no permission is requested here.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(contactIntent, 122);
        }
    }

    private void setupViews() {
        Button checkButton = (Button) rootView.findViewById(R.id.btn_renvoi_etat);
        CheckBox useNumberBox = (CheckBox) rootView.findViewById(R.id.cb_number);
        contactButton = (Button) rootView.findViewById(R.id.button_contact);
        numberInput = (EditText) rootView.findViewById(R.id.editText_tele_number);
        Button activateButton = (Button) rootView.findViewById(R.id.btn_activ_renvoie);
        Button disableAllButton = (Button) rootView.findViewById(R.id.btn_desactiver_renvoie);
        TextView title = (TextView) rootView.findViewById(R.id.tv_renvoi_title);

        // codes must exist before this line, which onCreateView ensures by building it before
        // calling setupViews.
        title.setText(context.getResources().getString(codes.getTitle()));

        useNumberBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The number field and the contact button follow the checkbox, so a number can be
                // typed or picked only while the box is ticked.
                useNumber = b;
                if (b) {
                    contactButton.setEnabled(true);
                    numberInput.setEnabled(true);
                } else {
                    contactButton.setEnabled(false);
                    numberInput.setEnabled(false);
                }
            }
        });

        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 is the status action, so a permission grant runs the same status check again.
                dial(codes.getStatusCode(), 1);
            }
        });

        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickContact();
            }
        });

        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activate();
            }
        });

        disableAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deactivateAll();
            }
        });
    }

    private void handleMenuAction(int menuItem) {
        switch (menuItem) {
            case 1:
                dial(codes.getStatusCode(), 1);
                break;
            case 2:
                activate();
                break;
            case 3:
                deactivateAll();
                break;
        }
    }

    private void deactivateAll() {
        // 3 maps back to deactivateAll() in handleMenuAction.
        dial(codes.getDeactivateAllCode(), 3);
    }

    private void activate() {
        String ussdCode;
        if (useNumber) {
            // With the box ticked, an invalid number stops here and nothing is dialled;
            // validateNumber has already shown its dialog.
            if (validateNumber()) {
                String hash = "#";
                // The closing hash is appended already encoded, e.g. "**21*" + "0123456789" +
                // "%23", so dial() finds no raw "#" left to replace.
                String invisible = Uri.encode(hash);
                ussdCode = codes.getActivationCode() + numberInput.getText().toString() + invisible;
            } else
                return;
        } else
            ussdCode = codes.getForwardCode();

        // Both branches use request code 2, so a permission grant runs activate() again, which
        // rechecks the box and the number.
        dial(ussdCode, 2);
    }
}
