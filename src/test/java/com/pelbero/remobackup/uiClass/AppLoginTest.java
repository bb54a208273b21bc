/*
 * Exercises AppLogin against the AppRun sign-up flow. A successful log in stores the email and a
 * 32-character auto-login token, and a relaunch then forwards to AppDevices and finishes itself. A
 * wrong password shows a snackbar, starts nothing and leaves Customer_UID unset.
 */
package com.pelbero.remobackup.uiClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.pelbero.remobackup.AppRun;
import com.pelbero.remobackup.R;
import com.pelbero.remobackup.util.AppPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppLoginTest {
    /**
     * Built on the application context so that it reads the same preferences the activities write.
     */
    private final AppPreference preference = new AppPreference(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        AppRun.newProcess();
    }

    @Test
    public void logInStoresTheAccountAndARestartGoesStraightHome() throws Exception {
        String email = AppRun.newEmail();
        AppRun.signUp(email);
        AppRun.logIn(email);
        assertEquals(email, preference.getStringPreferenceValue("Login_email_address"));
        // Only the token's length is fixed here: 32 characters.
        assertEquals(32, preference.getStringPreferenceValue("Auto_login").length());

        AppLogin restart = Robolectric.buildActivity(AppLogin.class).setup().get();
        // The relaunched AppLogin must hand over to AppDevices; AppRun.next consumes that start,
        // and the login screen then finishes.
        AppRun.next(AppDevices.class);
        assertEquals(true, restart.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        String email = AppRun.newEmail();
        AppRun.signUp(email);
        AppLogin login = Robolectric.buildActivity(AppLogin.class).setup().get();
        AppRun.type(login, R.id.edt_mail_id, email);
        // Appending "x" to the mailed password keeps the input well formed while making it wrong.
        AppRun.type(login, R.id.edt_password, AppRun.mailedPassword(email) + "x");
        login.findViewById(R.id.btn_login).performClick();
        // The login reply arrives asynchronously, so the test waits until a snackbar is present
        // before reading it.
        AppRun.waitUntil(() -> Screen.snackbar(login) != null);
        assertEquals("Invalid email address or password", Screen.snackbar(login));
        // No activity may have been started and no customer id stored after a refused login.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(preference.getStringPreferenceValue("Customer_UID"));
    }
}
