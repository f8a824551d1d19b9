/*
 * Edits one equipment item (telescope, eyepiece, binocular or camera), chosen by the type and
 * index extras of the launching Intent. onCreate loads Settings from stored defaults, shows the
 * matching panel, wires its fields to this activity's focus and text listeners and fills them
 * through initializeFields. When a field loses focus, onFocusChange parses every field of the
 * panel back into currentEquipment, keeping the old value for text that cannot be parsed, and then
 * refills the fields. onPause pushes the focused field through the same path and saves the
 * settings.
 */
package com.lorratia.skysafari;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.ParseException;

public class EquipmentEditActivity extends CustomTitleActivity implements Constants, View.OnFocusChangeListener, TextWatcher {

    /**
     * Type codes expected in the EQUIPMENT_TYPE_KEY extra; onCreate uses TELESCOPE when the extra
     * is absent.
     */
    public static final int TELESCOPE = 1;
    public static final int EYEPIECE = 2;
    public static final int BINOCULAR = 3;
    public static final int CAMERA = 4;
    /**
     * Extra giving the item's position in the settings list for its type; it defaults to 0.
     */
    public static final String EQUIPMENT_INDEX_KEY = "EquipmentIndex";
    public static final String EQUIPMENT_TYPE_KEY = "EquipmentType";
    
    private int equipmentIndex;
    private int equipmentType;
    /**
     * True only while initializeFields sets field text, so onTextChanged can tell program updates
     * apart from user typing.
     */
    private boolean initializing;
    
    /**
     * Taken from the settings list for this type; onFocusChange writes edits into it, and onPause
     * then saves the settings.
     */
    private Equipment currentEquipment;
    private Settings settings;
    
    // Scope editing fields
    private EditText scopeApertureTF;
    private EditText scopeFocalLengthTF;
    
    // Eyepiece editing fields
    private EditText eyepieceAFOVTF;
    private EditText eyepieceFocalLengthTF;
    
    // Binocular editing fields
    private EditText binocularApertureTF;
    private EditText binocularMagnificationTF;
    private EditText binocularTFOVTF;
    
    // Camera editing fields
    private EditText cameraSensorWidthTF;
    private EditText cameraSensorHeightTF;
    private EditText cameraSensorOffsetXTF;
    private EditText cameraSensorOffsetYTF;
    
    // All editable objects need a Name textfield
    private EditText equipmentNameTF;
    private TextView equipmentNameL;
    
    /**
     * Parses with the default locale's NumberFormat, so a comma decimal works where the locale
     * uses one. Parsing stops at the first character that does not belong to a number, so "12.5mm"
     * gives 12.5 in a dot-decimal locale. Text with no leading number, including empty text,
     * throws ParseException and returns defaultVal.
     */
    private float getFloatValue(EditText editText, float defaultVal) {
        float val;
        
        try {
            NumberFormat nf = NumberFormat.getInstance();
            val = nf.parse(editText.getText().toString()).floatValue();
        }
        catch (ParseException e) {
            val = defaultVal;
        }
        
        return val;
    }
    
    /**
     * Reads the item from the settings list by type and index and writes its values as text.
     * Scope, eyepiece and binocular values get one decimal and camera sensor values get two: an
     * aperture of 101.6 shows as "101.6", a sensor width of 23.5 as "23.50". The initializing flag
     * wraps these writes because setText fires onTextChanged.
     */
    private void initializeFields() {
        initializing = true;
        
        if (equipmentType == TELESCOPE) {
            EquipmentTelescope scope = settings.getScopes().get(equipmentIndex);
            equipmentNameTF.setText(scope.name);
            scopeApertureTF.setText(String.format("%.1f", scope.aperture));
            scopeFocalLengthTF.setText(String.format("%.1f", scope.focalLength));
        }
        else if (equipmentType == EYEPIECE) {
            EquipmentEyepiece eyepiece = settings.getEyepieces().get(equipmentIndex);
            equipmentNameTF.setText(eyepiece.name);
            eyepieceFocalLengthTF.setText(String.format("%.1f", eyepiece.focalLength));
            eyepieceAFOVTF.setText(String.format("%.1f", eyepiece.apparentFOV));
        }
        else if (equipmentType == BINOCULAR) {
            EquipmentBinocular binocular = settings.getBinoculars().get(equipmentIndex);
            equipmentNameTF.setText(binocular.name);
            binocularApertureTF.setText(String.format("%.1f", binocular.aperture));
            binocularMagnificationTF.setText(String.format("%.1f", binocular.magnification));
            binocularTFOVTF.setText(String.format("%.1f", binocular.fieldOfView));
        }
        else if (equipmentType == CAMERA) {
            EquipmentCamera camera = settings.getCameras().get(equipmentIndex);
            equipmentNameTF.setText(camera.name);
            cameraSensorWidthTF.setText(String.format("%.2f", camera.sensorWidth));
            cameraSensorHeightTF.setText(String.format("%.2f", camera.sensorHeight));
            cameraSensorOffsetXTF.setText(String.format("%.2f", camera.sensorOffsetX));
            cameraSensorOffsetYTF.setText(String.format("%.2f", camera.sensorOffsetY));
        }
        
        initializing = false;
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // If the extras are missing, the screen falls back to the first telescope in the list.
        equipmentType = intent.getIntExtra(EQUIPMENT_TYPE_KEY, TELESCOPE);
        equipmentIndex = intent.getIntExtra(EQUIPMENT_INDEX_KEY, 0);
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.settings_equipment_edit);
        
