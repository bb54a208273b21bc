/*
 * Compares the typed code with the passcode stored in DBHelper's settings under the signed-in
 * email; a match finishes this screen and opens AppDevices, anything else clears the field and
 * shows an error.
 */
package com.pelbero.remobackup.uiClass;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.pelbero.remobackup.R;
import com.pelbero.remobackup.dbHelper.DBHelper;
import com.pelbero.remobackup.util.AppPreference;

/**
 * Passcode lock: the 4-character code stored by AppSetting opens AppDevices, any other code is
 * refused. RemoBackupService opens it in a cleared task when the app returns to the foreground.
 */
public class AppPassword extends AppCompatActivity {

    private EditText edtPassword;
    private AppPreference preference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_password);

        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        preference = new AppPreference(this);
        edtPassword = findViewById(R.id.edt_password);
        findViewById(R.id.btn_proceed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPasscode();
            }
        });
    }

    private void checkPasscode() {
        String passcode = edtPassword.getText().toString().trim();
        Object storedPasscode = DBHelper.getInstance(this).getSettingsValue("SettingsPasscode",
                preference.getStringPreferenceValue("Login_email_address"));
        // equals with an Object argument is true only for a String of the same characters, so a
        // null stored value never matches; the length check makes any code not of 4 characters
        // fail as well.
        if (passcode.length() == 4 && passcode.equals(storedPasscode)) {
            // Finishing first means back from AppDevices cannot return to the lock screen.
            finish();
            startActivity(new Intent(AppPassword.this, AppDevices.class));
        } else {
            edtPassword.setText("");
            edtPassword.setError("Wrong passcode");
        }
    }
}
