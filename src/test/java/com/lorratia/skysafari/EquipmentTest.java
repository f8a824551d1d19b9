/*
 * Robolectric tests that drive the Settings screens for the field-of-view indicators and the
 * equipment list, using the screen helpers imported statically from SettingsScreensTest. Each test
 * starts from startSettings, walks the screens, and compares the texts shown. The three local
 * helpers build on one another: fovRow finds one of the five indicator cells, fovText reads it in
 * the "main / sub" form that the assertions use, and pick taps an item in the equipment picker
 * that an indicator opens. Several expected values depend on each other: the 100 mm Refractor
 * drives indicators 3 and 4, so editing or deleting it changes their text.
 */
package com.lorratia.skysafari;

import static com.lorratia.skysafari.SettingsScreensTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings > Telescope: the field-of-view indicators and the equipment they are computed from. */
@RunWith(RobolectricTestRunner.class)
public class EquipmentTest {

    /**
     * Maps an indicator index to its cell; only 0 to 4 are valid, and any other index throws
     * ArrayIndexOutOfBoundsException from the array lookup.
     */
    static View fovRow(Activity display, int row) {
        int[] rows = { R.id.settingsScopeDisplay_fov0Cell, R.id.settingsScopeDisplay_fov1Cell,
            R.id.settingsScopeDisplay_fov2Cell, R.id.settingsScopeDisplay_fov3Cell, R.id.settingsScopeDisplay_fov4Cell };
        return display.findViewById(rows[row]);
    }

    /**
     * Joins the cell's two texts with " / ", giving strings such as "Custom Field of View / FOV =
     * 5.0º" that the tests compare whole.
     */
    static String fovText(Activity display, int row) {
        View cell = fovRow(display, row);
        return ((TextView) cell.findViewById(R.id.fovRow_mainText)).getText() + " / "
            + ((TextView) cell.findViewById(R.id.fovRow_subText)).getText();
    }

    /** Taps the radio button of the equipment picker showing this name. */
    static void pick(Activity picker, String name) {
        // The scopes group is searched before the eyepieces group, and the first child whose
        // trimmed text equals the name is clicked. Every child is cast to TextView, so a child of
        // any other kind throws ClassCastException.
        for (int group : new int[] { R.id.equipmentPicker_ScopesBinosAndFindersGroup, R.id.equipmentPicker_EyepiecesAndCamerasGroup }) {
            ViewGroup buttons = picker.findViewById(group);
            for (int i = 0; i < buttons.getChildCount(); i++) {
                if (((TextView) buttons.getChildAt(i)).getText().toString().trim().equals(name)) {
                    buttons.getChildAt(i).performClick();
                    idle();
                    return;
                }
            }
        }
        // Reached only when neither group holds the name, so a misspelt item fails the test and
        // names the item.
        throw new AssertionError("no equipment " + name);
    }

    @Test
    public void displayTurnsIndicatorsAndOverlaysOnAndOff() throws Exception {
        SettingsMainActivity settings = startSettings();
        assertEquals("FOV = 5.0º", subtext(settings, "Display"));
        Activity display = openRow(settings, R.id.mainSettings_mainList, "Display");
        assertEquals("Custom Field of View / FOV = 5.0º", fovText(display, 0));
        assertEquals("100 mm Refractor, CCD Camera / FOV = 2.46º x 1.64º", fovText(display, 3));
        fovRow(display, 0).findViewById(R.id.fovRow_checkBox).performClick();
        fovRow(display, 1).findViewById(R.id.fovRow_checkBox).performClick();
        // Field rotation stays disabled until the show-when-not-connected option is switched on.
        assertFalse(display.findViewById(R.id.settingsScopeDisplay_fieldRotation).isEnabled());
        click(display, R.id.settingsScopeDisplay_showWhenNotConnectedOn);
        Activity live = open(display.findViewById(R.id.settingsScopeDisplay_fieldRotation));
        assertEquals("Field Rotation:", text(live, R.id.liveAdjust_propertyNameLabel));
        // A drag of 0.25 gives the 90º asserted below, a quarter of 360.
        drag(live, 0.25f);
        back();
        assertEquals("Field Rotation Angle --  90º", text(display, R.id.settingsScopeDisplay_fieldRotation));
        back();
        assertEquals("FOV = 1.0º", subtext(settings, "Display"));
        click(openRow(settings, R.id.mainSettings_mainList, "Display"), R.id.settingsScopeDisplay_telradOn);
        back();
        assertEquals("Telrad", subtext(settings, "Display"));
    }

