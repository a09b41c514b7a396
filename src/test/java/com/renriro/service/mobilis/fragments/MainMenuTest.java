/*
 * Tests Main's service list. It checks the row count for each SIM and the racidi row at the end of
 * every list. It checks the first row's text and icon, and what a tap on a USSD row or a call row
 * dials. It checks the request code a row uses when it has to ask for the call permission, and
 * that a service screen stacks over the menu until back is pressed. openMain and menu are shared
 * with ServicesTest.
 */
package com.renriro.service.mobilis.fragments;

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
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renriro.service.mobilis.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /** Opens Main as the app does once getting started is done with this SIM. */
    static FragmentActivity openMain(int sim) {
        // Both values must be stored before launch, because Splash and Main read them as they
        // start.
        prefs().edit().putBoolean("Getting started", false).putInt("SIM_n", sim).apply();
        return launch();
    }

    static RecyclerView menu(FragmentActivity main) {
        // The list sits in the fragment tagged List_menu.
        return on(main, "List_menu", R.id.recycler_menu);
    }

    @Test
    public void eachSimGetsItsMenuWithTheRacidiRowLast() {
        // These are the row counts before the racidi row for SIMs 1 to 4. Each list has one more
        // row, with racidi at that index. For SIM 3, rows 0 to 2 come first, racidi sits at 3, and
        // the list holds 4 items.
        int[] rows = {10, 9, 3, 10};
        for (int sim = 1; sim <= 4; sim++) {
            FragmentActivity main = openMain(sim);
            RecyclerView list = menu(main);
            assertEquals(rows[sim - 1] + 1, list.getAdapter().getItemCount());
            TextView last = row(list, rows[sim - 1]).findViewById(R.id.name);
            assertEquals(string(R.string.racidi), last.getText().toString());
            assertEquals(string(R.string.toolbar_title), ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        }
        View first = row(menu(openMain(4)), 0);
        assertEquals(string(R.string.voir_credit), ((TextView) first.findViewById(R.id.name)).getText().toString());
        ImageView icon = first.findViewById(R.id.type_logo);
        // Robolectric's shadow remembers the resource id a drawable was created from, which is how
        // the icon is checked.
        assertEquals(R.drawable.ic_ussd, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void ussdRowDialsItsCodeWithTheHashEncoded() {
        FragmentActivity main = openMain(4);
        grant(Manifest.permission.CALL_PHONE);
        tapRow(menu(main), 0);
        // The hash is percent-encoded in the tel URI, so the dialled *222# shows up as *222%23.
        assertEquals("tel:*222%23", started(main, Intent.ACTION_CALL));
    }

    @Test
    public void callRowCallsItsNumber() {
        FragmentActivity main = openMain(4);
        grant(Manifest.permission.CALL_PHONE);
        tapRow(menu(main), 2);
        // A call row's code is a plain number, so nothing in it is encoded.
        assertEquals("tel:888", started(main, Intent.ACTION_CALL));
    }

    @Test
    public void withoutThePermissionTheRowAsksWithItsIndexAndDialsOnceGranted() {
        FragmentActivity main = openMain(4);
        // CALL_PHONE is not granted here, so the tap requests the permission instead of dialling.
        tapRow(menu(main), 1);
        // Row 1 asks with request code 1. A denial shows the toast and dials nothing.
        assertEquals(1, answerPermission(main, false));
        assertEquals(string(R.string.il_faut_autoriser), ShadowToast.getTextOfLatestToast());
        tapRow(menu(main), 1);
        // The row is still not granted, so a second tap asks again, and this time the request is
        // cut short.
        interruptPermission(main);

        tapRow(menu(main), 3);
        // Row 3 asks with code 103, not 3, so the code comes from the item's stored index rather
        // than its position. After the grant, the row dials its number.
        assertEquals(103, answerPermission(main, true));
        assertEquals("tel:123", started(main, Intent.ACTION_CALL));
    }

    @Test
    public void serviceRowOpensItsScreenOverTheMenuAndBackReturns() {
        FragmentActivity main = openMain(1);
        // On SIM 1, row 4 opens the recharge screen, which is added under the tag Flexy_screen.
        tapRow(menu(main), 4);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("Flexy_screen"));

        // The first back pops the service screen off the back stack and leaves Main running. The
        // second finds the stack empty and finishes Main.
        main.onBackPressed();
        idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("Flexy_screen"));
        assertFalse(main.isFinishing());

        main.onBackPressed();
        idle();
        assertTrue(main.isFinishing());
    }
}
