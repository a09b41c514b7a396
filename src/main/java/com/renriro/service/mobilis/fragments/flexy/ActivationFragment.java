/*
 * Screen that dials a four-character PIN as a code. On the button tap, isCodeValid stores the
 * input in code and checks its length. A valid code is dialed as "*610*9999*" + code + an encoded
 * "#" through ACTION_CALL. Otherwise a MessageDialog gets resource ids under "msg_id" and
 * "title_id". Without CALL_PHONE the permission is requested with code 254, and
 * onRequestPermissionsResult redials once it is granted; a second button opens a URL held in a
 * string resource.
 */
package com.renriro.service.mobilis.fragments.flexy;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renriro.service.mobilis.R;
import com.renriro.service.mobilis.dialogs.MessageDialog;

public class ActivationFragment extends Fragment {
    EditText codeInput;
    String code;
    View rootView;

    private Context context;

    /**
     * Has a side effect: it copies the input into code, which callActivationCode reads, so it must
     * run first. Only the length is checked, so any four characters pass.
     */
    private boolean isCodeValid() {
        this.code = codeInput.getText().toString();
        return code.length() == 4;
    }

    private void setupViews() {
        TextView resultText = rootView.findViewById(R.id.active_result);
        codeInput = rootView.findViewById(R.id.edit_code_pin);
        Button activeBtn = rootView.findViewById(R.id.btn_active_flexy);
        ImageButton moreInfoButton = rootView.findViewById(R.id.btn_plus_dinfo);

        moreInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSellakniLink();
            }
        });

        activeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCodeValid()) {
                    callActivationCode();
                } else {
                    MessageDialog dialog = new MessageDialog();
                    Bundle args = new Bundle();
                    args.putInt("msg_id", R.string.active_flexy_pin_error);
                    args.putInt("title_id", R.string.active_flexy_pin_error_title);
                    dialog.setArguments(args);
                    dialog.show(getActivity().getFragmentManager(), null);
                }
            }
        });
    }

    /**
     * "#" is encoded to "%23" because a raw "#" would start the URI fragment and be cut from the
     * tel: number. Example: code 1234 dials "*610*9999*1234%23".
     */
    private void callActivationCode() {
        String pound = Uri.encode("#");
        String dialCode = "*610*9999*" + code + pound;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + dialCode)));
        else
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 254);
    }

    private void openSellakniLink() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.sellakni_url))));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frgmnt_activation, container, false);
        setupViews();
        return rootView;
    }

    /**
     * An empty grantResults, as from a cancelled request, counts as denial. On a grant only
     * request code 254 redials, reusing the code stored by the last validation.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                  int[] grantResults) {
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
            Toast.makeText(context, R.string.il_faut_autoriser, Toast.LENGTH_LONG).show();
        else if (requestCode == 254)
            callActivationCode();
    }

    /**
     * context is set here, before onCreateView builds the views, so every click handler can use
     * it.
     */
    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }
}
