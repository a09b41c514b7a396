/*
 * Shows the activation prompt step of the getting-started flow in the activity's frame_layout0
 * container, with three buttons that initViews wires up once onCreateView has inflated the layout.
 * Next adds a PinActivationFragment on top and records it on the back stack. Back swaps this
 * fragment for a new SimChoiceFragment and pops the latest back stack entry. Skip writes two
 * preference flags and opens Main. The context stored in onAttach is used for every preference
 * write and intent, so the handlers need the fragment to be attached.
 */
package com.renriro.service.mobilis.gettingstarted;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renriro.service.mobilis.R;
import com.renriro.service.mobilis.activity.Main;

public class ActivationPromptFragment extends Fragment {

    /**
     * Set in onCreateView just before initViews runs, so initViews cannot be called any earlier.
     */
    View rootView;
    Context context;

    /**
     * Clears both "Getting started" and "Activation_on_started" in the "PREFERENCE" file, then
     * starts Main and finishes the host activity so this flow is left behind. Each flag goes
     * through its own editor with apply(), so both writes are asynchronous.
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

    private void initViews(){
        Button back = rootView.findViewById(R.id.btn_back_flexy_act1);
        Button nextButton = rootView.findViewById(R.id.btn_suivant_flexy_act1);
        Button skip = rootView.findViewById(R.id.passer_flexy_act1);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSimChoice();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showActivation();
            }
        });

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipActivation();
            }
        });
    }

    private void showActivation(){

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        // The arguments are enter, exit, popEnter and popExit: the PIN screen slides in from the
        // right, and the last pair plays when its back stack entry is popped.
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        transaction.add(R.id.frame_layout0, new PinActivationFragment(), "GS_Activation");
        // The named entry lets the system back button, or a later popBackStack, remove the PIN
        // screen and reveal this one again.
        transaction.addToBackStack("GS_Activation");
        transaction.commit();
    }

    private void showSimChoice(){

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        // These animations mirror showActivation, so moving back slides to the right.
        transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
        transaction.add(R.id.frame_layout0, new SimChoiceFragment(), "Sim Choice");

        // This transaction is not added to the back stack. popBackStack() is asynchronous and
        // reverses the most recent entry, while the commit removes this prompt and shows a new
        // SimChoiceFragment.
        transaction.remove(ActivationPromptFragment.this);
        getActivity().getSupportFragmentManager().popBackStack();
        transaction.commit();

        // Logs the name of each entry from index 0 up to the count returned by getBackStackEntryCount(), to trace the
        // back navigation.
        for (int i = 0; i < getActivity().getSupportFragmentManager().getBackStackEntryCount(); i++) {
            Log.i("POP STACK", getActivity().getSupportFragmentManager().getBackStackEntryAt(i).getName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.frgmnt_gs_f_active_prompt, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        // Kept so the click handlers can reach preferences and start activities.
        this.context = context;
        super.onAttach(context);
    }
}
