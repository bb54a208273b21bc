/*
 * Drives the sign-up activity through Robolectric and reads the snackbar that answers each
 * attempt. submit builds the form, types a first name, last name and email, and taps Create
 * Account. One test registers an address through AppRun and checks that signing up again with it
 * is refused without leaving the form. The other walks a table of incomplete inputs through the
 * form's checks.
 */
package com.pelbero.remobackup.uiClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pelbero.remobackup.AppRun;
import com.pelbero.remobackup.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppCreateAccountTest {
    @Before
    public void setUp() throws Exception {
        AppRun.newProcess();
    }

    /**
     * Returns the activity so the caller can read its snackbar and views after the click.
     */
    private static AppCreateAccount submit(String first, String last, String email) {
        AppCreateAccount form = Robolectric.buildActivity(AppCreateAccount.class).setup().get();
        AppRun.type(form, R.id.edt_first_name, first);
        AppRun.type(form, R.id.edt_last_name, last);
        AppRun.type(form, R.id.edt_mail_address, email);
        form.findViewById(R.id.btn_create_account).performClick();
        return form;
    }

    @Test
    public void signUpMailsAPasswordAndTheSameAddressIsThenRefused() throws Exception {
        String email = AppRun.newEmail();
        AppRun.signUp(email);
        assertNotNull(AppRun.mailedPassword(email));

        AppCreateAccount again = submit("Ann", "Lee", email);
        // The refusal is polled for with waitUntil. The table cases below are read right after the
        // click, so only the form's own checks are expected to answer synchronously.
        AppRun.waitUntil(() -> Screen.snackbar(again) != null);
        assertTrue(Screen.snackbar(again).startsWith("You have already registered with us!"));
        // No activity was started, so the refused form stays on screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void formChecksStopIncompleteInput() throws Exception {
        // Each row holds a first name, last name, email and the expected snackbar. A single space
        // counts as no email, and ann@example is rejected as invalid.
        String[][] cases = {
                {"", "Lee", "ann@example.com", "Please enter first name"},
                {"Ann", "", "ann@example.com", "Please enter last name"},
                {"Ann", "Lee", " ", "Please enter email address"},
                {"Ann", "Lee", "ann@example", "Please enter valid email address"}};
        for (String[] c : cases) {
            // Cleared each round so Screen.snackbar reads this case's message, not one left from
            // the case before.
            AppRun.clearSnackbars();
            AppCreateAccount form = submit(c[0], c[1], c[2]);
            assertEquals(c[3], Screen.snackbar(form));
            // The button stays enabled after a failed check, so the user can correct the field and
            // submit again.
            assertTrue(form.findViewById(R.id.btn_create_account).isEnabled());
        }
    }
}
