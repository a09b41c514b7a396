/*
 * Offers three buttons that each dial a fixed service code: btn_etat dials "*#43#", btn_activ
 * dials "*43#" and btn_desactiv dials "#43#". All go through dialCode, which encodes '#' and
 * either dials or, lacking CALL_PHONE, requests it with code 1, 2 or 3 naming the button.
 * onRequestPermissionsResult hands a granted code to dialOption, which repeats the matching
 * action, so the user need not tap again.
 */
package com.renriro.service.mobilis.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.renriro.service.mobilis.R;

public class DoubleCallFragment extends Fragment {
    private Context context;
    View rootView;

    /**
     * Example: "*#43#" becomes "*%2343%23"; unencoded, '#' would begin a URI fragment and truncate
     * the dialed code. permRequestCode must be a value dialOption maps back, or a grant does
     * nothing.
     */
    private void dialCode(String code, int permRequestCode) {
        String encodedCode = code.replaceAll("#", Uri.encode("#"));

        // Start the call intent if it is granted the permission
        if (android.support.v4.content.ContextCompat.checkSelfPermission(context,
                Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {

            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + encodedCode));
            startActivity(callIntent);
        } else {

            requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                    permRequestCode);
        }
    }

    private void bindViews() {

        Button btn_etat = (Button) rootView.findViewById(R.id.btn_etat);
        Button btn_activ = (Button) rootView.findViewById(R.id.btn_activ);
        Button btn_desactiv = (Button) rootView.findViewById(R.id.btn_desactiv);

        btn_etat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same code and request number as case 1 of dialOption, so the retry after a grant
                // dials the same thing.
                dialCode("*#43#", 1);
            }
        });

        btn_activ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activateCallWaiting();
            }
        });

        btn_desactiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deactivateCallWaiting();
            }
        });
    }

    private void dialOption(int permissionId) {

        // Maps a permission request code back to its button action; any code outside 1–3 does
        // nothing.
        switch (permissionId) {

            case 1:
                dialCode("*#43#", 1);
                break;
            case 2:
                activateCallWaiting();
                break;
            case 3:
                deactivateCallWaiting();
                break;
        }
    }

    private void deactivateCallWaiting() {
        // Request code 3 pairs with case 3 in dialOption.
        dialCode("#43#", 3);
    }

    private void activateCallWaiting() {
        // Request code 2 pairs with case 2 in dialOption.
        dialCode("*43#", 2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain btn_etat, btn_activ and btn_desactiv for bindViews.
        rootView = inflater.inflate(R.layout.frgmnt_double_appel, container, false);
        bindViews();
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant reruns the action, which now passes the permission check and dials; a denial
        // only shows the toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            dialOption(requestCode);
        } else {
            Toast.makeText(context, R.string.il_faut_autoriser, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        // Saved for the permission check and the toast, both of which run only while attached.
        this.context = context;
        super.onAttach(context);
    }
}