    @Test
    public void pickerChoosesTheEquipmentOfAnIndicator() throws Exception {
        SettingsMainActivity settings = startSettings();
        Activity display = openRow(settings, R.id.mainSettings_mainList, "Display");
        Activity picker = open(fovRow(display, 0));
        // A fresh indicator 0 starts with the custom-FOV choice checked, so the picks below change
        // it away from that.
        assertTrue(((android.widget.RadioButton) picker.findViewById(R.id.equipmentPicker_customFOVRB)).isChecked());
        pick(picker, "8\" Dobsonian");
        pick(picker, "24mm Plossl");
        back();
        assertEquals("8\" Dobsonian, 24mm Plossl / FOV = 1.00º, Mag = 50.0x", fovText(display, 0));
        picker = open(fovRow(display, 1));
        pick(picker, "10x50 Binocular");
        back();
        // The binocular text has two spaces after the comma, and the comparison is exact.
        assertEquals("10x50 Binocular / FOV = 6.0º,  Mag = 10.0x", fovText(display, 1));
        picker = open(fovRow(display, 2));
        // The custom value 0.54 takes effect on the IME Done action and is shown to one decimal,
        // as 0.5º.
        type(picker, R.id.equipmentPicker_customFOVText, "0.54");
        ((TextView) picker.findViewById(R.id.equipmentPicker_customFOVText)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        back();
        assertEquals("Custom Field of View / FOV = 0.5º", fovText(display, 2));
        back();
        assertEquals("FOV = 1.00º, Mag = 50.0x", subtext(settings, "Display"));
    }

    @Test
    public void equipmentListAddsAndDeletes() throws Exception {
        SettingsMainActivity settings = startSettings();
        Activity list = openRow(settings, R.id.mainSettings_mainList, "Equipment");
        // Advances the main looper by a second, so any work the list posts on opening has run
        // before the add button is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.findViewById(R.id.settingsEquipment_addTelescopeBtn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The editor is the activity that the add button started, not one reached through a row.
        Activity editor = openStarted();
        assertEquals("Untitled Telescope", text(editor, R.id.settings_equipmentEditNameTF));
        type(editor, R.id.settings_equipmentEditNameTF, "Backyard Newtonian");
        type(editor, R.id.settings_scopeEditApertureTF, "150");
        type(editor, R.id.settings_scopeEditFocalLengthTF, "750");
        back();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AdapterView<?> rows = list.findViewById(R.id.editableList_mainList);
        // The new telescope appears at position 4, and the typed 150 and 750 are shown with one
        // decimal.
        assertEquals("Backyard Newtonian\nAperture = 150.0 mm, FL = 750.0 mm", rowText(rows.getAdapter(), 4));
        click(list, R.id.doneTitleBar_editButton);
        // In edit mode the row is selected by its position, and the trash button removes it. The
        // list then shows the 8" Dobsonian at position 1.
        rows.performItemClick(null, position(rows.getAdapter(), "100 mm Refractor"), 0);
        click(list, R.id.editableList_trashBtn);
        assertEquals("8\" Dobsonian", rowText(rows.getAdapter(), 1).split("\n")[0]);
        back();
        Activity display = openRow(settings, R.id.mainSettings_mainList, "Display");
        // Indicator 3 used the deleted refractor, so it falls back to a custom field of 0.5º.
        assertEquals("Custom Field of View / FOV = 0.5º", fovText(display, 3));
    }

    @Test
    public void anAddedItemLeftUntouchedIsDropped() throws Exception {
        SettingsMainActivity settings = startSettings();
        Activity list = openRow(settings, R.id.mainSettings_mainList, "Equipment");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AdapterView<?> rows = list.findViewById(R.id.editableList_mainList);
        // getView with a null convertView builds a new view for position 8, and clicking the add
        // button on that view still reaches the list's handler.
        rows.getAdapter().getView(8, null, rows).findViewById(R.id.settingsEquipment_addEyepieceBtn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        openStarted();
        back();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(17, rows.getAdapter().getCount());
        assertEquals("24mm Plossl", rowText(rows.getAdapter(), 7).split("\n")[0]);
    }

    @Test
    public void editedEquipmentChangesTheIndicatorsUsingIt() throws Exception {
        SettingsMainActivity settings = startSettings();
        Activity list = openRow(settings, R.id.mainSettings_mainList, "Equipment");
        AdapterView<?> rows = list.findViewById(R.id.editableList_mainList);
        Activity editor = openRow(list, R.id.editableList_mainList, "100 mm Refractor");
        assertEquals("Telescope Name", text(editor, R.id.settings_equipmentEditNameL));
        assertEquals("700.0", text(editor, R.id.settings_scopeEditFocalLengthTF));
        type(editor, R.id.settings_scopeEditFocalLengthTF, "1400");
        back();
        assertEquals("100 mm Refractor\nAperture = 100.0 mm, FL = 1400.0 mm", rowText(rows.getAdapter(), 1));
        back();
        Activity display = openRow(settings, R.id.mainSettings_mainList, "Display");
        assertEquals("100 mm Refractor, CCD Camera / FOV = 1.23º x 0.82º", fovText(display, 3));
        assertEquals("100 mm Refractor, CCD Guide Chip / FOV = 0.33º x 0.20º", fovText(display, 4));
    }
}
