/*
 * Asks the server to send a registered user's password to the e-mail address they enter. A tap on
 * the submit button schedules doSubmit, which checks the address, hides the keyboard and posts a
 * form on a background thread. The reply body is read in full and then checked on the UI thread
 * for an error marker. The user gets either a not-found alert or a confirmation whose OK button
 * closes the activity.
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

//===============================================================================
public class ForgotPasswordActivity extends CommonActivity implements View.OnClickListener
	{
	private Button submitBtn;
	private EditText emailTF;

	//----------------------------------------------------------------------------------
	@Override
	public void onClick(View v)
		{
		// Only the submit button registers this listener, so the cast holds.
		Button btn = (Button)v;
		if (btn == submitBtn)
			{
			// The short delay lets the button press redraw before doSubmit checks the address and
			// sends the request.
			Utility.runAfterDelay (new Runnable()
				{
				@Override
				public void run()
					{
					doSubmit();
					}
				}, 100);
			}
		}

	//----------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
								  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.forgot_password);
		submitBtn = (Button) this.findViewById(R.id.forgotSubmitBtn);
		emailTF = (EditText) this.findViewById(R.id.forgotEmailAddressTF);
		submitBtn.setOnClickListener(this);
		}

	//----------------------------------------------------------------------------------
	private void doSubmit()
		{
		// Declared final so the background runnable can read it.
		final String email = emailTF.getText().toString().trim();
		// An empty entry and a malformed address each get their own alert and send nothing.
		if (email.length() == 0)
			Utility.showAlert(this, "You must enter the E-mail address you registered with Example Magazine.", null);
		else if (!Utility.validEmail(email))
			Utility.showAlert(this, "You must enter a valid E-mail address.", null);
		else
			{
			InputMethodManager imm = (InputMethodManager)getSystemService (Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow (emailTF.getWindowToken(), 0);

			// The request runs on a background thread; its reply is shown on the UI thread.
			AsyncTask.execute(new Runnable()
				{
				@Override
				public void run()
					{
					BufferedReader in = null;
					try
						{
						HttpClient httpClient = new DefaultHttpClient();
						HttpPost httpPost = new HttpPost("https://www.magazine.example/s");
						// The form carries an action name, the service contact fields and the
						// user's address, URL-encoded as the request body.
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("action", "requestPassword"));
						nameValuePairs.add(new BasicNameValuePair("serviceEmail", "help@magazine.example"));
						nameValuePairs.add(new BasicNameValuePair("serviceEmailName", "Example Magazine Customer Service"));
						nameValuePairs.add(new BasicNameValuePair("email", email));
						UrlEncodedFormEntity urlEntityForm = new UrlEncodedFormEntity(nameValuePairs);

						httpPost.setEntity (urlEntityForm);

						// The request blocks this background thread until the server replies.
						HttpResponse httpResponse = httpClient.execute (httpPost);
						HttpEntity httpEntity = httpResponse.getEntity();

						final StringBuffer sb = new StringBuffer();
						in = new BufferedReader (new InputStreamReader(httpEntity.getContent()));
						String line;
						// Lines are joined with no separators; the check below only has to find
						// the marker text.
						while ((line = in.readLine()) != null)
							sb.append(line);
						// Closing the reader here and clearing in stops the finally block from
						// closing it a second time.
						in.close();
						in = null;

						runOnUiThread(new Runnable()
							{
							@Override
							public void run()
								{
								// Any reply without the error marker div is treated as success,
								// whatever else it contains.
								if (sb.toString().contains("<div class=\"errorMessage\">"))
									Utility.showAlert(ForgotPasswordActivity.this, "Sorry, but that E-mail was not found.", null);
								else
									{
									DialogInterface.OnClickListener onClickOk = new DialogInterface.OnClickListener()
										{
										@Override
										public void onClick(DialogInterface dialog, int id)
											{
											// The activity closes only after the user dismisses
											// the success alert.
											ForgotPasswordActivity.this.finish();
											}
										};
									Utility.showAlert(ForgotPasswordActivity.this, "Thank you. Your password has been sent to you.", onClickOk);
									}
								}
							});
						}
					catch (MalformedURLException e)
						{
						// Network and read failures are only logged; the user sees no alert.
						e.printStackTrace();
						}
					catch (IOException e)
						{
						e.printStackTrace();
						}
					finally
						{
						// Closes the reader when reading failed partway through.
						if (in != null)
							{
							try
								{
								in.close();
								}
							catch (IOException e)
								{
								e.printStackTrace();
								}
							}
						}
					}
				});
      		}
		}
	}

//===============================================================================