        // Settings are read fresh from stored defaults here and written back only in onPause.
        settings = new Settings(this, false);
        settings.readFromDefaults();
        // Set to the panel that becomes visible; after the branches, its root view is used to
        // colorize the whole window.
        View thisView = null;
        
        equipmentNameL = (TextView)findViewById(R.id.settings_equipmentEditNameL);
        equipmentNameTF = (EditText)findViewById(R.id.settings_equipmentEditNameTF);
        // The name field is wired for every type, since every equipment item has a name.
        equipmentNameTF.setOnFocusChangeListener(this);
        equipmentNameTF.addTextChangedListener(this);
        
        // Each branch shows only its own panel and binds only its own fields, so the fields for
        // other types stay null and are touched only under matching type checks.
        if (equipmentType == TELESCOPE) {
            thisView = findViewById(R.id.settings_scopeEditView);
            thisView.setVisibility(View.VISIBLE);
            scopeApertureTF = (EditText)findViewById(R.id.settings_scopeEditApertureTF);
            scopeFocalLengthTF = (EditText)findViewById(R.id.settings_scopeEditFocalLengthTF);
            scopeApertureTF.setOnFocusChangeListener(this);
            scopeFocalLengthTF.setOnFocusChangeListener(this);
            scopeApertureTF.addTextChangedListener(this);
            scopeFocalLengthTF.addTextChangedListener(this);
            equipmentNameL.setText("Telescope Name");
            currentEquipment = settings.getScopes().get(equipmentIndex);
        }
        else if (equipmentType == EYEPIECE) {
            thisView = findViewById(R.id.settings_eyepieceEditView);
            thisView.setVisibility(View.VISIBLE);
            eyepieceAFOVTF = (EditText)findViewById(R.id.settings_eyepieceEditAFOVTF);
            eyepieceFocalLengthTF = (EditText)findViewById(R.id.settings_eyepieceEditFocalLengthTF);
            eyepieceAFOVTF.setOnFocusChangeListener(this);
            eyepieceFocalLengthTF.setOnFocusChangeListener(this);
            eyepieceAFOVTF.addTextChangedListener(this);
            eyepieceFocalLengthTF.addTextChangedListener(this);
            equipmentNameL.setText("Eyepiece Name");
            currentEquipment = settings.getEyepieces().get(equipmentIndex);
        }
        else if (equipmentType == BINOCULAR) {
            thisView = findViewById(R.id.settings_binocularEditView);
            thisView.setVisibility(View.VISIBLE);
            binocularApertureTF = (EditText)findViewById(R.id.settings_binocularEditApertureTF);
            binocularMagnificationTF = (EditText)findViewById(R.id.settings_binocularEditMagnificationTF);
            binocularTFOVTF = (EditText)findViewById(R.id.settings_binocularEditTFOVTF);
            binocularApertureTF.setOnFocusChangeListener(this);
            binocularMagnificationTF.setOnFocusChangeListener(this);
            binocularTFOVTF.setOnFocusChangeListener(this);
            binocularApertureTF.addTextChangedListener(this);
            binocularMagnificationTF.addTextChangedListener(this);
            binocularTFOVTF.addTextChangedListener(this);
            equipmentNameL.setText("Binocular or Finder Name");
            currentEquipment = settings.getBinoculars().get(equipmentIndex);
        }
        else if (equipmentType == CAMERA) {
            thisView = findViewById(R.id.settings_cameraEditView);
            thisView.setVisibility(View.VISIBLE);
            cameraSensorWidthTF = (EditText)findViewById(R.id.settings_cameraEditSensorWidthTF);
            cameraSensorHeightTF = (EditText)findViewById(R.id.settings_cameraEditSensorHeightTF);
            cameraSensorOffsetXTF = (EditText)findViewById(R.id.settings_cameraEditSensorXOffsetTF);
            cameraSensorOffsetYTF = (EditText)findViewById(R.id.settings_cameraEditSensorYOffsetTF);
            cameraSensorWidthTF.setOnFocusChangeListener(this);
            cameraSensorHeightTF.setOnFocusChangeListener(this);
            cameraSensorOffsetXTF.setOnFocusChangeListener(this);
            cameraSensorOffsetYTF.setOnFocusChangeListener(this);
            cameraSensorWidthTF.addTextChangedListener(this);
            cameraSensorHeightTF.addTextChangedListener(this);
            cameraSensorOffsetXTF.addTextChangedListener(this);
            cameraSensorOffsetYTF.addTextChangedListener(this);
            equipmentNameL.setText("Camera Name");
            currentEquipment = settings.getCameras().get(equipmentIndex);
        }
        
