/*
 * Builds its form in code, with no layout resource: an e-mail field, a password field and three
 * buttons, all routed through one click handler. The login button starts a LoginTask only once
 * both trimmed fields are non-empty. The task posts the form off the UI thread and reports back
 * with three outcomes: null when the server could not be reached, false for a refused login, and
 * true for success. On success the credentials are stored and the screen closes; the other two
 * outcomes only show an alert.
 */
package com.lorratia.skysafari;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Logs the user into the account that the SkyWeek pages need. The account server answers a good
 * login the way it answers a registration (its reply holds "LoginSuccess123"); the credentials
 * are then stored and the screen closes, and SkyWeekActivity opens the page that waited for the
 * login. New users go on to RegisterActivity, which logs them in as well.
 */
public class LoginActivity extends CommonActivity implements View.OnClickListener {

    private EditText emailTF;
    private EditText passwordTF;
    private Button loginBtn;
    private Button registerBtn;
    private Button forgotPasswordBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the status bar so the form takes the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        emailTF = new EditText(this);
        emailTF.setHint("E-mail");
        emailTF.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        passwordTF = new EditText(this);
        passwordTF.setHint("Password");
        passwordTF.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        loginBtn = new Button(this);
        loginBtn.setText("Log In");
        registerBtn = new Button(this);
        registerBtn.setText("Register");
        forgotPasswordBtn = new Button(this);
        forgotPasswordBtn.setText("Forgot Password");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(emailTF);
        layout.addView(passwordTF);
        layout.addView(loginBtn);
        layout.addView(registerBtn);
        layout.addView(forgotPasswordBtn);
        setContentView(layout);

        loginBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        forgotPasswordBtn.setOnClickListener(this);

        Utility.colorize(layout, true, false);
    }

    public void onClick(View v) {
        // Buttons are told apart by identity, since this one listener serves all three.
        if (v == loginBtn) {
            String email = emailTF.getText().toString().trim();
            // The password is trimmed like the e-mail, so "  abc " is sent and stored as "abc".
            String password = passwordTF.getText().toString().trim();
            if (email.length() == 0)
                Utility.showAlert(this, "You must enter an E-mail address.", null);
            else if (password.length() == 0)
                Utility.showAlert(this, "You must enter a Password.", null);
            else
                new LoginTask(email, password).execute();
        } else if (v == registerBtn) {
            // Registering logs the user in, so this screen is done once it is started.
            startActivity(new Intent(getBaseContext(), RegisterActivity.class));
            finish();
        } else if (v == forgotPasswordBtn) {
            // Unlike registering, this screen stays open beneath, so the back key returns to the
            // login form.
            startActivity(new Intent(getBaseContext(), ForgotPasswordActivity.class));
        }
    }

    /**
     * The credentials come in through the constructor, so execute() is called with no arguments.
     */
    private class LoginTask extends AsyncTask<Void, Void, Boolean> {

        private String email;
        private String password;

        LoginTask(String email, String password) {
            this.email = email;
            this.password = password;
        }

        /**
         * Runs on a background thread. Only an IOException is turned into the null result; any
         * other exception is not caught here.
         */
        protected Boolean doInBackground(Void... params) {
            try {
                HttpClient client = new DefaultHttpClient();
                HttpPost request = new HttpPost("https://www.stargazer.example/s");
                List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                parameters.add(new BasicNameValuePair("action", "doLogin"));
                parameters.add(new BasicNameValuePair("email", email));
                parameters.add(new BasicNameValuePair("password", password));
                parameters.add(new BasicNameValuePair("rurl", "https://mobile-data.stargazer.example/login_success.html"));
                // The four pairs go as a URL-encoded form body, so characters such as & or = in
                // the password are escaped.
                request.setEntity(new UrlEncodedFormEntity(parameters));

                HttpResponse response = client.execute(request);
                BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                // Only the first line of the reply is read. If the marker appeared only on a later
                // line, the login would count as refused.
                String line = in.readLine();
                in.close();
                // An empty reply gives a null line and so counts as a refused login, not as an
                // unreachable server.
                return line != null && line.contains("LoginSuccess123");
            } catch (IOException e) {
                e.printStackTrace();
                // Null tells onPostExecute that the request itself failed, as opposed to a wrong
                // e-mail or password.
                return null;
            }
        }

        /**
         * Runs on the UI thread, so it can show alerts and finish the activity.
         */
        protected void onPostExecute(Boolean loggedIn) {
            if (loggedIn == null) {
                Utility.showAlert(LoginActivity.this, "Unable to reach the login server.  Please check your network connection.", null);
            } else if (loggedIn) {
                Utility.storeUsernameAndPassword(LoginActivity.this, email, password);
                // The screen closes only after success; after either failure the form stays so the
                // user can try again.
                finish();
            } else {
                Utility.showAlert(LoginActivity.this, "Unable to log in.  Please check your E-mail address and password.", null);
            }
        }
    }
}
