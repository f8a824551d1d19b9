/*
 * Collects an email address and a password typed twice, checks them, and posts them as a form to a
 * registration server on a background thread. The first line of the server's reply decides the
 * result, which is shown in an alert on the UI thread. On success the credentials are saved when
 * the user dismisses the alert, and the activity then closes. onCreate must run first because it
 * binds the text fields and button that doRegister and onClick read.
 */
package com.lorratia.skysafari;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class RegisterActivity extends CommonActivity implements View.OnClickListener{

	private Button registerBtn;
	private EditText emailTF;
	private EditText passwordTF;
	private EditText confirmPasswordTF;
	
	/**
	 * Checks run in order and only the first failure is shown, so an empty address never reaches
	 * the format check. The passwords are compared after trimming, so "abc " and "abc" match, and
	 * the trimmed value is what gets sent and stored.
	 */
	private void doRegister() {		
		final String email = emailTF.getText().toString().trim();
		final String password = passwordTF.getText().toString().trim();
		final String confirmPassword = confirmPasswordTF.getText().toString().trim();
		if(email.length() == 0) {
			Utility.showAlert(this,"You must enter an E-mail address.",null);
		}
		else if(!Utility.validEmail(email)) {
			Utility.showAlert(this,"Please enter a valid E-mail address.",null);
		}
		else if(password.length() == 0) {
			Utility.showAlert(this,"You must enter a Password.",null);
		}
		else if(!password.equals(confirmPassword)) {
			Utility.showAlert(this,"Your passwords do not match.",null);
		}
		else {
			InputMethodManager imm = (InputMethodManager)this.getSystemService(
				      Context.INPUT_METHOD_SERVICE);
			  // Hides the keyboard before the request so the alerts that follow are not
			  // covered.
			  imm.hideSoftInputFromWindow(emailTF.getWindowToken(), 0);
			
			// The request runs on a background thread; its reply is shown on the UI thread.
			AsyncTask.execute(new Runnable() {
				public void run() {
					 BufferedReader in = null;
			
					 try {
						HttpClient client = new DefaultHttpClient();
						// The request is a URL-encoded form with fixed action and redirect fields
						// plus the entered address and both password copies.
						HttpPost request = new HttpPost("https://www.stargazer.example/s");	
						List<NameValuePair> parameters = new ArrayList<NameValuePair>();
						parameters.add(new BasicNameValuePair("action", "doReg"));
						parameters.add(new BasicNameValuePair("email", email));
						parameters.add(new BasicNameValuePair("password1", password));
						parameters.add(new BasicNameValuePair("password2", confirmPassword));
						parameters.add(new BasicNameValuePair("rurl", "https://mobile-data.stargazer.example/login_success.html"));
						UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters);
						request.setEntity(entity);				

						// The request blocks this background thread until the server answers or fails.
						HttpResponse response = client.execute(request);
						in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				
						// Only the first line of the reply is read; an empty body gives null,
						// which counts as a failed registration.
						final String line = in.readLine();
						// in is set to null after this close so the finally block does not close
						// it a second time.
						in.close();
						in = null;
				
						// Alerts must be built on the UI thread, so the result is handed back
						// here; line is final so the inner Runnable can capture it.
						runOnUiThread(new Runnable() {
							public void run() {
								if(line != null && line.contains("LoginSuccess123")) {
									DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
							
											// Store the username and password in persistent settings
											Utility.storeUsernameAndPassword(RegisterActivity.this, email, password);
							
											// Credentials are stored only after OK is pressed on
											// the success alert; the screen then closes.
											finish();
										}
									};
									Utility.showAlert(RegisterActivity.this,"Registration successful.  You are now logged in.", okListener);
								}
								else {
									Utility.showAlert(RegisterActivity.this,"Unable to register.  That E-mail address may already be registered.",null);
								}
							}
						});
					}
					catch (MalformedURLException e) {
					   e.printStackTrace();
				    }
				    catch (IOException e) {
					    // On a network or read failure only the stack trace is printed and the
					    // user sees no alert.
					    e.printStackTrace();
				    } finally {
				    	// Closes the reader when readLine or an earlier step threw after the
				    	// reader was opened.
				    	if(in != null) {
				    		try {
				    			in.close();
				    		} catch(IOException e) {
				    			e.printStackTrace();
				    		}
				    	}
					}
				}
			});
		}	
	}
	
	public void onClick(View v) {
		// The cast assumes only buttons use this listener; onCreate registers it on registerBtn
		// alone.
		Button btn = (Button)v;
		if(btn == registerBtn) {
			// Delayed 100 ms so the button press can redraw before the registration
			// starts.
			Utility.runAfterDelay(new Runnable() { public void run() { doRegister(); } }, 100 );			
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		this.setContentView(R.layout.register);
		
		registerBtn = (Button)this.findViewById(R.id.registerBtn);
		emailTF = (EditText)this.findViewById(R.id.emailAddressTF);
		passwordTF = (EditText)this.findViewById(R.id.passwordTF);
		confirmPasswordTF = (EditText)this.findViewById(R.id.confirmPasswordTF);
		
		registerBtn.setOnClickListener(this);
	}
}
