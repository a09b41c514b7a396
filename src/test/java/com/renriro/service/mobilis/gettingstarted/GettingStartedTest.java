/*
 * Walks the getting-started flow screen by screen, through fragments tagged Welcome screen, Sim
 * Choice, Activation prompt and GS_Activation. toSimChoice, toPrompt and toPin each build on the
 * previous helper, so a test can start at any screen. The tests check which preferences each exit
 * stores: lang, SIM, SIM_n, the Getting started flag and Activation_on_started. They also check
 * that leaving the flow starts Main or Splash and finishes the flow's activity.
 */
package com.renriro.service.mobilis.gettingstarted;

import static com.renriro.service.mobilis.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renriro.service.mobilis.R;
import com.renriro.service.mobilis.activity.Main;
import com.renriro.service.mobilis.activity.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GettingStartedTest {

    private FragmentActivity toSimChoice() {
        FragmentActivity gs = launch();
        // The start button replaces the welcome screen with the SIM choice.
        click(on(gs, "Welcome screen", R.id.btn_commencer));
        return gs;
    }

    /**
     * Choosing elKhadra leads on to the activation prompt.
     */
    private FragmentActivity toPrompt() {
        FragmentActivity gs = toSimChoice();
        ((RadioButton) on(gs, "Sim Choice", R.id.rb_elkhadra)).setChecked(true);
        click(on(gs, "Sim Choice", R.id.btn_suivant_sim_choice));
        return gs;
    }

    private FragmentActivity toPin() {
        FragmentActivity gs = toPrompt();
        click(on(gs, "Activation prompt", R.id.btn_suivant_flexy_act1));
        return gs;
    }

    /**
     * Takes the next started intent, so each call consumes one intent from the queue.
     */
    private void assertOpened(FragmentActivity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertTrue(from.isFinishing());
    }

    @Test
    public void languageChoiceRestartsInArabicAndTheSameLanguageOnlyToasts() {
        FragmentActivity gs = launch();
        // French is checked when no language has been saved.
        assertTrue(((RadioButton) on(gs, "Welcome screen", R.id.rb_fr)).isChecked());
        // Choosing Arabic saves ar and restarts the flow through Splash.
        click(on(gs, "Welcome screen", R.id.rb_ar));
        assertEquals("ar", prefs().getString("lang", ""));
        assertOpened(gs, Splash.class);

        // Launching again stands in for the restart. Getting started is still not done, so the
        // welcome screen comes back in Arabic.
        FragmentActivity arabic = launch();
        RadioButton ar = on(arabic, "Welcome screen", R.id.rb_ar);
        assertTrue(ar.isChecked());
        assertEquals("ابدأ", ((Button) on(arabic, "Welcome screen", R.id.btn_commencer)).getText().toString());

        ((RadioGroup) ar.getParent()).clearCheck();
        // After clearCheck, clicking the language already saved only toasts same and starts
        // nothing.
        click(ar);
        assertEquals("same", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(arabic).getNextStartedActivity());
    }

    @Test
    public void simTwoFinishesGettingStartedAndOpensMain() {
        FragmentActivity gs = toSimChoice();
        Button next = on(gs, "Sim Choice", R.id.btn_suivant_sim_choice);
        // Next stays disabled until a SIM is checked.
        assertFalse(next.isEnabled());
        ((RadioButton) on(gs, "Sim Choice", R.id.rb_lawin)).setChecked(true);
        assertTrue(next.isEnabled());
        click(next);
        // lawin is stored with SIM_n 2, and this choice ends the flow at once.
        assertEquals("lawin", prefs().getString("SIM", ""));
        assertEquals(2, prefs().getInt("SIM_n", 0));
        assertFalse(prefs().getBoolean("Getting started", true));
        assertOpened(gs, Main.class);
    }

    @Test
    public void promptBackRestoresTheSimAndSimBackShowsTheLanguage() {
        FragmentActivity gs = toSimChoice();
        ((RadioButton) on(gs, "Sim Choice", R.id.rb_mobtasim)).setChecked(true);
        click(on(gs, "Sim Choice", R.id.btn_suivant_sim_choice));
        // SIM_n is saved as soon as the SIM choice is left, before any activation.
        assertEquals(4, prefs().getInt("SIM_n", 0));

        // Back from the prompt removes it, keeps the earlier radio checked and leaves Next
        // enabled.
        click(on(gs, "Activation prompt", R.id.btn_back_flexy_act1));
        assertTrue(((RadioButton) on(gs, "Sim Choice", R.id.rb_mobtasim)).isChecked());
        assertTrue(on(gs, "Sim Choice", R.id.btn_suivant_sim_choice).isEnabled());
        assertNull(gs.getSupportFragmentManager().findFragmentByTag("Activation prompt"));

        // Back from the SIM choice returns to the welcome screen without finishing the activity.
        click(on(gs, "Sim Choice", R.id.btn_back_sim_choice));
        assertNull(gs.getSupportFragmentManager().findFragmentByTag("Sim Choice"));
        assertNotNull(on(gs, "Welcome screen", R.id.btn_commencer));
        assertFalse(gs.isFinishing());
    }

    @Test
    public void promptSkipOpensMainWithoutActivation() {
        FragmentActivity gs = toPrompt();
        click(on(gs, "Activation prompt", R.id.passer_flexy_act1));
        assertFalse(prefs().getBoolean("Getting started", true));
        // Skipping stores Activation_on_started as false.
        assertFalse(prefs().getBoolean("Activation_on_started", true));
        assertOpened(gs, Main.class);
    }

    @Test
    public void pinActivationDialsThenNextOpensMainActivated() {
        FragmentActivity gs = toPin();
        grant(Manifest.permission.CALL_PHONE);
        Button next = on(gs, "GS_Activation", R.id.btn_suivant_flexy_act2);
        // Next on the pin screen stays disabled until a code has been dialled.
        assertFalse(next.isEnabled());
        ((EditText) on(gs, "GS_Activation", R.id.edit_code_pin)).setText("1234");
        click(on(gs, "GS_Activation", R.id.btn_active_flexy));
        // The code is built as *610*9999*pin#, with the pin 1234.
        assertEquals("tel:*610*9999*1234%23", started(gs, Intent.ACTION_CALL));
        assertTrue(next.isEnabled());

        click(next);
        assertTrue(prefs().getBoolean("Activation_on_started", false));
        assertFalse(prefs().getBoolean("Getting started", true));
        assertOpened(gs, Main.class);
    }

    @Test
    public void pinOfWrongLengthShowsThePinError() {
        FragmentActivity gs = toPin();
        ((EditText) on(gs, "GS_Activation", R.id.edit_code_pin)).setText("123");
        // A three-digit pin is refused with a dialog, and nothing is dialled.
        click(on(gs, "GS_Activation", R.id.btn_active_flexy));
        assertEquals(string(R.string.active_flexy_pin_error), dialogMessage());
        assertNull(shadowOf(gs).getNextStartedActivity());
    }

    @Test
    public void pinPermissionIsRequestedThenAGrantDialsAndADenialToasts() {
        FragmentActivity gs = toPin();
        ((EditText) on(gs, "GS_Activation", R.id.edit_code_pin)).setText("4321");
        click(on(gs, "GS_Activation", R.id.btn_active_flexy));
        // The pin screen asks with code 254. A denial shows the toast and starts no call.
        assertEquals(254, answerPermission(gs, false));
        assertEquals(string(R.string.il_faut_autoriser), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gs).getNextStartedActivity());
        click(on(gs, "GS_Activation", R.id.btn_active_flexy));
        // The permission is still missing, so the click asks again, and this request is cut short.
        interruptPermission(gs);

        click(on(gs, "GS_Activation", R.id.btn_active_flexy));
        // A third click asks once more, and this time the grant dials with the pin 4321.
        assertEquals(254, answerPermission(gs, true));
        assertEquals("tel:*610*9999*4321%23", started(gs, Intent.ACTION_CALL));
    }

    @Test
    public void pinScreenInfoSkipAndBack() {
        FragmentActivity gs = toPin();
        click(on(gs, "GS_Activation", R.id.btn_plus_dinfo));
        assertEquals(string(R.string.sellakni_url), started(gs, Intent.ACTION_VIEW));

        // Back removes the pin screen and shows the prompt again.
        click(on(gs, "GS_Activation", R.id.btn_back_flexy_act2));
        assertNull(gs.getSupportFragmentManager().findFragmentByTag("GS_Activation"));
        click(on(gs, "Activation prompt", R.id.btn_suivant_flexy_act1));

        // Skipping on the pin screen also stores Activation_on_started as false and opens Main.
        click(on(gs, "GS_Activation", R.id.passer_flexy_act2));
        assertFalse(prefs().getBoolean("Activation_on_started", true));
        assertOpened(gs, Main.class);
    }
}
