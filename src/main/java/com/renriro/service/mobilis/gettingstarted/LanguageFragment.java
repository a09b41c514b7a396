/*
 * Presents the language choice that opens the getting-started flow. onCreateView reads the current
 * locale in loadLocale before initViews, because initViews uses it to pre-check the Arabic or
 * French radio button. Picking the other language stores its code under "lang" in the "PREFERENCE"
 * file, starts Splash and finishes the activity. The start button pushes a SimChoiceFragment onto
 * frame_layout0 with a back stack entry. Destroying this fragment also finishes its host activity.
 */
package com.renriro.service.mobilis.gettingstarted;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import com.renriro.service.mobilis.R;
import com.renriro.service.mobilis.activity.Splash;

import java.util.Locale;

public class LanguageFragment extends Fragment {

    /**
     * The primary locale of the resources at view creation, compared with "ar" and with the code
     * of the tapped button.
     */
    Locale locale;

    Context context;
    View rootView;

    /**
     * Only the language part of the locale is compared, so "fr" matches any French region such as
     * fr_FR or fr_CA. When the codes match, a short toast is shown and nothing is saved. Otherwise
     * the code is stored and the flow restarts at Splash.
     */
    private void changeLanguage(String lang){

        if (locale.getLanguage().equals(lang)){
            Toast.makeText(context, "same", Toast.LENGTH_SHORT).show();
        }else {
            context.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE)
                    .edit()
                    .putString("lang", lang)
                    .apply();

            startActivity(new Intent(context,Splash.class));
            getActivity().finish();
        }
    }

    private void initViews(){
        Button commencer = rootView.findViewById(R.id.btn_commencer);
        RadioButton ar = rootView.findViewById(R.id.rb_ar);
        RadioButton fr = rootView.findViewById(R.id.rb_fr);

        // new Locale("ar").getLanguage() gives "ar". Any other language, English included, falls
        // through to checking French.
        if (locale.getLanguage().equals(new Locale("ar").getLanguage())) {
            ar.setChecked(true);
        } else {
            fr.setChecked(true);
        }

        // The listeners are attached after the initial setChecked, so pre-checking a button never
        // triggers changeLanguage.
        ar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The listener fires both when this button loses its check and when it gains it.
                // Acting only when b is true means one switch calls changeLanguage once.
                if (b ) {
                    changeLanguage("ar");
                }
            }
        });

        fr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    changeLanguage("fr");
                }
            }
        });

        commencer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSimChoice();
            }
        });
    }

    private void loadLocale(){

        // From API 24 the configuration holds a locale list whose first entry is the primary
        // locale. Older versions expose only the deprecated single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getActivity().getResources().getConfiguration().getLocales().get(0);
        } else {
            //noinspection deprecation
            locale = getActivity().getResources().getConfiguration().locale;
        }
    }

    private void showSimChoice(){

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        transaction.add(R.id.frame_layout0, new SimChoiceFragment(), "Sim Choice");
        // SimChoiceFragment's back button pops this "Sim Choice" entry.
        transaction.addToBackStack("Sim Choice");
        transaction.commit();
    }

    // Inflates the layout and sets up the views
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.frgmnt_gs_welcome, container, false);
        // Must run before initViews, which reads locale.
        loadLocale();
        initViews();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().finish();
    }
}
