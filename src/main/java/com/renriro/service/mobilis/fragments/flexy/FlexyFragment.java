/*
 * Form whose send button dials a code built from a phone number, an amount and a four-character
 * PIN. Each text watcher rebuilds dialCode on every edit, and the amount watcher also refreshes
 * the displayed cost. Sending runs four checks in a fixed short-circuit order, rebuilds the code
 * and calls it. Without CALL_PHONE it requests the permission with permissionRequest and reruns
 * the whole submission once it is granted. Other buttons pick a contact to fill the number, push
 * ActivationFragment onto the back stack and show a help dialog; context comes from onAttach.
 */
package com.renriro.service.mobilis.fragments.flexy;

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
import android.support.v4.content.ContextCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.renriro.service.mobilis.R;
import com.renriro.service.mobilis.dialogs.FlexyHelpDialog;
import com.renriro.service.mobilis.dialogs.MessageDialog;

public class FlexyFragment extends Fragment {
    EditText editTextPhoneNumber;
    EditText editTextAmount;
    EditText editTextAmountCharge;
    View rootView;
    EditText editTextPin;
    /**
     * Request codes that route results back: contactRequest for the contact picker,
     * permissionRequest for the CALL_PHONE prompt.
     */
    private final int contactRequest = 945;
    private final int permissionRequest = 745;

    /**
     * Rebuilt from scratch by buildDialCode; empty until the first edit or submission.
     */
    String dialCode = "";

    private Context context;

