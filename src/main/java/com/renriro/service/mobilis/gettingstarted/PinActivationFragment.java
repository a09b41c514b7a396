/*
 * Collects a four-character PIN and dials it as a star-and-hash code through the phone app, then
 * lets the user finish or skip the getting-started flow. The activate button validates pinField
 * with isPinValid, which also stores the text in pin, and dialActivationCode builds the number
 * from that field. When CALL_PHONE is missing, it requests the permission with code 254, and
 * onRequestPermissionsResult dials again once it is granted. Finishing and skipping differ only in
 * the "Activation_on_started" flag written before Main starts. Back swaps this screen for a new
 * ActivationPromptFragment.
 */
package com.renriro.service.mobilis.gettingstarted;

import android.Manifest.permission;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.renriro.service.mobilis.R;
import com.renriro.service.mobilis.activity.Main;
import com.renriro.service.mobilis.dialogs.MessageDialog;

public class PinActivationFragment extends Fragment {

    /**
     * Assigned only by isPinValid, so it holds the last validated text when dialActivationCode
     * builds the number.
     */
    String pin;

    Context context;
    View rootView;
    /**
     * A field because dialActivationCode enables it after a call is started.
     */
    Button nextButton;
    EditText pinField;

    /**
     * Marks getting started as done and activation as not done, then opens Main and finishes the
     * host activity.
     */
    private void skipActivation(){
        context.getSharedPreferences("PREFERENCE",Context.MODE_PRIVATE)
                .edit()
                .putBoolean("Getting started",false)
                .apply();
        context.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("Activation_on_started", false)
                .apply();
        startActivity(new Intent(context,Main.class));
        getActivity().finish();
    }

    private void dialActivationCode(){
        // Inside a tel: URI the "#" must be percent-encoded as %23. Otherwise Uri.parse reads it
        // as the start of a fragment and it is dropped from the dialled number.
        String hash = Uri.encode("#");
        // For example, pin "1234" gives "*610*9999*1234%23".
        String code = "*610*" + "9999" + "*" + pin + hash;

        // With the permission granted, ACTION_CALL places the call directly, without a dialer
        // confirmation. This is the only place in the class that enables the next button.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(context, permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            nextButton.setEnabled(true);
            startActivity(new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + code)));
        }else {
            // Fragment.requestPermissions sends the answer to this fragment's
            // onRequestPermissionsResult, where 254 is matched to dial again.
            requestPermissions(new String[]{permission.CALL_PHONE},254);
        }
    }

    private void openSellakniUrl(){
        startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(
                context.getString(R.string.sellakni_url))));
    }

    /**
     * Reads the field anew on every call and accepts exactly four characters of any kind. "12a4"
     * passes, while an empty field or five digits fail.
     */
    private boolean isPinValid(){
        pin = pinField.getText().toString();
        return pin.length() == 4;
    }

    private void initViews(){
        Button back = rootView.findViewById(R.id.btn_back_flexy_act2);
        nextButton = rootView.findViewById(R.id.btn_suivant_flexy_act2);
        Button skip = rootView.findViewById(R.id.passer_flexy_act2);
        pinField = rootView.findViewById(R.id.edit_code_pin);
        Button activation = rootView.findViewById(R.id.btn_active_flexy);
        ImageButton info = rootView.findViewById(R.id.btn_plus_dinfo);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showActivationPrompt();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivation();
            }
        });

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipActivation();
            }
        });

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSellakniUrl();
            }
        });

        activation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPinValid()) {
                    dialActivationCode();
                }else{
                    // An invalid PIN shows a MessageDialog that receives string resource ids as
                    // arguments. It is shown through the framework fragment manager, not the
                    // support one, with a null tag.
                    MessageDialog dialog = new MessageDialog();
                    Bundle data = new Bundle();
                    data.putInt("msg_id", R.string.active_flexy_pin_error);
                    data.putInt("title_id", R.string.active_flexy_pin_error_title);
                    dialog.setArguments(data);
                    dialog.show(getActivity().getFragmentManager(), null);
                }
            }
        });



    }

    /**
     * Writes the same flags as skipActivation, except that "Activation_on_started" is set to true.
     * This is the only difference between finishing and skipping.
     */
    private void finishActivation(){
        context.getSharedPreferences("PREFERENCE",Context.MODE_PRIVATE)
                .edit()
                .putBoolean("Getting started",false)
                .apply();
        context.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("Activation_on_started", true)
                .apply();
        startActivity(new Intent(context,Main.class));
        getActivity().finish();
    }

    private void showActivationPrompt(){

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
        transaction.add(R.id.frame_layout0, new ActivationPromptFragment(), "Activation prompt");
        // Like ActivationPromptFragment.showSimChoice, this transaction is kept off the back
        // stack. popBackStack reverses the most recent entry, the one pushed when this PIN screen
        // was added.
        transaction.remove(this);
        getActivity().getSupportFragmentManager().popBackStack();
        transaction.commit();
    }

    // Inflates the layout and sets up the views
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.frgmnt_gs_f_active, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array, as from an interrupted request, counts as denied. Any
        // non-grant therefore shows the toast, whatever the request code.
        switch (grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED) {
            case PackageManager.PERMISSION_GRANTED:
                // Only code 254 dials again. A grant for any other code does nothing.
                switch (requestCode) {
                    case 254:
                        dialActivationCode();
                        break;
                }
                break;

            default:
                Toast.makeText(context,R.string.il_faut_autoriser,Toast.LENGTH_LONG).show();
                break;
        }
    }
}
