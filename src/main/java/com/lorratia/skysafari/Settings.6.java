package com.lorratia.skysafari;

import java.io.File;
import java.util.ArrayList;

public class Settings extends CSettings implements Constants {

	private SkySafariActivity skySafari;

	FOVInfo fovInfo[] = null;

	// Read settings
	public void readFromDefaults() {
		// Nothing is read until assets are downloaded, and the lists stay as they were.
		if (AssetUpdater.assetsDownloaded(skySafari)) {
			readingFromDefaults = true;
			File baseFile = Utility.savedSettingsDir();
			// guideSettings is static, so every instance reads and writes the same file.
			File file = new File(baseFile, guideSettings ?
								 "[GuideSettings].skyset" :
								 "[CurrentSettings].skyset");
			readFromFile(file);
			readingFromDefaults = false;
			// Defaults are added only when all four equipment lists are empty, as on a first run.
			// One saved item of any kind suppresses all of them.
			if (scopes.size() == 0 && eyepieces.size() == 0 &&
				binoculars.size() == 0 && cameras.size() == 0) {
				// Create default telescopes and eyepieces
				EquipmentTelescope scope1 = new EquipmentTelescope();
				scope1.name = "100 mm Refractor";
				scope1.aperture = 100.0f;
				scope1.focalLength = 700.0f;
				scopes.add(scope1);
				EquipmentTelescope scope2 = new EquipmentTelescope();
				scope2.name = "8\" Dobsonian";
				scope2.aperture = 200.0f;
				scope2.focalLength = 1200.0f;
				scopes.add(scope2);
				EquipmentTelescope scope3 = new EquipmentTelescope();
				scope3.name = "10\" SCT";
				scope3.aperture = 254.0f;
				// An f/10 tube: 10 × 254 = 2540 mm focal length.
				scope3.focalLength = 10.0f * scope3.aperture;
				scopes.add(scope3);

				EquipmentEyepiece eyepiece1 = new EquipmentEyepiece();
				eyepiece1.name = "10mm Plossl";
				eyepiece1.focalLength = 10.0f;
				eyepiece1.apparentFOV = 50.0f;
				eyepieces.add(eyepiece1);
				EquipmentEyepiece eyepiece2 = new EquipmentEyepiece();
				eyepiece2.name = "24mm Plossl";
				eyepiece2.focalLength = 24.0f;
				eyepiece2.apparentFOV = 50.0f;
				eyepieces.add(eyepiece2);
				// Create default binoculars
				EquipmentBinocular bino1 = new EquipmentBinocular();
				bino1.name = "10x50 Binocular";
				bino1.fieldOfView = 6.0f;
				bino1.aperture = 50.0f;
				bino1.magnification = 10.0f;
				binoculars.add(bino1);

				EquipmentBinocular bino2 = new EquipmentBinocular();
				bino2.name = "7x42 Finder";
				bino2.fieldOfView = 7.5f;
				bino2.aperture = 42.0f;
				bino2.magnification = 7.0f;
				binoculars.add(bino2);

				EquipmentCamera camera1 = new EquipmentCamera();
				camera1.name = "CCD Camera";
				camera1.sensorHeight = 20.0f;
				camera1.sensorWidth = 30.0f;
				cameras.add(camera1);

				EquipmentCamera camera2 = new EquipmentCamera();
				camera2.name = "CCD Guide Chip";
				camera2.sensorHeight = 5.0f;
				camera2.sensorWidth = 8.0f;
				camera2.sensorOffsetX = 0.0f;
				// Places the guide chip just past the main sensor's edge: 20 / 2 + 5 = 15,
				// measured from the main sensor's center.
				camera2.sensorOffsetY = camera1.sensorHeight / 2.0f + camera2.sensorHeight;
				cameras.add(camera2);

				// Requires fovInfo to hold at least five entries by now. Entries 3 and 4 pair the
				// refractor with the main sensor and with the guide chip.
				fovInfo[3].setScope(scopes.get(0));
				fovInfo[3].setCamera(cameras.get(0));
				fovInfo[4].setScope(scopes.get(0));
				fovInfo[4].setCamera(cameras.get(1));

			}
		}
	}


	public boolean readFromFile(File file) {
		long settingsPtr = readCSettingsFromPath(file.getAbsolutePath());
		if (settingsPtr == 0)
			settingsPtr = createCSettings("", "");
		if (settingsPtr != 0) {
			readFromCSettings(settingsPtr);
			// The native settings object is freed right after its values are copied, so
			// settingsPtr must not be used past this point.
			destroyCSettings(settingsPtr);
			updateUIAfterReadingSettings(true);
		}
		// Reports only whether the file exists. A missing or unreadable file still loads defaults
		// from an empty settings object.
		return file.exists();
	}

	// Stores one field-of-view entry as a child object of the given settings tree
	private void saveFOV(FOVInfo info, long rootSettings) {
		// indexOf gives -1 for equipment that is absent from its list, and that -1 is stored as
		// the index.
		int binoculars = this.binoculars.indexOf(info.getBino());
		int camera = this.cameras.indexOf(info.getCamera());
		int eyepiece = this.eyepieces.indexOf(info.getEyepiece());
		int scope = this.scopes.indexOf(info.getScope());

		long settings = createCSettings("ScopeFOVOn",
										info.isFovOn() ? "true" : "false");
		if (settings != 0) {
			addValue(settings, "ScopeFOVScopeIndex", scope);
			addValue(settings, "ScopeFOVEyepieceIndex", eyepiece);
			addValue(settings, "ScopeFOVBinoIndex", binoculars);
			addValue(settings, "ScopeFOVCameraIndex", camera);
			addValue(settings, "ScopeFOVUseCustomKey", info.isUseCustomFOV());
			addValue(settings, "ScopeFOVCustomValueKey", info.getCustomFOV());
			addObject(rootSettings, "ScopeFOV", settings);
		}
	}

	private static boolean guideSettings = false;
	private ArrayList<EquipmentTelescope> scopes;
	private ArrayList<EquipmentEyepiece> eyepieces;
	private ArrayList<EquipmentBinocular> binoculars;
	private ArrayList<EquipmentCamera> cameras;


	private boolean readingFromDefaults = false;
}
