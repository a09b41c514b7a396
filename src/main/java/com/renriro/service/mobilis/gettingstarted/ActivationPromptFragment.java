package com.renriro.service.mobilis.gettingstarted;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.h;
import android.support.v4.app.r;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renriro.service.mobilis.R;
import com.renriro.service.mobilis.activity.Main;

/**
 * Step between SIM choice and PIN entry, where the user can go back, continue to PIN activation,
 * or skip.
 */
public class ActivationPromptFragment extends h {

    View rootView;
    Context context;

    /**
     * Uses the same preference writes as the skip on the PIN step: getting started is marked done
     * and activation is stored as false.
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
        a(new Intent(context,Main.class));
        q().finish();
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

        r fragmentManager = q().f().a();

        // Right-entering animations mark a forward step, while the back paths use the
        // left-entering set.
        fragmentManager.a(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        fragmentManager.a(R.id.frame_layout0, new PinActivationFragment(), "GS_Activation");
        // The same "GS_Activation" string is used as the tag in the line above.
        fragmentManager.a("GS_Activation");
        fragmentManager.b();
    }

    private void showSimChoice(){

        r fragmentManager = q().f().a();

        // Left-entering animations mark this as going back toward the SIM choice.
        fragmentManager.a(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
        fragmentManager.a(R.id.frame_layout0, new SimChoiceFragment(), "Sim Choice");

        fragmentManager.a(ActivationPromptFragment.this);
        q().f().b();
        fragmentManager.b();

        // Logs the name of each entry from index 0 up to the count returned by d(), to trace the
        // back navigation.
        for (int i = 0; i < q().f().d(); i++) {
            Log.i("POP STACK", q().f().a(i).f());
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frgmnt_gs_f_active_prompt, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void a(Context context) {
        this.context = context;
        super.a(context);
    }
}
