/*
 * Collects a first name, last name and email, checks them, then checks connectivity and sends a
 * sign-up JSON message through a SocketHandler. The reply either opens the success screen or shows
 * a snackbar. The flow starts in onCreateAccount, from the button or the keyboard's Done key,
 * which validates the form and asks CheckConnectivity to report back through connectionCallBack.
 * When online, connectionCallBack builds the payload with getSignUpJSON and creates the
 * SocketHandler, whose reply arrives in wssCallBack. Every later step reads the view fields set in
 * findViewById, so that lookup must run in onCreate.
 */
package com.pelbero.remobackup.uiClass;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.pelbero.remobackup.R;
import com.pelbero.remobackup.helper.internet_connectivity.CheckConnectivity;
import com.pelbero.remobackup.helper.internet_connectivity.IConnectivityCallBack;
import com.pelbero.remobackup.helper.socket_communication.IWSSCommunicationCallBack;
import com.pelbero.remobackup.helper.socket_communication.SocketHandler;
import com.pelbero.remobackup.util.AppConstant;
import com.pelbero.remobackup.util.AppPreference;
import com.pelbero.remobackup.util.AppUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class AppCreateAccount extends AppCompatActivity implements IWSSCommunicationCallBack,IConnectivityCallBack {

    private EditText edtFirstName,edtLastName,edtMailAddress;
    private Button btnCreateAccount;
    private AppUtility utility;
    private AppPreference preference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);

        // Phones are locked to portrait, while a tablet resource flag leaves rotation free.
        if (!getResources().getBoolean(R.bool.isTablet)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        utility = new AppUtility(this);
        preference = new AppPreference(this);

        // Must follow setContentView, because the view lookups need the inflated layout.
        findViewById();

    }

    private void findViewById(){
        edtFirstName = findViewById(R.id.edt_first_name);
        edtLastName = findViewById(R.id.edt_last_name);
        edtMailAddress = findViewById(R.id.edt_mail_address);
        btnCreateAccount = findViewById(R.id.btn_create_account);

        edtMailAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // By Java precedence this reads as (event non-null and Enter) or a Done action, so
                // Done submits the form even when event is null.
                if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    //Submit the form on enter / done
                    onCreateAccount(edtMailAddress);
                }
                // Returning false leaves the event unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });
    }

    /**
     * Takes a View so it can serve as a click handler, and the editor listener passes the email
     * field to it.
     */
    public void onCreateAccount(View v){
        utility.hideKeyboard(v);
        if (checkForm()) {
            // The button stays disabled until connectionCallBack re-enables it, which blocks a
            // second submission while the connectivity check runs.
            btnCreateAccount.setClickable(false);
            btnCreateAccount.setEnabled(false);
            utility.showProgressDialog(null);
            // The "Normal" tag is handed back as the tag argument of connectionCallBack, which
            // does not read it.
            CheckConnectivity.isInternetConnected(getApplicationContext(),this,"Normal");
        }
    }

    private String getSignUpJSON(){
        try {
            JSONObject signUp = new JSONObject();
            signUp.put("SFNM",edtFirstName.getText().toString().trim());
            signUp.put("SLNM",edtLastName.getText().toString().trim());
            signUp.put("SEML",edtMailAddress.getText().toString().trim());

            JSONObject object = new JSONObject();
            object.put("VSUP",signUp);

            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, ""+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    public void onLogin(View view){
        Intent intent = new Intent(AppCreateAccount.this,AppLogin.class);
        intent.setFlags((Intent.FLAG_ACTIVITY_CLEAR_TOP));
        utility.startActivity(intent);
    }

    /**
     * The checks run in order and stop at the first failure, so only one snackbar appears: first
     * name, last name, empty email, then the email format.
     */
    private boolean checkForm() {
        // A name that is empty once trimmed is rejected, so a name of spaces alone fails too.
        if (edtFirstName.getText().toString().trim().length() == 0 && !edtFirstName.getText().toString().contains("\\s")){
            Snackbar.make(btnCreateAccount,"Please enter first name", Snackbar.LENGTH_SHORT).show();
            return false;
        }
        else if (edtLastName.getText().toString().trim().length() == 0 && !edtLastName.getText().toString().contains("\\s")){
            Snackbar.make(btnCreateAccount,"Please enter last name",Snackbar.LENGTH_SHORT).show();
            return false;
        }
        else if (edtMailAddress.getText().toString().trim().length() == 0){
            Snackbar.make(btnCreateAccount,"Please enter email address",Snackbar.LENGTH_SHORT).show();
            return false;
        }
        else if (!utility.isValidEmail(edtMailAddress.getText().toString().trim())){
            Snackbar.make(btnCreateAccount,"Please enter valid email address",Snackbar.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void goToNext(){
        utility.dismissProgressDialog();
        // Finishing before the launch removes this screen from the back stack, so pressing back on
        // the success screen does not return here.
        finish();
        Intent intent = new Intent(AppCreateAccount.this,AppRegistrationSuccessful.class);
        intent.setFlags((Intent.FLAG_ACTIVITY_CLEAR_TOP));
        utility.startActivity(intent);
    }

    @Override
    public void wssCallBack(int responseCode, String response, Object errorMessage, Object obj) {

        try {
            // A null parse result goes to the connection-error branch, and a reply without a VSUP
            // object throws from getJSONObject into the catch, which shows the same message.
            JSONObject jsonObject = utility.stringToJSONObject(response);
            if (jsonObject != null){
                JSONObject vsup = jsonObject.getJSONObject("VSUP");
                // An EMLE of "0" accepts the email, while a missing EMLE defaults to "1" and reads
                // as already registered. Inside this branch, a missing SGPS defaults to "0" and
                // counts as a failure.
                if (vsup.optString("EMLE","1").equals("0")){
                    if (vsup.optString("SGPS","0").equals("1")){
                        preference.insertStringPreference("SignUp_email_address",edtMailAddress.getText().toString());
                        goToNext();
                    } else{
                        utility.dismissProgressDialog();
                        utility.showSnackBar(btnCreateAccount,"Create account failed, Please try after sometimes");
                    }
                } else if (vsup.optString("EMLE","1").equals("1")){
                    utility.showSnackBar(btnCreateAccount,"You have already registered with us!");
                    utility.dismissProgressDialog();
                } else if (vsup.optString("EMLE","2").equals("2")){
                    utility.showSnackBar(btnCreateAccount,"You have already registered with us!\nPlease check your email to activate your account");
                    utility.dismissProgressDialog();
                } else {
                    utility.showSnackBar(btnCreateAccount,"Email address expired");
                    utility.dismissProgressDialog();
                }
            }
            else {
                utility.showSnackBar(btnCreateAccount,"Connection error, please try again");
                utility.dismissProgressDialog();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            utility.showSnackBar(btnCreateAccount,"Connection error, please try again");
            utility.dismissProgressDialog();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void connectionCallBack(Boolean isConnected, Object tag) {
        // The button and the first dialog are reset on both outcomes, so after an offline result
        // the user can retry at once.
        btnCreateAccount.setClickable(true);
        btnCreateAccount.setEnabled(true);
        utility.dismissProgressDialog();
        if (isConnected) {
            utility.showProgressDialog("Creating account...");
            // The activity is passed as both context and callback, so the server reply comes back
            // through wssCallBack.
            new SocketHandler(getSignUpJSON(),AppCreateAccount.this, AppCreateAccount.this);
        } else {
            utility.showSnackBar(btnCreateAccount, AppConstant.NO_INTERNET_MESSAGE);
        }
    }
}
