/*
 * Lets the user pick one of four SIM options, saves the choice, and decides where the
 * getting-started flow goes next. onCreateView runs restoreSelection before setListeners, because
 * restoreSelection looks up the buttons and radio group that the listeners use and re-checks the
 * saved option. Next stores the choice as a name under "SIM" and a number from 1 to 4 under
 * "SIM_n". Options 1 and 4 continue to the activation prompt, while 2 and 3 end the flow at Main.
 * Back replaces this screen with a new LanguageFragment.
 */
package com.renriro.service.mobilis.gettingstarted;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.renriro.service.mobilis.R;
import com.renriro.service.mobilis.activity.Main;

import java.util.ArrayList;

public class SimChoiceFragment extends Fragment {

    Context context;
    View rootView;
    /**
     * These views are found in restoreSelection, not in setListeners, so restoreSelection must run
     * first or the listener setup would hit null.
     */
    Button backButton;
    Button nextButton;
    RadioGroup simGroup;

    private void showWelcome(){

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
        transaction.add(R.id.frame_layout0, new LanguageFragment(), "Welcome screen");
        // Like the other back handlers, this is not added to the back stack. popBackStack reverses
        // the entry pushed by LanguageFragment when this screen was shown.
        transaction.remove(this);
        getActivity().getSupportFragmentManager().popBackStack();
        transaction.commit();
    }

    private void restoreSelection(){

        // "SIM_n" defaults to 0 when nothing is saved. That leaves the group unchecked and the
        // next button as the layout defines it.
        int index = context.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getInt("SIM_n", 0);
        ArrayList<Integer> ids = new ArrayList<>();
        // The order must match the numbers in saveSimAndContinue, so a saved n maps to ids.get(n -
        // 1). For example, a stored 3 checks rb_navigui.
        ids.add(R.id.rb_elkhadra);
        ids.add(R.id.rb_lawin);
        ids.add(R.id.rb_navigui);
        ids.add(R.id.rb_mobtasim);
        backButton = rootView.findViewById(R.id.btn_back_sim_choice);
        nextButton = rootView.findViewById(R.id.btn_suivant_sim_choice);
        simGroup = rootView.findViewById(R.id.radio_groupe_sim);
        // The check happens before setListeners attaches the group listener, so that listener
        // cannot enable next here, and it is enabled explicitly instead.
        if (index > 0) {
            simGroup.check(ids.get(index - 1));
            nextButton.setEnabled(true);
        }
    }

    private void setListeners(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWelcome();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSimAndContinue();
            }
        });

        simGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Any change of the checked option enables next. Nothing in this class disables it
                // again.
                nextButton.setEnabled(true);
            }
        });
    }

    /**
     * getCheckedRadioButtonId returns -1 when nothing is checked. That leaves sim "" and sim_n 0,
     * which are still saved, and the default branch then stays on this screen. Example: rb_lawin
     * saves "lawin" and 2.
     */
    private void saveSimAndContinue(){
        int checkedId = simGroup.getCheckedRadioButtonId();
        String sim = "";
        int sim_n = 0;

        switch (checkedId) {
            case R.id.rb_elkhadra:
                sim = "elkhadra";
                sim_n = 1;
                break;
            case R.id.rb_lawin:
                sim = "lawin";
                sim_n = 2;
                break;
            case R.id.rb_navigui:
                sim = "navigui";
                sim_n = 3;
                break;
            case R.id.rb_mobtasim:
                sim = "mobtasim";
                sim_n = 4;
                break;
        }

        // Two separate editors, each applied asynchronously.
        context.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putString("SIM", sim).apply();
        context.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putInt("SIM_n", sim_n).apply();

        switch (sim_n) {
            // Options 1 and 4 push ActivationPromptFragment under the "Activation prompt" back
            // stack entry, which its back button later pops.
            case 1:
            case 4:
                // Begin the transaction
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                ft.add(R.id.frame_layout0, new ActivationPromptFragment(), "Activation prompt");
                ft.addToBackStack("Activation prompt");
                ft.commit();

                break;

            case 2:
            // Options 2 and 3 skip activation. Only "Getting started" is cleared here, and
            // "Activation_on_started" keeps whatever value was stored before.
            case 3:

                context.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("Getting started", false)
                        .apply();
                startActivity(new Intent(context, Main.class));
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    // Inflates the layout and sets up the views
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.frgmnt_gs_sim_choice, container, false);
        // Must come before setListeners, which uses the views found here.
        restoreSelection();
        setListeners();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);

    }
}