        initializeFields();
        Utility.colorize(thisView.getRootView(), true, false);
        
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
    }
    
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only loss of focus triggers a write-back, and it reads every field of the panel, not
        // just the one that lost focus.
        if (hasFocus == false) {
            if (equipmentType == TELESCOPE) {
                EquipmentTelescope scope = (EquipmentTelescope)currentEquipment;
                scope.name = equipmentNameTF.getText().toString();
                // Because the current value is passed as the default, unparsable text such as an
                // empty field leaves the stored aperture unchanged, and the refill below restores
                // its text.
                scope.aperture = getFloatValue(scopeApertureTF, scope.aperture);
                scope.focalLength = getFloatValue(scopeFocalLengthTF, scope.focalLength);
            }
            else if (equipmentType == EYEPIECE) {
                EquipmentEyepiece eyepiece = (EquipmentEyepiece)currentEquipment;
                eyepiece.name = equipmentNameTF.getText().toString();
                eyepiece.focalLength = getFloatValue(eyepieceFocalLengthTF, eyepiece.focalLength);
                eyepiece.apparentFOV = getFloatValue(eyepieceAFOVTF, eyepiece.apparentFOV);
            }
            else if (equipmentType == BINOCULAR) {
                EquipmentBinocular binocular = (EquipmentBinocular)currentEquipment;
                binocular.name = equipmentNameTF.getText().toString();
                binocular.aperture = getFloatValue(binocularApertureTF, binocular.aperture);
                binocular.magnification = getFloatValue(binocularMagnificationTF, binocular.magnification);
                binocular.fieldOfView = getFloatValue(binocularTFOVTF, binocular.fieldOfView);
            }
            else if (equipmentType == CAMERA) {
                EquipmentCamera camera = (EquipmentCamera)currentEquipment;
                camera.name = equipmentNameTF.getText().toString();
                camera.sensorWidth = getFloatValue(cameraSensorWidthTF, camera.sensorWidth);
                camera.sensorHeight = getFloatValue(cameraSensorHeightTF, camera.sensorHeight);
                camera.sensorOffsetX = getFloatValue(cameraSensorOffsetXTF, camera.sensorOffsetX);
                camera.sensorOffsetY = getFloatValue(cameraSensorOffsetYTF, camera.sensorOffsetY);
            }
            // Refills the fields from the item in the settings list, so a typed "8" is shown as
            // "8.0"; the initializing flag keeps this refill from clearing justCreated.
            initializeFields();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // A field that still has focus when the activity pauses has not fired a focus loss, so its
        // edits are pushed through onFocusChange by hand before saving.
        View view = getCurrentFocus();
        if (view != null) onFocusChange(view, false);
        if (settings != null) settings.saveToDefaults();
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void afterTextChanged(Editable s) {
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A user edit (not our own field initialization) clears the 'justCreated' flag
        if (!initializing) currentEquipment.justCreated = false;
    }
}
