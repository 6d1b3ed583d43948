/*
 * Covers the login screen that the launcher opens when no driver is signed in. It checks the
 * form's fields, and a successful login that saves the driver and company to MyPrefs and opens the
 * dashboard. It also checks empty-field errors, a wrong password, an unreachable Portal, an
 * already signed-in driver, the remember-me box and the forgot screen. login only fills the two
 * fields and clicks submit, so each outcome arrives later from the background request.
 */
package com.fenreren.eagleyard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenreren.eagleyard.activity.MainActivity;
import com.fenreren.eagleyard.activity.navigation;
import com.fenreren.eagleyard.fragments.forgot;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import portal.Portal;

public class LoginTest extends AppTestCase {

    private static MainActivity login(String user, String password) throws Exception {
        return login((MainActivity) Host.launch(), user, password);
    }

    /**
     * Returns main so that callers can wait on it and read its field errors and the activity it
     * started.
     */
    private static MainActivity login(MainActivity main, String user, String password) {
        ((EditText) main.findViewById(R.id.editUserName)).setText(user);
        ((EditText) main.findViewById(R.id.editUserPwd)).setText(password);
        main.findViewById(R.id.submitbtn).performClick();
        return main;
    }

    @Test
    public void launcherShowsTheLoginForm() throws Exception {
        Activity main = Host.launch();
        assertTrue(main instanceof MainActivity);
        for (int id : new int[] {R.id.editUserName, R.id.editUserPwd, R.id.checkBox1, R.id.forgot, R.id.submitbtn}) {
            assertTrue(main.findViewById(id).isShown());
        }
    }

    @Test
    public void driverLogsIn() throws Exception {
        MainActivity main = login("sam", "road12");
        // A successful login finishes MainActivity; the started intent must then name navigation,
        // and the saved keys are checked as name-value pairs.
        waitFor("the dashboard", () -> main.isFinishing());
        assertEquals(navigation.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        String[] saved = {"spdcode", "12", "spdname", "Sam Carter", "spdmobile", "201-555-0112",
                "spccode", "7", "spcname", "Eagle Freight Lines", "spcpath", "eaglefl"};
        for (int i = 0; i < saved.length; i += 2) {
            assertEquals(saved[i + 1], pref(saved[i]));
        }
        // The pending counts are stored after login as well; waitForCounts polls until they match
        // Portal's rows.
        waitForCounts();
    }

    @Test
    public void emptyFieldsAreMarked() throws Exception {
        // An empty user name is rejected before any request, with the error set on its field; an
        // empty password is handled the same way, and neither case starts an activity.
        MainActivity main = login("", "road12");
        assertEquals("Please fill User ID.", ((EditText) main.findViewById(R.id.editUserName)).getError().toString());
        main = login("sam", "");
        assertEquals("Please enter Password", ((EditText) main.findViewById(R.id.editUserPwd)).getError().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordOpensNothing() throws Exception {
        MainActivity main = login("sam", "road14");
        waitFor("the toast", () -> "Worng Credentials".equals(toast()));
        assertNull(shadowOf(main).getNextStartedActivity());
        // A rejected login must not store spdcode, so the next launch still shows the form.
        assertNull(pref("spdcode"));
    }

    @Test
    public void unreachablePortalIsToldApartFromAWrongPassword() throws Exception {
        MainActivity main = (MainActivity) Host.launch();
        // Portal stops after the form is up, so the request fails and must give Connection Error
        // instead of the wrong-credentials toast.
        Portal.stop();
        login(main, "sam", "road12");
        waitFor("the error", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Connection Error", toast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void signedInDriverGoesStraightToTheDashboard() throws Exception {
        assertEquals(navigation.class, dashboard().getClass());
    }

    @Test
    public void rememberMeIsStored() throws Exception {
        CheckBox remember = Host.launch().findViewById(R.id.checkBox1);
        // Each click toggles the box, and the stored rememberme flips between the strings true and
        // false.
        remember.performClick();
        assertEquals("true", pref("rememberme"));
        remember.performClick();
        assertEquals("false", pref("rememberme"));
    }

    @Test
    public void forgotPasswordShowsOverTheFormUntilBack() throws Exception {
        MainActivity main = (MainActivity) Host.launch();
        main.findViewById(R.id.forgot).performClick();
        // forgot goes into R.id.main over the form and hides the submit button; Back pops it, and
        // the button shows again.
        waitFor("the forgot screen", () -> main.getSupportFragmentManager().findFragmentById(R.id.main) instanceof forgot);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.submitbtn).getVisibility());
        main.onBackPressed();
        waitFor("the form", () -> main.getSupportFragmentManager().findFragmentById(R.id.main) == null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.submitbtn).getVisibility());
    }
}
