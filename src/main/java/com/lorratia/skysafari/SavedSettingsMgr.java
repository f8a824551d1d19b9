/*
 * Keeps one static list of saved settings entries, each naming a .skyset file in the saved
 * settings folder, and stores it as a Java-serialized ArrayList in a file named SavedSettings
 * there. Each method except loadSavedSettings calls loadListIfNeeded first, which loads only while
 * the list is null. If loading yields nothing, the list stays null and most operations do nothing.
 * Callers get the list object itself and change it directly. scanForSavedSettings aligns the list
 * with the folder by adding or deleting unlisted files and dropping entries whose files are gone.
 */
package com.lorratia.skysafari;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class SavedSettingsMgr {
	private static ArrayList<SavedSettingsInfo> savedSettingsList;
	public static final String SETTINGS_EXT = ".skyset";

    static void createSavedSettings(String displayName, Settings settings)
    {
    	loadListIfNeeded();    	
    	if(savedSettingsList != null){
	    	File savedSettingsDir = Utility.savedSettingsDir();
	        // The file name is the safe form of the display name plus .skyset, passed through
	        // makePathUnique against the folder.
	        String filename = Utility.makeNameFileSystemSafe(displayName) + SETTINGS_EXT;
	        filename = Utility.makePathUnique(savedSettingsDir, filename);
	        // The file is saved with the default description, and the caller's own description is
	        // put back afterwards, so the Settings object ends unchanged.
	        String oldDescription = settings.getSavedSettingsDescription();
	        settings.setSavedSettingsDescription(settings.generateDefaultDescription());
	        File file = new File(savedSettingsDir, filename);
	        settings.saveToFile(file);
	        settings.setSavedSettingsDescription(oldDescription);
	        SavedSettingsInfo info = new SavedSettingsInfo();
	        info.name = displayName;
	        info.filename = filename;
	        // Appends to the end of the list without writing it; the callers shown follow up with
	        // saveSavedSettingsList.
	        savedSettingsList.add(info);
    	}
    }

    static String getDescriptionForSettings(SavedSettingsInfo info)
    {
    	loadListIfNeeded();
        File savedSettingsDir = Utility.savedSettingsDir();
        File file = new File(savedSettingsDir, info.filename);
        // Descriptions live inside each settings file, not in the list, so this reads the file on
        // every call.
        return Settings.readDescriptionFromFile(file);
    }

    static ArrayList<SavedSettingsInfo> getSavedSettingsList()
    {
    	loadListIfNeeded();
        return savedSettingsList;
    }

    private static void insertAddedSavedSettings()
    {
    	loadListIfNeeded();
    	if(savedSettingsList != null){
    		boolean needsSave = false;
	        File savedSettingsDir = Utility.savedSettingsDir();
	        String [] files = savedSettingsDir.list();
	        if(files != null){
		        for(int i = 0; i < files.length; ++i){
		            String filename = files[i];
		            
		            // Only consider the settings files and ignore the current settings file.
		            if(filename.endsWith(SETTINGS_EXT) && !filename.equals("[CurrentSettings].skyset")){
		                boolean found = false;
		                
		                // Find match.
		                int numSavedSettings = savedSettingsList.size();
		                // The size is read again for each file, so entries added earlier in this
		                // loop are matched too.
		                for(int j = 0; j < numSavedSettings; ++j){
		                    SavedSettingsInfo info = savedSettingsList.get(j);
		                    String resource = info.filename;
		                    
		                    if(filename.equals(resource)){
		                        found = true;
		                        break;
		                    }
		                }

		                if(!found){
		                    // A base name of 36 characters with a hyphen at position 8 counts as a
		                    // UUID name below.
		                    String basename = Utility.removeExtention(filename);

		                    // Unlisted files with a UUID name are deleted.
		                    if(basename.length() == 36 && basename.charAt(8) == '-'){
		                        File f = new File(savedSettingsDir, filename);
		                        f.delete();
		                    } else {
			                    // Any other unlisted .skyset file becomes an entry whose display
			                    // name is the file name with removeExtention applied.
			                    SavedSettingsInfo info = new SavedSettingsInfo();
			                    info.filename = filename;
			                    info.name = basename;
			                    savedSettingsList.add(info);
			                    needsSave = true;
		                    }
		                }
		            }
		        }
	        	
		        if(needsSave)
		        	SavedSettingsMgr.saveSavedSettingsList();
	        }
    	}
    }

    private static void loadListIfNeeded()
    {
    	if(savedSettingsList == null)
    		SavedSettingsMgr.loadSavedSettings(null);
    }
    
    static void loadSavedSettings(Settings settings)
    {
    	// Cleared first, so a missing or unreadable file leaves the list null; any exception
    	// during the read is only printed.
    	SavedSettingsMgr.savedSettingsList = null;

        try {
        	File userDir = Utility.savedSettingsDir();
        	File propsFile = new File(userDir, "SavedSettings");
            if(propsFile.exists()){
                FileInputStream in = new FileInputStream(propsFile);
                ObjectInputStream ois = new ObjectInputStream(in);
                Object obj = ois.readObject();
                // A stored object of any other type is ignored, and the list stays null.
                if(obj instanceof ArrayList)
                    SavedSettingsMgr.savedSettingsList = (ArrayList<SavedSettingsInfo>)obj;
                ois.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A fresh list is made only when loaded settings are passed in. The empty list must exist
        // before createSavedSettings runs, or that method's own loadListIfNeeded would find null
        // and add nothing. With a null argument, as from loadListIfNeeded, the list can stay null.
        if(SavedSettingsMgr.savedSettingsList == null && settings != null && settings.isSettingsLoaded()){
            SavedSettingsMgr.savedSettingsList = new ArrayList<SavedSettingsInfo>();
            if(settings != null)
                SavedSettingsMgr.createSavedSettings("Default Settings", settings);
            SavedSettingsMgr.saveSavedSettingsList();
        }
    }

    private static void removeDeletedSavedSettings()
    {
    	loadListIfNeeded();
        if(savedSettingsList != null){
            boolean needsSave = false;
            File savedSettingsDir = Utility.savedSettingsDir();
            String [] files = savedSettingsDir.list();
            if(files != null){
                int numSavedSettings = savedSettingsList.size();
                // Walks backwards so that remove(i) shifts only entries already visited.
                for(int i = numSavedSettings - 1; i >= 0; --i){
                    SavedSettingsInfo info = savedSettingsList.get(i);
                    String displayName = info.name;
                    String resourceName = info.filename;
                    String basename = Utility.removeExtention(resourceName);

                    // Look for a UUID name and convert it.
                    if(basename.length() == 36 && basename.charAt(8) == '-'){
                        String newResourceName = Utility.makeNameFileSystemSafe(displayName);
                        newResourceName = newResourceName + SETTINGS_EXT;
                        newResourceName = Utility.makePathUnique(savedSettingsDir, newResourceName);

                        File file = new File(savedSettingsDir, resourceName);

                        // Only a successful rename updates the entry; on failure it keeps its UUID
                        // name and the rename is tried again on the next scan.
                        if(file.renameTo(new File(savedSettingsDir, newResourceName))){
                            info.filename = newResourceName;
                            needsSave = true;
                        }
                    }
                    // Remove matches for files that are gone.
                    else {
                        boolean found = false;
                        for(int j = 0; j < files.length; ++j){
                            String filename = files[j];
                            if(filename.equals(resourceName)){
                                found = true;
                                break;
                            }
                        }

                        if(!found){
                            savedSettingsList.remove(i);
                            needsSave = true;
                        }
                    }
                }
                
                if(needsSave)
                    SavedSettingsMgr.saveSavedSettingsList();
            }
        }
    }        

    static void saveDescriptionForSettings(SavedSettingsInfo info, String description)
    {
    	loadListIfNeeded();
    	if(savedSettingsList != null){
	        File userDir = Utility.savedSettingsDir();
	        File file = new File(userDir, info.filename);
	        Settings.saveDescriptionToFile(file, description);
    	}
    }

    /**
     * Overwrites the SavedSettings file with the whole list; write failures are swallowed.
     */
    static void saveSavedSettingsList()
    {
    	loadListIfNeeded();
    	if(savedSettingsList != null){
	        File userDir = Utility.savedSettingsDir();        
	        File propsFile = new File(userDir, "SavedSettings");
	        try {
	            FileOutputStream out = new FileOutputStream(propsFile);
	            ObjectOutputStream oos = new ObjectOutputStream(out);
	            oos.writeObject(savedSettingsList);
	            oos.close();
	        }
	        catch (Exception e) {
	        }
    	}
    }

    static void scanForSavedSettings()
    {
    	loadListIfNeeded();
        // The scan runs only when none of the three flags is set. Additions run first, so entries
        // just added are also checked by removeDeletedSavedSettings.
        if(savedSettingsList != null && !CommonActivity.SKY_WEEK && !CommonActivity.PLUTO_SAFARI && !SkySafariActivity.IS_SAT_APP){
            insertAddedSavedSettings();
            removeDeletedSavedSettings();
        }
    }

	public static boolean settingsNameStrInUse(String name) 
	{
		boolean inUse = false;
		loadListIfNeeded();
        // If the list could not be loaded, no name is reported as in use.
        for(int i = 0; savedSettingsList != null && i < savedSettingsList.size(); ++i){
            SavedSettingsInfo info = savedSettingsList.get(i);
            // Compares display names exactly with equals, so names differing only in case do not
            // match.
            if(info.name.equals(name)){
            	inUse = true;
            	break;
            }
        }		
		return inUse;
	}
}
