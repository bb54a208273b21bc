/*
 * Lets a signed-in user through, or logs in over a socket. onCreate sends a stored account on its
 * way before any layout is set. Otherwise onLogin checks the form, disables the button and starts
 * an asynchronous connectivity check. connectionCallBack re-enables the button and, when online,
 * sends the VLGN request through SocketHandler, whose reply comes to wssCallBack. loginEmail is
 * captured when the request is built and stored on success, so the saved address is the one that
 * was sent.
 */
package com.pelbero.remobackup.uiClass;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.pelbero.remobackup.R;
import com.pelbero.remobackup.helper.RemoBackupService;
import com.pelbero.remobackup.helper.internet_connectivity.CheckConnectivity;
import com.pelbero.remobackup.helper.internet_connectivity.IConnectivityCallBack;
import com.pelbero.remobackup.helper.socket_communication.IWSSCommunicationCallBack;
import com.pelbero.remobackup.helper.socket_communication.SocketHandler;
import com.pelbero.remobackup.util.AppConstant;
import com.pelbero.remobackup.util.AppPreference;
import com.pelbero.remobackup.util.AppUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start screen. With an account already stored it goes straight on (to AppPassword when the
 * passcode is on, else AppDevices); otherwise it logs in with VLGN over a socket.
 */
public class AppLogin extends AppCompatActivity implements IWSSCommunicationCallBack, IConnectivityCallBack {

    private EditText edtMailId, edtPassword;
    private Button btnLogin;
    private AppUtility utility;
    private AppPreference preference;
    private String loginEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        utility = new AppUtility(this);
        preference = new AppPreference(this);

        // Both values must be stored; if either is missing the login form is shown.
        if (preference.getStringPreferenceValue("Login_email_address") != null
                && preference.getStringPreferenceValue("Customer_UID") != null) {
            // Read by AppCurrentDevice's overlay check; only an app start sets it.
            AppConstant.FROM_SPLASH_SCREEN_FOR_SHOWING_OVERLAY_SCREEN = true;
            Intent intent;
            if (preference.getBooleanPreferenceValue("EnablePasscode")) {
                // The service is started only on the passcode path.
                startService(new Intent(this, RemoBackupService.class));
                intent = new Intent(this, AppPassword.class);
            } else {
                intent = new Intent(this, AppDevices.class);
            }
            // Finishing first keeps the login screen out of the back stack.
            finish();
            startActivity(intent);
            // Returning skips setContentView and the view lookups, so on this path the form fields
            // stay null.
            return;
        }

        setContentView(R.layout.activity_login);

        // Phones are locked to portrait; tablets keep free rotation.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        edtMailId = findViewById(R.id.edt_mail_id);
        edtPassword = findViewById(R.id.edt_password);
        btnLogin = findViewById(R.id.btn_login);
    }

    public void onLogin(View v) {
        utility.hideKeyboard(v);
        if (checkForm()) {
            // Disabled so a second tap cannot start another request while the check runs;
            // connectionCallBack enables it again.
            btnLogin.setClickable(false);
            btnLogin.setEnabled(false);
            utility.showProgressDialog(null);
            CheckConnectivity.isInternetConnected(getApplicationContext(), this, "Normal");
        }
    }

    public void onSignUp(View v) {
        utility.startActivity(new Intent(AppLogin.this, AppCreateAccount.class));
    }

    private boolean checkForm() {
        // The email is trimmed before checks, but the password is checked untrimmed, so one made
        // only of spaces passes.
        if (edtMailId.getText().toString().trim().length() == 0) {
            Snackbar.make(btnLogin, "Please enter email address", Snackbar.LENGTH_SHORT).show();
            return false;
        } else if (!utility.isValidEmail(edtMailId.getText().toString().trim())) {
            Snackbar.make(btnLogin, "Please enter valid email address", Snackbar.LENGTH_SHORT).show();
            return false;
        } else if (edtPassword.getText().toString().length() == 0) {
            Snackbar.make(btnLogin, "Please enter password", Snackbar.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Builds {"VLGN":{"SEML":email,"SPWD":password}}; null after a toast if building fails.
     */
    private String getLoginJSON() {
        try {
            loginEmail = edtMailId.getText().toString().trim();
            JSONObject login = new JSONObject();
            login.put("SEML", loginEmail);
            // The password is sent exactly as typed, without trimming.
            login.put("SPWD", edtPassword.getText().toString());

            JSONObject object = new JSONObject();
            object.put("VLGN", login);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    @Override
    public void wssCallBack(int responseCode, String response, Object errorMessage, Object obj) {
        // A reply that does not parse or has no VLGN object ends as a connection error below.
        JSONObject jsonObject = utility.stringToJSONObject(response);
        JSONObject vlgn = jsonObject != null ? jsonObject.optJSONObject("VLGN") : null;
        utility.dismissProgressDialog();
        if (vlgn == null) {
            utility.showSnackBar(btnLogin, "Connection error, please try again");
        } else if (vlgn.optString("LGST").equals("1")) {
            // DUID stays unset, so AppDevices registers this device (MSDT) first.
            preference.insertStringPreference("Login_email_address", loginEmail);
            // optString gives "" for a missing CUID, so an empty but non-null id can be stored,
            // and onCreate would then treat the account as signed in.
            preference.insertStringPreference("Customer_UID", vlgn.optString("CUID"));
            preference.insertStringPreference("Auto_login", vlgn.optString("ALGN"));
            finish();
            Intent intent = new Intent(AppLogin.this, AppDevices.class);
            // NEW_TASK with CLEAR_TASK empties the back stack, so back from AppDevices cannot
            // return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            utility.startActivity(intent);
        } else {
            // Any LGST other than "1", including a missing one, counts as wrong credentials.
            utility.showSnackBar(btnLogin, "Invalid email address or password");
        }
    }

    @Override
    public void connectionCallBack(Boolean isConnected, Object tag) {
        btnLogin.setClickable(true);
        btnLogin.setEnabled(true);
        // The connectivity check's dialog is closed first; a new one with login text follows only
        // when a request is sent.
        utility.dismissProgressDialog();
        if (isConnected) {
            utility.showProgressDialog("Logging in...");
            new SocketHandler(getLoginJSON(), AppLogin.this, AppLogin.this);
        } else {
            utility.showSnackBar(btnLogin, AppConstant.NO_INTERNET_MESSAGE);
        }
    }
}
