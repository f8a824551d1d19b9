/*
 * Shows one saved settings entry, chosen by the INFO_INDEX position in the manager's shared list,
 * and acts on its file. The edit button fades between a read-only display group and editable name
 * and description fields. Leaving edit mode writes the name into the entry, renames its file to
 * match and stores the description inside the file. The other buttons send a copy of the file,
 * overwrite it with the current settings, copy it over the current settings file and close, or
 * open it in SkySafariActivity.
 */
package com.lorratia.skysafari;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SavedSettingsEditActivity extends CustomTitleActivity 
implements View.OnClickListener, TextWatcher {
	
	/**
	 * Sets the faded-out group to GONE only when the fade ends, so the group stays visible while
	 * the animation runs.
	 */
	private class HideOnEndListener implements Animation.AnimationListener
	{
		private View mView;
		
		public HideOnEndListener(View view){						
			mView = view;
		}
		
		public void onAnimationStart(Animation animation) {			
		}

		public void onAnimationEnd(Animation animation) {
			mView.setVisibility(View.GONE);
		}

		public void onAnimationRepeat(Animation animation) {
		}		
	}
	
	public static final String INFO_INDEX = "InfoIndex";
	private ArrayList<SavedSettingsInfo> savedSettingsList;
	private SavedSettingsInfo info;
	private EditText nameTF;
	private EditText descriptionTF;
	private TextView nameDisplay;
	private TextView descriptionDisplay;
	private ViewGroup editViews;
	private ViewGroup displayViews;
	private Button emailBtn;
	private Button updateBtn;
	private Button applyBtn;
	private Button viewBtn;
	private int index;
	private Animation fadeInAnim;
	private Animation fadeOutAnim;
	/**
	 * Set by any edit to either field and cleared once saveNameAndDescription commits, so leaving
	 * edit mode without typing writes nothing.
	 */
	private boolean textHasChanged;
	
	//
	// TextWatcher Methods
	//
	
	public void afterTextChanged(Editable s) {
		this.textHasChanged = true;
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	//
	// Methods
	//
	
	public void onClick(View v) {
        
        if(v == emailBtn){
            File userDir = Utility.savedSettingsDir();
            File in = new File(userDir, info.filename);
            // The copy takes the entry's stored name plus .skyset and goes to the app's external
            // cache, so the share target receives a file separate from the saved one.
            File out = new File(getExternalCacheDir(), info.name + ".skyset");
            
            try{
                Utility.copyFile(in, out);
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("application/x-skysafari_settings");
                // Subject and body take the fields' current text, which can include edits not yet
                // committed.
                String subject = String.format("SkySafari Settings: %s", this.nameTF.getText().toString());
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                emailIntent.putExtra(Intent.EXTRA_TEXT, this.descriptionTF.getText().toString());
                // The chooser opens only when the copy exists; a failed copy is swallowed below,
                // and then nothing is shared.
                if(out.exists()){
                    Uri uri = Uri.fromFile(out);
                    emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(emailIntent, "Send Settings..."));
                }                    
            }
            catch(IOException ioe){
            }        	
        } else if(v == updateBtn){
            // Overwrites the entry's file with the settings currently in effect; the name, the
            // file name and the list stay unchanged.
            File savedSettingsDir = Utility.savedSettingsDir();
            File file = new File(savedSettingsDir, info.filename);

            Settings settings = new Settings(this, false);
            settings.readFromDefaults();
            settings.saveToFile(file);
            
            CharSequence text = "Settings Updated.";
            int duration = Toast.LENGTH_SHORT;

            Toast toast = Toast.makeText(this, text, duration);
            toast.show();            
        } else if(v == applyBtn){
        	// Copies the entry over the current settings file, sets SkySafariActivity as the
        	// screen to return to, and closes this one.
        	applySettings(this.info);
            SkySafariActivity.setPopToActivity(SkySafariActivity.class.getName());
            finish();
        } else if(v == viewBtn){
            File settingsFile = new File(Utility.savedSettingsDir(), info.filename);
            Intent intent = new Intent(getBaseContext(), SkySafariActivity.class);
            // Passes the entry's file as the data URI, with the ViewSettingsMode extra set to
            // true.
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.fromFile(settingsFile));
            intent.putExtra("ViewSettingsMode", true);
            startActivity(intent);  
        } else if(v == editBtn){
        	toggleEditMode();
        }
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra falls back to position 0; a position outside the list makes the get call
        // further down throw.
        index = intent.getIntExtra(INFO_INDEX, 0);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	setContentView(R.layout.saved_settings_edit);
    	savedSettingsList = SavedSettingsMgr.getSavedSettingsList();
    	nameTF = (EditText)findViewById(R.id.savedSettingsEdit_name);
    	nameDisplay = (TextView)findViewById(R.id.savedSettingsEdit_nameDisplay);
    	descriptionTF = (EditText)findViewById(R.id.savedSettingsEdit_description);
    	descriptionDisplay = (TextView)findViewById(R.id.savedSettingsEdit_descriptionDisplay);
    	editViews = (ViewGroup)findViewById(R.id.savedSettingsEdit_editViews);
    	displayViews = (ViewGroup)findViewById(R.id.savedSettingsEdit_displayViews);
    	emailBtn = (Button)findViewById(R.id.savedSettingsEdit_email);
    	updateBtn = (Button)findViewById(R.id.savedSettingsEdit_update);
    	applyBtn = (Button)findViewById(R.id.savedSettingsEdit_apply);
    	viewBtn = (Button)findViewById(R.id.savedSettingsEdit_view);
    	
    	// editBtn comes from getEditButton and must be set here, before listeners are attached
    	// below.
    	editBtn = getEditButton();
    	editBtn.setVisibility(View.VISIBLE);
    	info = savedSettingsList.get(index);
    	// The name comes from the entry, while the description is read from the entry's file; each
    	// value fills both the editable field and the display label.
    	nameTF.setText(info.name);
    	nameDisplay.setText(info.name);
    	descriptionTF.setText(SavedSettingsMgr.getDescriptionForSettings(info));
    	descriptionDisplay.setText(SavedSettingsMgr.getDescriptionForSettings(info));

    	// Attach event listeners
    	emailBtn.setOnClickListener(this);
    	updateBtn.setOnClickListener(this);
    	applyBtn.setOnClickListener(this);
    	viewBtn.setOnClickListener(this);
    	editBtn.setOnClickListener(this);
    	// Watchers are attached after the fields are filled, so the setText calls above do not set
    	// textHasChanged.
    	nameTF.addTextChangedListener(this);
    	descriptionTF.addTextChangedListener(this);
    	
    	fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in_500);
    	fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out_500);
    	// Keeps the soft keyboard closed when the screen opens, even though the fields can be
    	// edited.
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    
    private void hideKeyboard()
    {
    	// The focused view supplies the window token that the input manager needs; with nothing
    	// focused, the call is skipped.
    	View view = getCurrentFocus();
    	if(view != null){
	    	InputMethodManager inputManager = 
			    (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    	inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    	}
    }
    
    public void saveNameAndDescription()
    {		
    	if(this.textHasChanged){
	    	info.name = nameTF.getText().toString();
	    	String description = descriptionTF.getText().toString();
	    	
	    	// The new file name is the safe form of the new name plus .skyset, passed through
	    	// makePathUnique against the saved settings folder.
	    	String newResourceName = Utility.makeNameFileSystemSafe(this.info.name);
	    	newResourceName = newResourceName + SavedSettingsMgr.SETTINGS_EXT;
	    	newResourceName = Utility.makePathUnique(Utility.savedSettingsDir(), newResourceName);
	    	
	    	File src = new File(Utility.savedSettingsDir(), this.info.filename);
	    	File dst = new File(Utility.savedSettingsDir(), newResourceName);
	    	// If the rename fails, the entry keeps its old file name and so still points at the
	    	// existing file; the new display name is kept either way.
	    	if(src.renameTo(dst))
	    		this.info.filename = newResourceName;
	    	
	    	// The description is written after the file name is updated, so it lands in the
	    	// renamed file.
	    	SavedSettingsMgr.saveSavedSettingsList();
	    	SavedSettingsMgr.saveDescriptionForSettings(this.info, description);
	    	nameDisplay.setText(info.name);
	    	descriptionDisplay.setText(description);
	    	textHasChanged = false;
    	}
    }
        
    void applySettings(SavedSettingsInfo info)
    {
        File userDir = Utility.savedSettingsDir();
        File srcFile = new File(userDir, info.filename);
        // The destination is the current settings file, the one name the folder scan skips; a
        // failed copy is only logged to standard output.
        File dstFile = new File(userDir, "[CurrentSettings].skyset");
        
        try{
        	Utility.copyFile(srcFile, dstFile);
        } catch(IOException ioe){
        	System.out.println("Error copying settings to current settings.");
        }
    }
    
    private void toggleEditMode()
    {
    	// Switch between the edit fields and display views.
    	boolean editMode = editViews.getVisibility() != View.VISIBLE;
    	// editMode is true when the edit group was hidden at the time of the tap, so the tap
    	// enters edit mode; otherwise it returns to display.
    	View viewsToShow = null;
    	View viewsToHide = null;
    	if(editMode){
    		viewsToShow = editViews;
    		viewsToHide = displayViews;
    	} else {
    		viewsToShow = displayViews;
    		viewsToHide = editViews;
    	}
    	
    	// The shared fade-out animation gets a new listener on each toggle, so the group set to
    	// GONE is the one just swapped out.
    	this.fadeOutAnim.setAnimationListener(new HideOnEndListener(viewsToHide));
    	viewsToShow.setVisibility(View.VISIBLE);
    	viewsToShow.startAnimation(this.fadeInAnim);
    	viewsToHide.startAnimation(this.fadeOutAnim);
    	
    	// Leaving edit mode commits the text and closes the keyboard; entering it writes nothing.
    	if(!editMode)
    	{
    		saveNameAndDescription();
    		hideKeyboard();
    	}
    }
}
