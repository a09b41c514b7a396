/*
 * Lists call forwarding options and acts on a tap by its position. Positions 0 to 3 push a
 * CallForwardingFragment whose "type" argument is that position; any later position dials the
 * fixed code "##002#" through dialForwardingCode. Lacking CALL_PHONE, that code is requested with
 * request code 4, and a grant runs dialForwardingCode again.
 */
package com.renriro.service.mobilis.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renriro.service.mobilis.R;

public class RenvoiListFragment extends Fragment {
    private Context context;
    View rootView;

    private void setupRecycler() {

        // Rows come from PhMenuAdapter, and tap positions follow the same order, so the split at 4
        // in onRenvoieClicked depends on that adapter's row order.
        RecyclerView menuRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_renvoie);
        menuRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        menuRecyclerView.setLayoutManager(layoutManager);
        RecyclerView.Adapter adapter = new PhMenuAdapter(context.getApplicationContext(), getResources());
        menuRecyclerView.setAdapter(adapter);

        menuRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onRenvoieClicked(position);
            }
        }));
    }

    private void onRenvoieClicked(int position) {

        // Example: a tap on position 2 opens the forwarding screen with type 2; a tap on position
        // 4 or beyond dials the code.
        if (position < 4) {
            openRenvoieScreen(position);
        } else {
            dialForwardingCode();
        }
    }

    private void dialForwardingCode() {
        String ussdCode = "##002#";
        String hash = Uri.encode("#");


        // "##002#" becomes "%23%23002%23", so no part of the code is lost as a URI fragment inside
        // the tel: URI.
        String ussd_renvoie_all = ussdCode.replaceAll("#", hash);

        // Start the call intent if it is granted the permission
        if (android.support.v4.content.ContextCompat.checkSelfPermission(context,
                Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + ussd_renvoie_all));
            startActivity(callIntent);
        } else {
            // Request code 4 is sent, but the result handler does not check it.
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                    4);
        }
    }

    private void openRenvoieScreen(int type) {

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                R.anim.enter_from_left, R.anim.exit_to_right);

        CallForwardingFragment forwardingFragment = new CallForwardingFragment();

        Bundle bundle = new Bundle();
        // Carries the tapped position, 0 to 3, as the "type" argument of the pushed screen.
        bundle.putInt("type", type);
        forwardingFragment.setArguments(bundle);

        // Added on top of this list with a back-stack entry, so Back returns to the list.
        transaction.add(R.id.frame_layout, forwardingFragment, "Renvoie_screen");
        transaction.addToBackStack("Renvoie_screen");
        transaction.commit();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frgmnt_renvoi_list, container, false);
        setupRecycler();
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any grant re-dials the forwarding code whatever the request code; the only request this
        // fragment makes is code 4 from dialForwardingCode.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            dialForwardingCode();
        } else {
            Toast.makeText(context, R.string.il_faut_autoriser, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        // Saved for the permission check, the layout manager and the toast, all of which run only
        // while attached.
        this.context = context;
        super.onAttach(context);
    }
}