    private void submitRecharge() {
        // Order matters: validateFields runs first and guarantees a non-empty amount and a number
        // of at least ten characters, which isPhoneValid's charAt(1) and isAmountValid's parseInt
        // depend on. The && stops at the first failure, so at most one dialog appears.
        if (validateFields() && isPhoneValid() && isAmountValid() && isPinValid()) {
            // Rebuilt from the current fields so the dialed string matches what was just
            // validated.
            buildDialCode();
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + dialCode)));
            else
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, permissionRequest);
        }
    }

    /**
     * Clears the cost field first so an empty or out-of-range amount leaves it blank. Example: if
     * 100 lies between flexy_min and flexy_max, the field shows "110 DA"; the added 10 is fixed in
     * code.
     */
    private void updateCost() {
        int max = Integer.parseInt(context.getString(R.string.flexy_max));
        int min = Integer.parseInt(context.getString(R.string.flexy_min));

        editTextAmountCharge.setText("");
        // The empty check guards parseInt below, which runs on every keystroke.
        if (!(editTextAmount.getText().toString().equals(null)) && !(editTextAmount.getText().toString().equals(""))) {
            int amount = Integer.parseInt(editTextAmount.getText().toString());

            if ((amount >= min) && (amount <= max)) {
                amount += 10;
                editTextAmountCharge.setText(amount + " DA");
            }
        }
    }

    /**
     * The range comes from the flexy_min and flexy_max string resources, parsed as ints, and is
     * inclusive at both ends.
     */
    private boolean isAmountValid() {
        int max = Integer.parseInt(context.getString(R.string.flexy_max));
        int min = Integer.parseInt(context.getString(R.string.flexy_min));
        int amount = Integer.parseInt(editTextAmount.getText().toString());

        if ((amount >= min) && (amount <= max))
            return true;
        else {
            MessageDialog dialog = new MessageDialog();
            Bundle args = new Bundle();
            args.putInt("msg_id", R.string.somme_interval);
            args.putInt("title_id", R.string.somme_interval_title);
            dialog.setArguments(args);
            dialog.show(getActivity().getFragmentManager(), null);
        }

        return false;
    }

    /**
     * Only the first two characters are compared, so "0612345678" passes and "0551234567" fails;
     * validateFields has already ensured at least ten characters.
     */
    private boolean isPhoneValid() {
        String phoneNumber = editTextPhoneNumber.getText().toString();
        String opCode = phoneNumber.charAt(0) + "";
        opCode += phoneNumber.charAt(1);

        if (opCode.equals("06")) {
            return true;
        } else {
            MessageDialog dialog = new MessageDialog();
            Bundle args = new Bundle();
            args.putInt("msg_id", R.string.number_not_mobilis);
            args.putInt("title_id", R.string.number_not_mobilis_title);
            dialog.setArguments(args);
            dialog.show(getActivity().getFragmentManager(), null);
        }

        return false;
    }

    /**
     * Requires exactly four characters; their content is not checked.
     */
    private boolean isPinValid() {
        if (editTextPin.getText().toString().length() == 4) {
            return true;
        } else {
            MessageDialog dialog = new MessageDialog();
            Bundle args = new Bundle();
            args.putInt("msg_id", R.string.active_flexy_pin_error);
            args.putInt("title_id", R.string.active_flexy_pin_error_title);
            dialog.setArguments(args);
            dialog.show(getActivity().getFragmentManager(), null);
        }
        return false;
    }

    /**
     * Checks run in order and the first match picks the dialog: any empty field, then a number
     * shorter than ten characters, then an amount below 10. This floor of 10 is fixed here, apart
     * from flexy_min, which isAmountValid checks later. The else returns early, so dialog and args
     * are always assigned when the shared show code runs.
     */
    private boolean validateFields() {
        String phoneNumber = editTextPhoneNumber.getText().toString();
        String amount = editTextAmount.getText().toString();
        String pinCode = editTextPin.getText().toString();
        MessageDialog dialog;
        Bundle args;

        if (phoneNumber.equals("") || amount.equals("") || pinCode.equals("")) {
            dialog = new MessageDialog();
            args = new Bundle();
            args.putInt("msg_id", R.string.champs_vide_msg);
            args.putInt("title_id", R.string.champs_vide_msg_title);
        } else if (editTextPhoneNumber.getText().length() < 10) {
            dialog = new MessageDialog();
            args = new Bundle();
            args.putInt("msg_id", R.string.nemuro_pas_valide_msg);
            args.putInt("title_id", R.string.nemuro_pas_valide_msg_title);
        } else if (Integer.parseInt(editTextAmount.getText().toString()) < 10) {
            dialog = new MessageDialog();
            args = new Bundle();
            args.putInt("msg_id", R.string.flexy_somme_mini_msg);
            args.putInt("title_id", R.string.flexy_somme_mini_msg_title);
        } else
            return true;

        dialog.setArguments(args);
        dialog.show(getActivity().getFragmentManager(), null);

        return false;
    }

    /**
     * Example: number 0612345678, amount 100 and PIN 1234 give "*610*1*0612345678*100*1234%23";
     * "#" is encoded because a raw one would start the tel: URI fragment and be dropped.
     */
    private void buildDialCode() {
        String pound = Uri.encode("#");
        dialCode = "*610*1*";
        dialCode += editTextPhoneNumber.getText().toString() + "*";
        dialCode += editTextAmount.getText().toString() + "*";
        dialCode += editTextPin.getText().toString();
        dialCode += pound;
    }

    private void setupViews() {
        editTextPhoneNumber = rootView.findViewById(R.id.editText_tele_number);
        editTextAmount = rootView.findViewById(R.id.editText_some);
        editTextAmountCharge = rootView.findViewById(R.id.editText_cout);
        editTextPin = rootView.findViewById(R.id.editText_pin);
        Button btnContact = rootView.findViewById(R.id.button_contact);
        Button btnActiver = rootView.findViewById(R.id.btn_active);
        Button btnEnvoyer = rootView.findViewById(R.id.button_envoyer);
        ImageButton btnHelp = rootView.findViewById(R.id.button_help);

        btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickContact();
            }
        });

        btnEnvoyer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRecharge();
            }
        });

        btnActiver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses add rather than replace, so this fragment stays beneath. The four
                // animations are enter, exit, pop-enter and pop-exit, and addToBackStack lets Back
                // remove ActivationFragment with the reverse slide.
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Set the fragment transition animation
                transaction.setCustomAnimations(
                        R.anim.enter_from_right, R.anim.exit_to_left,
                        R.anim.enter_from_left, R.anim.exit_to_right
                );
                transaction.add(R.id.frame_layout, new ActivationFragment(), "Activation");
                transaction.addToBackStack("activer");
                transaction.commit();
            }
        });

        // Rebuilding on every change keeps dialCode in step with the fields even before
        // submission.
        editTextPhoneNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                buildDialCode();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Also refreshes the cost shown for the new amount.
        editTextAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                buildDialCode();
                updateCost();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editTextPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                buildDialCode();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp();
            }
        });
    }

    /**
     * Shown through the support fragment manager under the tag "Help", whereas MessageDialog goes
     * through the platform one.
     */
    private void showHelp() {
        FlexyHelpDialog dialog = new FlexyHelpDialog();

        dialog.show(getActivity().getSupportFragmentManager(), "Help");

    }

    /**
     * Opens the phone picker only when READ_CONTACTS is already granted; otherwise the tap does
     * nothing and no permission is requested.
     */
    private void pickContact() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(contactIntent, contactRequest);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frgmnt_flexy, container, false);
        setupViews();
        return rootView;
    }

    /**
     * Handles only a successful pick for contactRequest; the returned URI names one phone row, and
     * its NUMBER column is read.
     */
    @Override
    public void onActivityResult(int requestCode, int result, Intent intent) {
        super.onActivityResult(requestCode, result, intent);

        if (requestCode == contactRequest && result == Activity.RESULT_OK) {
            String tele = "";
            Uri tUri = intent.getData();
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(tUri, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);

            // If the query yields no row, the number field is left untouched; the cursor is closed
            // either way.
            if (cursor.moveToFirst()) {
                String phoneNumber = cursor.getString(0);

                // Drop spaces and turn the international prefix into a local one
                for (int i = 0; i < phoneNumber.length(); i++) {
                    // A space is skipped: nothing is appended for it.
                    if (phoneNumber.charAt(i) != ' ')
                        tele += phoneNumber.charAt(i);
                }

                // Example: "+213 661 23 45 67" loses its spaces to become "+213661234567", then
                // "0661234567". Only spaces are dropped, so dashes or brackets stay in the text.
                if (tele.contains("+213"))
                    tele = tele.replace("+213", "0");

                editTextPhoneNumber.setText(tele);
            }
            cursor.close();
        }
    }

    /**
     * As in ActivationFragment, an empty grantResults counts as denial; a grant for
     * permissionRequest reruns the whole submission, including every validation.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
            Toast.makeText(context, R.string.il_faut_autoriser, Toast.LENGTH_LONG).show();
        else if (requestCode == permissionRequest)
            submitRecharge();
    }

    /**
     * context is read by the checks, by updateCost and by the contact lookup, so it must be set
     * before the view's listeners fire.
     */
    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }
}
