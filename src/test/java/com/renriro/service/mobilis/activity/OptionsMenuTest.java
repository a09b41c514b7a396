/*
 * Tests each entry of Main's toolbar options menu. Every test starts from Main, reached through
 * Splash with getting started already done and SIM 1 chosen. It picks an item by id, then checks
 * the intent, toast, preference or dialog fragment that the item produces.
 */
package com.renriro.service.mobilis.activity;

import static com.renriro.service.mobilis.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.renriro.service.mobilis.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {
    private FragmentActivity main;

    @Before
    public void openMain() {
        // If this flag were left unset, Splash would open the getting-started flow instead of
        // Main. SIM_n selects which service list Main shows.
        prefs().edit().putBoolean("Getting started", false).putInt("SIM_n", 1).apply();
        main = launch();
    }

    /** Taps the item in the toolbar's options menu. */
    private void choose(int item) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    @Test
    public void facebookPageOpensInTheAppWhenInstalledElseOnTheWeb() {
        choose(R.id.refer_to_fbpage);
        // With no app installed for the page, the item opens the web address.
        assertEquals("https://www.facebook.com/developer.example", started(main, Intent.ACTION_VIEW));

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Once a package with that name is installed, the same item opens the page through the
        // app's own scheme. The first intent was already taken by started, so this reads the
        // second one.
        shadowOf(main.getPackageManager()).installPackage(facebook);
        choose(R.id.refer_to_fbpage);
        assertEquals("fb://page/developer.example", started(main, Intent.ACTION_VIEW));
    }

    @Test
    public void languageSwitchRestartsMainInArabic() {
        choose(R.id.change_laung);
        assertEquals("تم التغيير للغة العربية", ShadowToast.getTextOfLatestToast());
        assertEquals("ar", prefs().getString("lang", ""));
        // The switch saves ar and finishes Main, so the new language applies only to the screens
        // started after it.
        assertTrue(main.isFinishing());

        // Two hops: first the screen that Main starts, then the one that screen starts. The second
        // is the new Main, whose title must now be in Arabic.
        FragmentActivity arabic = follow(follow(main));
        assertEquals("خدمات موبيليس", ((Toolbar) arabic.findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void shareOffersTheRecommendationAndTheLink() {
        choose(R.id.share_app);
        // The share item wraps its send intent in a chooser, so the send intent is read from the
        // chooser's EXTRA_INTENT extra.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(string(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is built from string resources: a line break, the recommendation, a blank line,
        // the link, and a final line break.
        assertEquals("\n" + string(R.string.recommand_app) + "\n\n" + string(R.string.app_link) + "\n",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void myAppsOpensTheDeveloperPageInTheStore() {
        choose(R.id.my_apps);
        assertEquals("market://developer?id=Example_Dev", started(main, Intent.ACTION_VIEW));
    }

    @Test
    public void aboutShowsTheVersionOpensThePrivacyPolicyAndClosesOnATap() {
        choose(R.id.about);
        // The about dialog is a DialogFragment added under the tag About.
        DialogFragment about = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("About");
        TextView text = about.getView().findViewById(R.id.about);
        assertEquals(string(R.string.about_section) + "\n \n1.0   V1", text.getText().toString());

        // The privacy link is started through Main, so it is read from Main's queue.
        click(about.getView().findViewById(R.id.privacy_policy));
        assertEquals("http://developer.example/", started(main, Intent.ACTION_VIEW));
        // A tap on the dialog's outer layout dismisses it, and the fragment then leaves the
        // manager.
        click(about.getView().findViewById(R.id.relative_about));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("About"));
    }
}
