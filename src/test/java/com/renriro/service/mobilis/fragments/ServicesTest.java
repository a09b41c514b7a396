/*
 * Tests the service screens that SIM 1's rows open: recharge with its activation, number hiding,
 * call-me, double call, the forwarding list with its per-type screens, and racidi with its
 * history. Each test opens Main afresh and taps a row. It then fills and taps views inside the
 * fragment named by screen, and checks the refusal dialog, the dialled tel URI, the request code
 * or the SMS sent. Contact picking uses a stub provider registered under the contacts authority,
 * so the number fields can be checked after normalisation.
 */
package com.renriro.service.mobilis.fragments;

import static com.renriro.service.mobilis.Screens.*;
import static com.renriro.service.mobilis.fragments.MainMenuTest.menu;
import static com.renriro.service.mobilis.fragments.MainMenuTest.openMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renriro.service.mobilis.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    // Rows of the elKhadra menu (SIM 1).
    private static final int FLEXY = 4, HIDE = 5, FORWARD = 6, CALL_ME = 7, DOUBLE = 8, RACIDI = 10;

    /** A contacts provider whose every phone row holds this number. */
    public static class Contacts extends ContentProvider {
        /**
         * Static and shared by every query and test, so pickContact sets it before each pick.
         */
        static String number;

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, the selection and the order. It always returns one row holding the
         * number as its only value, so a query for more than one column makes addRow throw an
         * IllegalArgumentException.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{number});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    private FragmentActivity main;
    /**
     * The fragment tag that type, field and tap search in. Tests reassign it when a dialog or
     * sub-screen takes over.
     */
    private String screen;

    /**
     * Starts a fresh Main on SIM 1 and taps the row. The tag names the fragment that the row is
     * expected to show.
     */
    private void open(int row, String tag) {
        main = openMain(1);
        tapRow(menu(main), row);
        screen = tag;
    }

    /**
     * setText fires the field's text watchers, so a computed field such as the cost updates at
     * once.
     */
    private void type(int id, String text) {
        ((EditText) on(main, screen, id)).setText(text);
    }

    private String field(int id) {
        return ((TextView) on(main, screen, id)).getText().toString();
    }

    private void tap(int id) {
        click(on(main, screen, id));
    }

    /** Taps the button and checks the message that it shows, and that nothing is dialled. */
    private void refused(int button, int message) {
        tap(button);
        assertEquals(string(message), dialogMessage());
        // A refused input must stop before any call intent is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Picks a contact whose number is stored as given, through the screen's contact button. */
    private void pickContact(int button, String stored) {
        // Registering under the contacts authority routes the screen's query for the picked URI to
        // the Contacts stub.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Contacts.number = stored;
        tap(button);
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns a data-table URI for row 1, as a picker would. The screen queries that URI and
        // fills its number field from the result.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "1")));
        idle();
    }

    @Test
    public void flexyShowsTheCostAndSendsTheRecharge() {
        open(FLEXY, "Flexy_screen");
        type(R.id.editText_some, "100");
        // An amount of 100 shows a cost of 110 DA, while 20 leaves the cost empty.
        assertEquals("110 DA", field(R.id.editText_cout));
        type(R.id.editText_some, "20");
        assertEquals("", field(R.id.editText_cout));

        type(R.id.editText_tele_number, "0661234567");
        type(R.id.editText_some, "100");
        type(R.id.editText_pin, "1234");
        tap(R.id.button_envoyer);
        // Without CALL_PHONE, the first send asks for it. The interrupted request only toasts, and
        // after the grant a second send dials directly.
        interruptPermission(main);
        grant(Manifest.permission.CALL_PHONE);
        tap(R.id.button_envoyer);
        // The code is built as *610*1*number*amount*pin#, with # encoded as %23. Here the number
        // is 0661234567, the amount 100 and the pin 1234.
        assertEquals("tel:*610*1*0661234567*100*1234%23", started(main, Intent.ACTION_CALL));
    }

    @Test
    public void flexyChecksItsFieldsInOrder() {
        open(FLEXY, "Flexy_screen");
        // Each step fixes one field so the next check is reached. The order is: empty fields, a
        // 6-digit number, amount 5 below the minimum, a 055 number refused once 9000 passes the
        // minimum, 9000 out of range once the number is accepted, and finally the two-digit pin.
        refused(R.id.button_envoyer, R.string.champs_vide_msg);
        type(R.id.editText_tele_number, "066123");
        type(R.id.editText_some, "5");
        type(R.id.editText_pin, "12");
        refused(R.id.button_envoyer, R.string.nemuro_pas_valide_msg);
        type(R.id.editText_tele_number, "0551234567");
        refused(R.id.button_envoyer, R.string.flexy_somme_mini_msg);
        type(R.id.editText_some, "9000");
        refused(R.id.button_envoyer, R.string.number_not_mobilis);
        type(R.id.editText_tele_number, "0661234567");
        refused(R.id.button_envoyer, R.string.somme_interval);
        type(R.id.editText_some, "100");
        refused(R.id.button_envoyer, R.string.active_flexy_pin_error);
    }

    @Test
    public void flexyContactNeedsThePermissionAndLosesSpacesAndTheCountryCode() {
        open(FLEXY, "Flexy_screen");
        tap(R.id.button_contact);
        // Without READ_CONTACTS, the contact button starts no picker.
        assertNull(shadowOf(main).getNextStartedActivity());

        grant(Manifest.permission.READ_CONTACTS);
        pickContact(R.id.button_contact, "+213 661  23 45 67 ");
        // The stored number loses its spaces and has +213 replaced by a leading 0.
        assertEquals("0661234567", field(R.id.editText_tele_number));
    }

    @Test
    public void flexyHelpClosesOnATap() {
        open(FLEXY, "Flexy_screen");
        tap(R.id.button_help);
        DialogFragment help = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Help");
        assertTrue(help.getDialog().isShowing());
        // A tap on the help dialog's linee1 view dismisses the fragment.
        click(help.getView().findViewById(R.id.linee1));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("Help"));
    }

    @Test
    public void flexyActivationDialsTheCodeOrShowsThePinError() {
        open(FLEXY, "Flexy_screen");
        tap(R.id.btn_active);
        // The activation button shows a fragment tagged Activation, so later lookups use that tag.
        screen = "Activation";
        type(R.id.edit_code_pin, "12");
        refused(R.id.btn_active_flexy, R.string.active_flexy_pin_error);
        type(R.id.edit_code_pin, "5678");
        tap(R.id.btn_active_flexy);
        interruptPermission(main);
        tap(R.id.btn_active_flexy);
        // The activation asks with code 254, the same code the getting-started pin screen uses.
        assertEquals(254, answerPermission(main, true));
        // The code is built as *610*9999*pin#, with the pin 5678.
        assertEquals("tel:*610*9999*5678%23", started(main, Intent.ACTION_CALL));
        tap(R.id.btn_plus_dinfo);
        // The info button opens the address from the sellakni_url string.
        assertEquals(string(R.string.sellakni_url), started(main, Intent.ACTION_VIEW));
    }

    @Test
    public void hideNumberDialsBehindItsPrefixAndPicksAContact() {
        open(HIDE, "Masquer");
        // The stored number has no country code, so only the spaces are removed.
        pickContact(R.id.button_contact2, "0661  234567 ");
        assertEquals("0661234567", field(R.id.editText_tele_number2));
        tap(R.id.button_appeler);
        interruptPermission(main);
        grant(Manifest.permission.CALL_PHONE);
        tap(R.id.button_appeler);
        // The number follows the prefix #31#, with both hashes encoded.
        assertEquals("tel:%2331%230661234567", started(main, Intent.ACTION_CALL));
    }

    @Test
    public void callMeDialsAPickedContactOnceGranted() {
        open(CALL_ME, "appler_moi");
        pickContact(R.id.button_contact2, "+213 671  23 45 67 ");
        assertEquals("0671234567", field(R.id.editText_tele_number2));
        tap(R.id.button_appeler);
        interruptPermission(main);
        tap(R.id.button_appeler);
        // Call-me asks with request code 35, and the granted answer dials the code below.
        assertEquals(35, answerPermission(main, true));
        assertEquals("tel:*606*0671234567%23", started(main, Intent.ACTION_CALL));
    }

    @Test
    public void hideNumberAndCallMeCheckTheNumber() {
        // Both screens use the same field and button ids and apply the same three checks in order:
        // empty, 6 digits, then 10 digits without a leading 0.
        for (int row : new int[]{HIDE, CALL_ME}) {
            open(row, row == HIDE ? "Masquer" : "appler_moi");
            refused(R.id.button_appeler, R.string.activation_champ_vide);
            type(R.id.editText_tele_number2, "066123");
            refused(R.id.button_appeler, R.string.activation_nbr_non_valide);
            type(R.id.editText_tele_number2, "6612345678");
            refused(R.id.button_appeler, R.string.nemuro_pas_valide_msg);
        }
        // After the loop, main shows the call-me screen, so the 056 number check runs only there.
        type(R.id.editText_tele_number2, "0561234567");
        refused(R.id.button_appeler, R.string.number_not_mobilis);
    }

    @Test
    public void doubleCallDialsEachCodeAndReplaysItAfterTheGrant() {
        open(DOUBLE, "Double_appel");
        int[] buttons = {R.id.btn_etat, R.id.btn_activ, R.id.btn_desactiv};
        // In the same order as the buttons, these are the codes *#43#, *43# and #43#, encoded.
        String[] codes = {"tel:*%2343%23", "tel:*43%23", "tel:%2343%23"};
        tap(R.id.btn_etat);
        // The first tap's request is cut short, so the permission is still missing afterwards.
        interruptPermission(main);
        for (int i = 0; i < 3; i++) {
            // Denying again on each turn forces every button to ask. The granted answer then makes
            // the screen dial that button's code, with request codes 1, 2 and 3.
            shadowOf(main.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
            tap(buttons[i]);
            assertEquals(i + 1, answerPermission(main, true));
            assertEquals(codes[i], started(main, Intent.ACTION_CALL));
        }
    }

    @Test
    public void forwardingListDeactivatesAllFromItsRedRow() {
        open(FORWARD, "Renvoie_list");
        RecyclerView list = on(main, "Renvoie_list", R.id.recycler_renvoie);
        // The list has five rows: the four forwarding types at 0 to 3, then the deactivate-all row
        // at 4.
        assertEquals(5, list.getAdapter().getItemCount());
        // 0xffff0000 is opaque red.
        assertEquals(0xffff0000, ((TextView) row(list, 4).findViewById(R.id.name)).getCurrentTextColor());
        tapRow(list, 4);
        interruptPermission(main);
        grant(Manifest.permission.CALL_PHONE);
        tapRow(list, 4);
        // Deactivating all dials ##002#.
        assertEquals("tel:%23%23002%23", started(main, Intent.ACTION_CALL));
    }

    @Test
    public void forwardingScreensDialTheCodesOfTheirType() {
        // These are the service numbers for list rows 0 to 3, in order.
        String[] services = {"21", "62", "67", "61"};
        int[] titles = {R.string.renvoie_appel_per_title, R.string.renvoie_appel_offline_title,
                R.string.renvoie_appel_busy_title, R.string.renvoie_appel_no_res_title};
        // The permission is granted once, so every tap in the loop dials without asking.
        grant(Manifest.permission.CALL_PHONE);
        for (int type = 0; type < 4; type++) {
            String nn = services[type];
            open(FORWARD, "Renvoie_list");
            tapRow(on(main, "Renvoie_list", R.id.recycler_renvoie), type);
            screen = "Renvoie_screen";
            assertEquals(string(titles[type]), field(R.id.tv_renvoi_title));
            tap(R.id.btn_renvoi_etat);
            // The status code is *#nn#, so type 0 dials *#21#.
            assertEquals("tel:*%23" + nn + "%23", started(main, Intent.ACTION_CALL));
            tap(R.id.btn_activ_renvoie);
            // Activating without a number dials *nn*644#, so type 0 dials *21*644#.
            assertEquals("tel:*" + nn + "*644%23", started(main, Intent.ACTION_CALL));
            tap(R.id.btn_desactiver_renvoie);
            // Deactivating dials ##nn#, so type 0 dials ##21#.
            assertEquals("tel:%23%23" + nn + "%23", started(main, Intent.ACTION_CALL));
        }
    }

    @Test
    public void forwardingToANumberFollowsTheBoxAndChecksTheNumber() {
        open(FORWARD, "Renvoie_list");
        tapRow(on(main, "Renvoie_list", R.id.recycler_renvoie), 0);
        screen = "Renvoie_screen";
        // The number field stays disabled until the checkbox is ticked.
        assertFalse(on(main, screen, R.id.editText_tele_number).isEnabled());
        tap(R.id.cb_number);
        assertTrue(on(main, screen, R.id.editText_tele_number).isEnabled());
        assertTrue(on(main, screen, R.id.button_contact).isEnabled());

        // With the box ticked, an empty number is refused, then the 4-digit 0661.
        refused(R.id.btn_activ_renvoie, R.string.champs_vide_msg);
        type(R.id.editText_tele_number, "0661");
        refused(R.id.btn_activ_renvoie, R.string.nemuro_pas_valide_msg);
        type(R.id.editText_tele_number, "0661234567");
        tap(R.id.btn_activ_renvoie);
        interruptPermission(main);
        tap(R.id.btn_activ_renvoie);
        // Activating on the row-0 screen asks with request code 2.
        assertEquals(2, answerPermission(main, true));
        // With a number, the code becomes **21*number#.
        assertEquals("tel:**21*0661234567%23", started(main, Intent.ACTION_CALL));

        grant(Manifest.permission.READ_CONTACTS);
        pickContact(R.id.button_contact, "+213 661  23 45 67 ");
        assertEquals("0661234567", field(R.id.editText_tele_number));

        tap(R.id.cb_number);
        // Unticking the box disables the contact button again.
        assertFalse(on(main, screen, R.id.button_contact).isEnabled());
    }

    @Test
    public void racidiChecksItsFieldsThenSavesTheNumberAndSendsTheSms() {
        open(RACIDI, "Racidi");
        // The checks run in order: empty fields, a 6-digit account number, then a two-digit pin.
        refused(R.id.btn_envoyer, R.string.champs_vide_msg);
        type(R.id.et_ccp_number, "123456");
        type(R.id.et_ccp_pin, "12");
        refused(R.id.btn_envoyer, R.string.ccp_number_error);
        type(R.id.et_ccp_number, "1234567");
        refused(R.id.btn_envoyer, R.string.active_flexy_pin_error);

        type(R.id.et_ccp_pin, "1234");
        tap(R.id.btn_envoyer);
        interruptPermission(main);
        tap(R.id.btn_envoyer);
        // Racidi asks with request code 144, and the grant sends the SMS instead of starting a
        // call.
        assertEquals(144, answerPermission(main, true));
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // The SMS goes to 603, and its text is the account number and the pin separated by a
        // space.
        assertEquals("603", sms.getDestinationAddress());
        assertEquals("1234567 1234", sms.getText());
        // The sent account number is saved into the ccp_history string set.
        assertEquals(new HashSet<>(Arrays.asList("1234567")), prefs().getStringSet("ccp_history", null));
    }

    @Test
    public void racidiHistoryPutsAPickedNumberBackIntoTheField() {
        open(RACIDI, "Racidi");
        tap(R.id.btn_historique);
        DialogFragment history = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ccp_history");
        // With no stored history, the list is empty.
        assertEquals(0, ((ListView) history.getView().findViewById(R.id.list_view)).getCount());
        history.dismiss();

        // A history stored before the tap is read when the dialog opens.
        prefs().edit().putStringSet("ccp_history", new HashSet<>(Arrays.asList("7654321"))).apply();
        tap(R.id.btn_historique);
        history = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ccp_history");
        ListView numbers = history.getView().findViewById(R.id.list_view);
        // Picking a row copies that number into the account field.
        shadowOf(numbers).performItemClick(0);
        idle();
        assertEquals("7654321", field(R.id.et_ccp_number));

        tap(R.id.btn_help);
        assertTrue(((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Help")).getDialog().isShowing());
    }
}
