/*
 * Builds the object lists behind the list screens. It keeps a fixed menu of list titles: one flat
 * menu for the general build, and six sections of satellite titles for the satellite build.
 * getList turns a title into an ObjectList by setting SkyDatabase filters, running a search or a
 * dedicated finder into the shared objectIDs buffer, sorting, and then clearing the filters. Every
 * list except History is written into that same static buffer (and, for timed satellite lists,
 * into visibleTimes), so each getList call overwrites the contents of any ObjectList returned
 * earlier. A separate history of up to 50 entries is kept most-recent-first by
 * addSkyObjectIDToHistory, and loadHistory and saveHistory move it through a CSettings tree stored
 * as History.txt in the app's external storage folder. All state is static and no method is
 * synchronized, so every caller shares one set of buffers and one set of database filters.
 */
package com.lorratia.skysafari;

import android.os.Environment;
import android.util.Log;

import java.io.File;

/*
    This class provides objectIDs for known list titles.
 */
public class ObjectListMgr implements Constants {

    /**
     * Capacity of the shared result buffers. Every search below gets this as its maximum count,
     * except the asteroid search, which gets half of it (1000).
     */
    public static final int MAX_OBJECT_IDS = 2000;

    /**
     * Shared output buffer for every list except History. getList fills it and hands this same
     * array to the returned ObjectList, so a later getList call overwrites what an earlier list
     * shows.
     */
    private static SkyObjectID[] objectIDs = new SkyObjectID[MAX_OBJECT_IDS];

    /**
     * Per-entry times that are given to the satellite finders alongside objectIDs. Only those
     * branches point objectList.objectTimes at this array; all other lists leave objectTimes null.
     */
    private static double[] visibleTimes = new double[MAX_OBJECT_IDS];

    // History is loaded into this array
    public static final int MAX_HISTORY_IDS = 50;
    /**
     * History ordered most recent first. Only indices 0 to historySize-1 are meaningful, and slots
     * past that may still hold references left behind by removals.
     */
    private static SkyObjectID[] historyIDs = new SkyObjectID[MAX_HISTORY_IDS];
    /**
     * Count of valid entries in historyIDs. addSkyObjectIDToHistory keeps it within 0 to
     * MAX_HISTORY_IDS, and loading caps it at the same limit.
     */
    private static int historySize = 0;

    /**
     * File name inside the app's external storage folder, used by both loadHistory and saveHistory
     * to build the same path.
     */
    public static final String HISTORY_NAME = "History.txt";
    /**
     * Root key written on save. loadHistoryFromCSettings checks the same text as a literal, and a
     * file without this key loads as an empty history.
     */
    public static final String HISTORY_VERSION_KEY = "HistoryVersion";

    // Satellite list sections
    public static final int kNumSections = 6;
    /**
     * Section indices 0 to 5 accepted by getTitleForSection and getTitlesOfListsForSection. Any
     * other value gets an empty title from the first and a null array from the second.
     */
    public static final int kSpecialInterestSection = 0;
    public static final int kWeatherAndEarthResSection = 1;
    public static final int kCommunicationSection = 2;
    public static final int kNavigationSection = 3;
    public static final int kScientificSection = 4;
    public static final int kMiscellaneousSection = 5;

    // Rows within each section
    public static final int kNumSpecialInterestRows = 4;
    public static final int kTonightsSatsRow = 0;
    public static final int kNewSatsRow = 1;
    public static final int kSpaceStationSatsRow = 2;
    public static final int kVisualSatsRow = 3;

    /**
     * For sections 1 to 5, each kNum...Rows count equals the length of the title array that
     * getTitlesOfListsForSection builds for that section (7, 11, 6, 4 and 4). Adding a title to
     * one of those sections means updating both places.
     */
    public static final int kNumWeatherAndEarthResRows = 7;
    public static final int kWeatherSatsRow = 0;
    public static final int kNOAASatsRow = 1;
    public static final int kGOESSatsRow = 2;
    public static final int kEarthResourceSatsRow = 3;
    public static final int kSearchAndRescueSatsRow = 4;
    public static final int kDisasterMonitoringSatsRow = 5;
    public static final int kTDRSSatsRow = 6;

    public static final int kNumCommunicationRows = 11;
    public static final int kGeostationarySatsRow = 0;
    public static final int kIntelsatSatsRow = 1;
    public static final int kGorizontSatsRow = 2;
    public static final int kRadugaSatsRow = 3;
    public static final int kMolniyaSatsRow = 4;
    public static final int kIridiumSatsRow = 5;
    public static final int kOrbcommSatsRow = 6;
    public static final int kGlobalstarSatsRow = 7;
    public static final int kAmateurRadioSatsRow = 8;
    public static final int kExperimentalCommSatsRow = 9;
    public static final int kOtherCommSatsRow = 10;

    public static final int kNumNavigationRows = 6;
    public static final int kGPSSatsRow = 0;
    public static final int kGlonassSatsRow = 1;
    public static final int kGalileoSatsRow = 2;
    public static final int kSBASSatsRow = 3;
    public static final int kNNSSSatsRow = 4;
    public static final int kMussonSatsRow = 5;

    public static final int kNumScientificRows = 4;
    public static final int kScienceSatsRow = 0;
    public static final int kGeodeticSatsRow = 1;
    public static final int kEngineeringSatsRow = 2;
    public static final int kEducationSatsRow = 3;

    public static final int kNumMiscellaneousRows = 4;
    public static final int kMilitarySatsRow = 0;
    public static final int kRadarSatsRow = 1;
    public static final int kCubeSatsRow = 2;
    public static final int kUserSatsRow = 3;

    /**
     * These titles double as lookup keys: getList matches them with case-sensitive equals, so
     * changing the text of a title changes which branch it reaches.
     */
    private static final String kTonightsBestList = "Tonight's Best";
    private static final String kSatelliteList = "Satellites";
    private static final String kPlanetList = "Sun & Planets";
    private static final String kMoonList = "Moons";
    private static final String kAsteroidList = "Asteroids";
    private static final String kCometList = "Comets";
    private static final String kNamedStarList = "Named Stars";
    private static final String kNearbyStarList = "Nearest Stars";
    private static final String kBrightStarList = "Brightest Stars";
    private static final String kDoubleStarList = "Double Stars";
    private static final String kVariableStarList = "Variable Stars";
    private static final String kNamedDeepSkyList = "Deep Sky Objects";
    private static final String kMessierList = "Messier Objects";
    private static final String kCaldwellList = "Caldwell Objects";
    private static final String kConstellationList = "Constellations";
    private static final String kAsterismList = "Asterisms";
    private static final String kMeteorShowerList = "Meteor Showers";
    private static final String kHistoryList = "History";

    /**
     * Satellite-app list served by findVisibleSatellites over the next day. getSatelliteType has
     * no entry for it and returns -1.
     */
    private static final String kTonightsSatsList = "Tonight's Visual Satellites";

    /**
     * Public, yet not placed in any section array. getList still accepts it and searches satellite
     * category 68, and getSatelliteType returns -1 for it.
     */
    public static final String kElysiumSatsList = "Elysium Satellites";

    /**
     * Served by the flare finder over seven days rather than by a category search.
     * getSatelliteType returns -1 for it.
     */
    private static final String kIridiumFlaresList = "Iridium Flares";

    private static final String kNewlyLaunchedSatsList = "Newly Launched";
    private static final String kSpaceStationsList = "Space Stations";
    private static final String kVisualSatsList = "Visual";

    private static final String kWeatherSatsList = "Weather";
    private static final String kNOAASatsList = "NOAA";
    private static final String kGOESSatsList = "GOES";
    private static final String kEarthResourcesSatsList = "Earth Resources";
    private static final String kSearchAndRescueSatsList = "Search & Rescue";
    private static final String kDisasterMonitoringSatsList = "Disaster Monitoring";
    private static final String kTDRSSatsList = "Tracking and Data Relay";

    private static final String kGeostationarySatsList = "Geostationary";
    private static final String kIntelsatSatsList = "Intelsat";
    private static final String kGorizontSatsList = "Gorizont";
    private static final String kRadugaSatsList = "Raduga";
    private static final String kMolniyaSatsList = "Molniya";
    private static final String kIridiumSatsList = "Iridium";
    private static final String kOrbcommSatsList = "Orbcomm";
    private static final String kGlobalstarSatsList = "Globalstar";
    private static final String kAmateurRadioSatsList = "Amateur Radio";
    private static final String kExperimentalCommSatsList = "Experimental";
    private static final String kOtherCommSatsList = "Sirius & XM Communication";

    private static final String kGPSSatsList = "GPS";
    private static final String kGlonassSatsList = "Glonass";
    private static final String kGalileoSatsList = "Galileo";
    private static final String kSBASSatsList = "Satellite-Based Augmentation System";
    private static final String kNNSSSatsList = "Navy Navigation Satellite System";
    private static final String kMussonSatsList = "Russian LEO Navigation";

    private static final String kScienceSatsList = "Space and Earth Science";
    private static final String kGeodeticSatsList = "Geodetic";
    private static final String kEngineeringSatsList = "Engineering";
    private static final String kEducationSatsList = "Education";

    private static final String kMilitarySatsList = "Miscellaneous Military";
    private static final String kRadarSatsList = "Radar Calibration";
    private static final String kCubeSatsList = "CubeSats";
    private static final String kUserSatsList = "User Defined Satellites";

    public static int getNumSections() { return kNumSections; }

    /**
     * Chained comparisons map a section index to its display title. An out-of-range index yields
     * an empty string rather than null.
     */
    public static String getTitleForSection(int section) {
        return section == kSpecialInterestSection ? "Special Interest" :
               section == kWeatherAndEarthResSection ? "Weather & Earth Resources" :
               section == kCommunicationSection ? "Communication" :
               section == kNavigationSection ? "Navigation" :
               section == kScientificSection ? "Scientific" :
               section == kMiscellaneousSection ? "Miscellaneous" :
               "";
    }

    private static String[] listTitles = null;

    private static String[] listTitlesSec0 = null;
    private static String[] listTitlesSec1 = null;
    private static String[] listTitlesSec2 = null;
    private static String[] listTitlesSec3 = null;
    private static String[] listTitlesSec4 = null;
    private static String[] listTitlesSec5 = null;

    private static final String kZodiacalConstList = "Zodiacal Constellations";


    /**
     * Lazily builds and caches the flat list menu. The build flags are read only on the first
     * successful call, so later calls return the cached array even if the flags change. Lite and
     * portal builds get 15 titles; other non-satellite builds get 18, with History first.
     */
    public static String [] getTitlesOfLists()
    {
        if (listTitles == null) {
            // Lite and portal builds are tested first, so they get the short menu even when
            // IS_SAT_APP is set.
            if (!CommonActivity.SKY_SAFARI_LITE && !CommonActivity.SKY_PORTAL) {
                if (SkySafariActivity.IS_SAT_APP) {
                    // In a full satellite-app build nothing is cached and the method returns null,
                    // so callers there must use getTitlesOfListsForSection. Every further call
                    // prints this message again.
                    System.out.println("Calling getTitlesOfLists() in SatelliteSafari.  Use getTitlesOfListsForSection() instead");
                } else {
                    String[] titles = {
                            kHistoryList,
                            kTonightsBestList,
                            kPlanetList,
                            kMoonList,
                            kAsteroidList,
                            kCometList,
                            kSatelliteList,
                            kNamedStarList,
                            kBrightStarList,
                            kNearbyStarList,
                            kDoubleStarList,
                            kVariableStarList,
                            kNamedDeepSkyList,
                            kMessierList,
                            kCaldwellList,
                            kConstellationList,
                            kAsterismList,
                            kMeteorShowerList,
                    };
                    listTitles = titles;
                }
            } else {
                // The short menu leaves out History, Double Stars and Variable Stars, so getList
                // never sees those titles from this menu in these builds.
                String[] titles = {
                        kTonightsBestList,
                        kPlanetList,
                        kMoonList,
                        kAsteroidList,
                        kCometList,
                        kSatelliteList,
                        kNamedStarList,
                        kBrightStarList,
                        kNearbyStarList,
                        kNamedDeepSkyList,
                        kMessierList,
                        kCaldwellList,
                        kConstellationList,
                        kAsterismList,
                        kMeteorShowerList,
                };
                listTitles = titles;
            }
        }

        return listTitles;
    }

    /**
     * Returns the cached title array for one satellite section, or null for an index outside 0 to
     * 5. The cached instance itself is returned, so anything written into it is seen by every
     * later caller.
     */
    public static String[] getTitlesOfListsForSection(int section) {
        // All six arrays are built and assigned together on the first call, which is why testing
        // listTitlesSec0 alone is enough to know that the rest are set.
        if (listTitlesSec0 == null) {
            String[] titlesSec0 = {kTonightsSatsList,
                    kIridiumFlaresList,
                    kNewlyLaunchedSatsList,
                    kSpaceStationsList,
                    kVisualSatsList
            };

            String[] titlesSec1 = {kWeatherSatsList,
                    kNOAASatsList,
                    kGOESSatsList,
                    kEarthResourcesSatsList,
                    kSearchAndRescueSatsList,
                    kDisasterMonitoringSatsList,
                    kTDRSSatsList
            };

            String[] titlesSec2 = {kGeostationarySatsList,
                    kIntelsatSatsList,
                    kGorizontSatsList,
                    kRadugaSatsList,
                    kMolniyaSatsList,
                    kIridiumSatsList,
                    kOrbcommSatsList,
                    kGlobalstarSatsList,
                    kAmateurRadioSatsList,
                    kExperimentalCommSatsList,
                    kOtherCommSatsList
            };

            String[] titlesSec3 = {kGPSSatsList,
                    kGlonassSatsList,
                    kGalileoSatsList,
                    kSBASSatsList,
                    kNNSSSatsList,
                    kMussonSatsList
            };

            String[] titlesSec4 = {kScienceSatsList,
                    kGeodeticSatsList,
                    kEngineeringSatsList,
                    kEducationSatsList
            };

            String[] titlesSec5 = {kMilitarySatsList,
                    kRadarSatsList,
                    kCubeSatsList,
                    kUserSatsList
            };

            listTitlesSec0 = titlesSec0;
            listTitlesSec1 = titlesSec1;
            listTitlesSec2 = titlesSec2;
            listTitlesSec3 = titlesSec3;
            listTitlesSec4 = titlesSec4;
            listTitlesSec5 = titlesSec5;
        }
        return section == kSpecialInterestSection ? listTitlesSec0 :
               section == kWeatherAndEarthResSection ? listTitlesSec1 :
               section == kCommunicationSection ? listTitlesSec2 :
               section == kNavigationSection ? listTitlesSec3 :
               section == kScientificSection ? listTitlesSec4 :
               section == kMiscellaneousSection ? listTitlesSec5 :
               null;
    }

    public static double civilDuskJD() {
        // time at which the sun sets to 6 degrees below the horizon
        Planet sun = SkyDatabase.getPlanet(0, SkyChart.getCSkyChartPtr());
        // The sun is fetched as planet index 0. Its native object pointer goes to the rise/set
        // solver with altitude -6, and the solver's result is returned unchanged.
        return SkyChart.computeObjectRiseSetTime(sun.cSkyObjectPtr, (short) 1, -6);
    }

    /**
     * Exposes the shared buffer itself, so its contents change with each getList call.
     */
    public static SkyObjectID[] getSkyObjectIDs() { return objectIDs; }

    /**
     * Maps a satellite list title to its category constant. It compares the same strings as the
     * k...SatsList constants, but written as literals, so both must be edited together. Titles
     * without a category here return -1, and a null title throws NullPointerException because
     * equals is called on it.
     */
    public static int getSatelliteType(String titleOfList) {
        return titleOfList.equals("Newly Launched") ? kNewSats :
        titleOfList.equals("Space Stations") ? kSpaceStationSats :
        titleOfList.equals("Visual") ? kVisualSats :
        titleOfList.equals("Weather") ? kWeatherSats :
        titleOfList.equals("NOAA") ? kNOAASats :
        titleOfList.equals("GOES") ? kGOESSats :
        titleOfList.equals("Earth Resources") ? kEarthResourceSats :
        titleOfList.equals("Search & Rescue") ? kSearchAndRescueSats :
        titleOfList.equals("Disaster Monitoring") ? kDisasterMonitoringSats :
        titleOfList.equals("Tracking and Data Relay") ? kTDRSSats :
        titleOfList.equals("Geostationary") ? kGeostationarySats :
        titleOfList.equals("Intelsat") ? kIntelsatSats :
        titleOfList.equals("Gorizont") ? kGorizontSats :
        titleOfList.equals("Raduga") ? kRadugaSats :
        titleOfList.equals("Molniya") ? kMolniyaSats :
        titleOfList.equals("Iridium") ? kIridiumSats :
        titleOfList.equals("Orbcomm") ? kOrbcommSats :
        titleOfList.equals("Globalstar") ? kGlobalstarSats :
        titleOfList.equals("Amateur Radio") ? kAmateurRadioSats :
        titleOfList.equals("Experimental") ? kExperimentalCommSats :
        titleOfList.equals("Sirius & XM Communication") ? kOtherCommSats :
        titleOfList.equals("GPS") ? kGPSSats :
        titleOfList.equals("Glonass") ? kGlonassSats :
        titleOfList.equals("Galileo") ? kGalileoSats :
        titleOfList.equals("Satellite-Based Augmentation System") ? kSBASSats :
        titleOfList.equals("Navy Navigation Satellite System") ? kNNSSSats :
        titleOfList.equals("Russian LEO Navigation") ? kMussonSats :
        titleOfList.equals("Space and Earth Science") ? kScienceSats :
        titleOfList.equals("Geodetic") ? kGeodeticSats :
        titleOfList.equals("Engineering") ? kEngineeringSats :
        titleOfList.equals("Education") ? kEducationSats :
        titleOfList.equals("Miscellaneous Military") ? kMilitarySats :
        titleOfList.equals("Radar Calibration") ? kRadarSats :
        titleOfList.equals("CubeSats") ? kCubeSats :
        titleOfList.equals("User Defined Satellites") ? kUserSats : -1;
    }

    /**
     * Moves skyObjectID to the front and removes any earlier copy. When the history is non-empty,
     * equals is called on the argument, so null fails there. Example: adding B to [A,B,C] removes
     * B to give [A,C] with size 2, shifts that to [_,A,C], and stores B, giving [B,A,C] with size
     * 3.
     */
    public static void addSkyObjectIDToHistory(SkyObjectID skyObjectID) {
        // only add if not already present, and remove any location the duplicate was at
        for (int i = 0; i < historySize; i++) {
            if (skyObjectID.equals(historyIDs[i])) {
                // Closes the gap by shifting later entries left. The old last slot keeps its
                // reference but falls outside historySize.
                for (int j = i; j < (historySize - 1); j++) {
                    historyIDs[j] = historyIDs[j+1];
                }
                historySize--;
                break;
            }
        }
        // With 50 entries and no duplicate removed, dropping the count to 49 discards the oldest
        // (last) entry. The shift below then writes index 49 at most, never past the array.
        if (historySize >= MAX_HISTORY_IDS) {
            historySize--;
        }
        // Shifting from the end toward the front moves each entry before its slot is overwritten.
        for (int i = historySize - 1; i >= 0; i--) {
            historyIDs[i+1] = historyIDs[i];
        }
        // The new or re-added ID always lands at index 0, and the count grows by one, restoring
        // the size whenever a duplicate or the oldest entry was dropped.
        historyIDs[0] = skyObjectID;
        historySize++;
    }
    /**
     * Builds an ObjectList for a title. The defaults set first hold for any branch that does not
     * override them, and the result shares objectIDs unless the title is History. Every path ends
     * with SkyDatabase.clearAllFilters, so filters set here do not carry into the next search.
     */
    public static ObjectList getList(String title, Settings settings) {
        ObjectList objectList = new ObjectList();
        objectList.indexed = false;
        objectList.showCommonName = false;
        objectList.isHistory = false;
        objectList.objectTimes = null;
        objectList.settingsSortTypeMethodName = null;
        // Proper-name sorting is the default. Non-satellite branches replace it with the user's
        // saved sort, while the satellite branch keeps it.
        objectList.sortType = SkyDatabase.kSortByProperName;
        // Counter used by the non-satellite branches. An unmatched title leaves it at 0, so the
        // returned list is empty.
        int listCount = 0;

        // Satellite app: the title chooses a satellite category and one of four finder paths. Any
        // title not matched below keeps the kVisualSats default.
        if (SkySafariActivity.IS_SAT_APP) {
            // Scratch array for saving the finder's satellite category selection. Only the
            // category-search path below uses it.
            boolean[] cats = new boolean[256];
            char satelliteCategory = kVisualSats;
            double startJD = SkyChart.getJulianDate();
            // The search window is one day, starting from the chart's current Julian date.
            double endJD = startJD + 1.0;
            objectList.showCommonName = true;
            objectList.indexed = true;
            // Tonight's list and Visual both use kVisualSats; only the finder chosen further down
            // tells them apart.
            if (title.equals(kTonightsSatsList)) {
                satelliteCategory = kVisualSats;
            } else if (title.equals(kNewlyLaunchedSatsList)) {
                satelliteCategory = kNewSats;
            } else if (title.equals(kSpaceStationsList)) {
                satelliteCategory = kSpaceStationSats;
            } else if (title.equals(kVisualSatsList)) {
                satelliteCategory = kVisualSats;
            } else if (title.equals(kWeatherSatsList)) {
                satelliteCategory = kWeatherSats;
            } else if (title.equals(kNOAASatsList)) {
                satelliteCategory = kNOAASats;
            } else if (title.equals(kGOESSatsList)) {
                satelliteCategory = kGOESSats;
            } else if (title.equals(kEarthResourcesSatsList)) {
                satelliteCategory = kEarthResourceSats;
            } else if (title.equals(kSearchAndRescueSatsList)) {
                satelliteCategory = kSearchAndRescueSats;
            } else if (title.equals(kDisasterMonitoringSatsList)) {
                satelliteCategory = kDisasterMonitoringSats;
            } else if (title.equals(kTDRSSatsList)) {
                satelliteCategory = kTDRSSats;
            } else if (title.equals(kGeostationarySatsList)) {
                satelliteCategory = kGeostationarySats;
            } else if (title.equals(kIntelsatSatsList)) {
                satelliteCategory = kIntelsatSats;
            } else if (title.equals(kGorizontSatsList)) {
                satelliteCategory = kGorizontSats;
            } else if (title.equals(kRadugaSatsList)) {
                satelliteCategory = kRadugaSats;
            } else if (title.equals(kMolniyaSatsList)) {
                satelliteCategory = kMolniyaSats;
            } else if (title.equals(kIridiumSatsList)) {
                satelliteCategory = kIridiumSats;
            } else if (title.equals(kOrbcommSatsList)) {
                satelliteCategory = kOrbcommSats;
            } else if (title.equals(kGlobalstarSatsList)) {
                satelliteCategory = kGlobalstarSats;
            } else if (title.equals(kAmateurRadioSatsList)) {
                satelliteCategory = kAmateurRadioSats;
            } else if (title.equals(kExperimentalCommSatsList)) {
                satelliteCategory = kExperimentalCommSats;
            } else if (title.equals(kOtherCommSatsList)) {
                satelliteCategory = kOtherCommSats;
            } else if (title.equals(kGPSSatsList)) {
                satelliteCategory = kGPSSats;
            } else if (title.equals(kGlonassSatsList)) {
                satelliteCategory = kGlonassSats;
            } else if (title.equals(kGalileoSatsList)) {
                satelliteCategory = kGalileoSats;
            } else if (title.equals(kSBASSatsList)) {
                satelliteCategory = kSBASSats;
            } else if (title.equals(kNNSSSatsList)) {
                satelliteCategory = kNNSSSats;
            } else if (title.equals(kMussonSatsList)) {
                satelliteCategory = kMussonSats;
            } else if (title.equals(kScienceSatsList)) {
                satelliteCategory = kScienceSats;
            } else if (title.equals(kGeodeticSatsList)) {
                satelliteCategory = kGeodeticSats;
            } else if (title.equals(kEngineeringSatsList)) {
                satelliteCategory = kEngineeringSats;
            } else if (title.equals(kEducationSatsList)) {
                satelliteCategory = kEducationSats;
            } else if (title.equals(kMilitarySatsList)) {
                satelliteCategory = kMilitarySats;
            } else if (title.equals(kRadarSatsList)) {
                satelliteCategory = kRadarSats;
            } else if (title.equals(kCubeSatsList)) {
                satelliteCategory = kCubeSats;
            } else if (title.equals(kElysiumSatsList)) {
                satelliteCategory = 68;
            } else if (title.equals(kUserSatsList)) {
                satelliteCategory = kUserSats;
            }

            // Tonight's list passes angle limits of -6 and 6 degrees, converted to radians, plus
            // the solar system magnitude limit. The finder is given both shared buffers and
            // returns the count.
            if (title.equals(kTonightsSatsList)) {
                // best visible satellites for tonight
                objectList.count = SkyChart.findVisibleSatellites(satelliteCategory, startJD, endJD,
                        AstroLib.DEG_TO_RAD(-6),
                        AstroLib.DEG_TO_RAD(6),
                        SkyChart.getSolarSystemMagnitudeLimit(),
                        ObjectListMgr.objectIDs, visibleTimes, MAX_OBJECT_IDS);
                objectList.objectTimes = visibleTimes;
            } else if (title.equals(kIridiumFlaresList)) {
                // bright Iridium flares in next 7 days
                double startDateJD = SkyChart.getJulianDate();
                // The flare search spans seven days, instead of the one-day window used for
                // passes.
                double endDateJD = startDateJD + 7.0;
                objectList.count = SkyChart.findIridiumFlares(AstroLib.DEG_TO_RAD(-6), AstroLib.DEG_TO_RAD(6), 0,
                        startDateJD, endDateJD, objectIDs, visibleTimes, MAX_OBJECT_IDS);
                objectList.objectTimes = visibleTimes;
            }  else if (objectList.sortType == SkyDatabase.kSortByRiseTime) {
                // With visible-passes-only off, infinite magnitude and sun-elevation limits
                // replace the solar system magnitude limit and the -6 degree limit used for
                // tonight's list.
                double magLimit = Double.POSITIVE_INFINITY;
                double sunElevation = Double.NEGATIVE_INFINITY;
                if (settings.isShowVisiblePassesOnly()) {
                    magLimit = SkyChart.getSolarSystemMagnitudeLimit();
                    sunElevation = AstroLib.DEG_TO_RAD(-6);
                }
                objectList.count = SkyChart.findVisibleSatellites(satelliteCategory, startJD, endJD,
                        sunElevation,
                        AstroLib.DEG_TO_RAD(6),
                        magLimit,
                        ObjectListMgr.objectIDs, visibleTimes, MAX_OBJECT_IDS);
                objectList.objectTimes = visibleTimes;
            } else {
                // Category-search path: limit the type filter to satellites, run the file search,
                // then sort by sortType.
                SkyDatabase.setTypeFilter(SkyObject.TYPE_SATELLITE, SkyObject.TYPE_SATELLITE);
                {
                    // save the current categories and search only the selected one
                    SkyDatabase.getFindSatelliteCategories(cats);
                    SkyDatabase.setFindSatelliteCategory(satelliteCategory);
                    SkyDatabase.setFindDuplicates(true);
                    // Searches with first argument 1 and duplicates allowed, writing at most
                    // MAX_OBJECT_IDS entries into the shared buffer.
                    objectList.count = SkyDatabase.findSkyObjectsInFile(1, ObjectListMgr.objectIDs, MAX_OBJECT_IDS);
                    if (objectList.sortType != SkyDatabase.kSortByNone) {
                        SkyChart.sortSearchResults(ObjectListMgr.objectIDs, objectList.count, objectList.sortType);
                    }
                    // restore the old categories
                    SkyDatabase.setFindSatelliteCategories(cats);
                    SkyDatabase.clearAllFilters();

                }
                objectList.indexed = true;
            }

        } else {
            // the history list is returned directly, unsorted
            if (title.equals(kHistoryList)) {
                objectList.indexed = false;
                objectList.showCommonName = true;
                // The History list points at historyIDs itself, so later addSkyObjectIDToHistory
                // calls reorder the array that the returned list holds.
                objectList.skyObjectIDs = historyIDs;
                objectList.objectTimes = null;
                objectList.count = historySize;
                objectList.isHistory = true;
                objectList.sortType = SkyDatabase.kSortByNone;
                objectList.title = title;
                objectList.settingsSortTypeMethodName = null;
                // Called here as well because this branch returns before reaching the common tail.
                SkyDatabase.clearAllFilters();
                return objectList;
            } else if (title.equals(kTonightsBestList)) {
                // The final argument is true for lite or portal builds and false otherwise. The
                // finder writes into the shared buffer and returns how many entries it filled.
                listCount = SkyDatabase.getTonightsBest(SkyChart.getCSkyChartPtr(), ObjectListMgr.objectIDs, MAX_OBJECT_IDS,
                        CommonActivity.SKY_SAFARI_LITE || CommonActivity.SKY_PORTAL);
                objectList.sortType = settings.getTonightsBestSort();
                // settingsSortTypeMethodName holds the name of the Settings setter that pairs with
                // the getter read above. Each list has its own pair, and History sets it to null.
                objectList.settingsSortTypeMethodName = "setTonightsBestSort";
            } else if (title.equals(kPlanetList)) {
                SkyDatabase.setFindDuplicates(true);
                // The planet search runs first with the planet type filter. The filter is switched
                // to asteroids before the named lookups below.
                SkyDatabase.setTypeFilter(SkyObject.TYPE_PLANET, SkyObject.TYPE_PLANET);
                listCount = SkyDatabase.findSkyObjectsInFile(1, ObjectListMgr.objectIDs, MAX_OBJECT_IDS);
                // In these builds, four dwarf planets are appended after the planets, each only
                // when its name search returns exactly one match. The one-slot asteroidIDs array
                // is reused for every lookup.
                if (CommonActivity.SKY_SAFARI_PLUS || CommonActivity.SKY_SAFARI_PRO ||
                    CommonActivity.STAR_SEEK || CommonActivity.STELLA_ACCESS) {
                    SkyObjectID asteroidIDs[] = new SkyObjectID[1];
                    SkyDatabase.setTypeFilter(SkyObject.TYPE_ASTEROID, SkyObject.TYPE_ASTEROID);
                    if (SkyDatabase.findSkyObjectsWithProperName("Ceres", 1,
                        asteroidIDs, 1) == 1) {
                        // Stores the match at listCount and then advances it, so the appended
                        // entries keep the order Ceres, Eris, Haumea, Makemake.
                        ObjectListMgr.objectIDs[listCount++] = asteroidIDs[0];
                    }
                    if (SkyDatabase.findSkyObjectsWithProperName("Eris", 1,
                        asteroidIDs, 1) == 1) {
                        ObjectListMgr.objectIDs[listCount++] = asteroidIDs[0];
                    }
                    if (SkyDatabase.findSkyObjectsWithProperName("Haumea", 1,
                        asteroidIDs, 1) == 1) {
                        ObjectListMgr.objectIDs[listCount++] = asteroidIDs[0];
                    }
                    if (SkyDatabase.findSkyObjectsWithProperName("Makemake", 1,
                        asteroidIDs, 1) == 1) {
                        ObjectListMgr.objectIDs[listCount++] = asteroidIDs[0];
                    }
                }
                objectList.sortType = settings.getPlanetsSort();
                objectList.settingsSortTypeMethodName = "setPlanetsSort";
            } else if (title.equals(kMoonList)) {
                SkyDatabase.setFindDuplicates(true);
                SkyDatabase.setTypeFilter(SkyObject.TYPE_MOON, SkyObject.TYPE_MOON);
                listCount = SkyDatabase.findSkyObjectsInFile(1, ObjectListMgr.objectIDs, MAX_OBJECT_IDS);
                objectList.sortType = settings.getMoonsSort();
                objectList.settingsSortTypeMethodName = "setMoonsSort";
            } else if (title.equals(kAsteroidList)) {
                SkyDatabase.setFindDuplicates(true);
                SkyDatabase.setTypeFilter(SkyObject.TYPE_ASTEROID, SkyObject.TYPE_ASTEROID);
                // Asteroid results are capped at MAX_OBJECT_IDS/2, which is 1000 entries.
                listCount = SkyDatabase.findSkyObjectsInFile(1, ObjectListMgr.objectIDs, MAX_OBJECT_IDS/2);
                objectList.sortType = settings.getAsteroidsSort();
                objectList.settingsSortTypeMethodName = "setAsteroidsSort";
            } else if (title.equals(kCometList)) {
                SkyDatabase.setFindDuplicates(true);
                SkyDatabase.setTypeFilter(SkyObject.TYPE_COMET, SkyObject.TYPE_COMET);
                listCount = SkyDatabase.findSkyObjectsInFile(1, ObjectListMgr.objectIDs, MAX_OBJECT_IDS);
                objectList.sortType = settings.getCometsSort();
                objectList.settingsSortTypeMethodName = "setCometsSort";
            } else if (title.equals(kSatelliteList)) {
                SkyDatabase.setFindDuplicates(true);
                SkyDatabase.setTypeFilter(SkyObject.TYPE_SATELLITE, SkyObject.TYPE_SATELLITE);
                listCount = SkyDatabase.findSkyObjectsInFile(1, ObjectListMgr.objectIDs, MAX_OBJECT_IDS);
                objectList.sortType = settings.getSatellitesSort();
                objectList.settingsSortTypeMethodName = "setSatellitesSort";
                objectList.showCommonName = true;
                objectList.indexed = true;
            } else if (title.equals(kBrightStarList)) {
                SkyDatabase.setFindDuplicates(true);
                if (CommonActivity.SKY_SAFARI_LITE) {
                    // The magnitude upper bound is 1.7 for lite and 2.6 otherwise. The lower bound
                    // is the negated huge value, so no bright limit applies.
                    SkyDatabase.setMagnitudeFilter(-(float)AstroLib.HUGE_VAL(), 1.7f);
                } else {
                    SkyDatabase.setMagnitudeFilter(-(float)AstroLib.HUGE_VAL(), 2.6f);
                }
                listCount = SkyDatabase.findSkyObjectsInFile(2, ObjectListMgr.objectIDs, MAX_OBJECT_IDS);
                objectList.sortType = settings.getBrightestStarsSort();
                objectList.settingsSortTypeMethodName = "setBrightestStarsSort";
                objectList.showCommonName = true;
            } else if (title.equals(kNearbyStarList)) {
                SkyDatabase.setFindDuplicates(true);
                SkyDatabase.setFindProperName(null);
                SkyDatabase.setFindCatalogNumber(0L);
                if (CommonActivity.SKY_SAFARI_LITE) {
                    // Lite gets the narrower distance range, 0 to 3.65; other builds get 0 to
                    // 6.67, in whatever units setDistanceFilter takes.
                    SkyDatabase.setDistanceFilter(0, 3.65f);
                } else {
                    SkyDatabase.setDistanceFilter(0, 6.67f);
                }
                listCount = SkyDatabase.findSkyObjectsInFile(2, ObjectListMgr.objectIDs, MAX_OBJECT_IDS);
                objectList.sortType = settings.getNearestStarsSort();
                objectList.settingsSortTypeMethodName = "setNearestStarsSort";
                objectList.showCommonName = true;
            } else if (title.equals(kDoubleStarList)) {
                // Double stars come from a fixed table read by index 0 to 146, not from a search.
                // This is the only branch here that turns duplicates off.
                SkyDatabase.setFindDuplicates(false);
                SkyObjectID skyObjectID = new SkyObjectID();
                listCount = 0;
                for (int j = 0; j < 147; j++) {
                    if (SkyData.getDoubleStar(j, skyObjectID)) {
                        ObjectListMgr.objectIDs[listCount++] = skyObjectID;
                        // A fresh SkyObjectID is made only after a hit, so each stored slot holds
                        // its own object, while a miss lets the next index reuse the same unused
                        // one.
                        skyObjectID = new SkyObjectID();
                    }
                }
                objectList.sortType = settings.getDoubleStarsSort();
                objectList.settingsSortTypeMethodName = "setDoubleStarsSort";
                objectList.showCommonName = true;
            } else if (title.equals(kVariableStarList)) {
                // Variable stars use the same table walk, over indices 0 to 114, with duplicates
                // on.
                SkyDatabase.setFindDuplicates(true);
                SkyObjectID skyObjectID = new SkyObjectID();
                listCount = 0;
                for (int j = 0; j < 115; j++) {
                    if (SkyData.getVariableStar(j, skyObjectID)) {
                        ObjectListMgr.objectIDs[listCount++] = skyObjectID;
                        skyObjectID = new SkyObjectID();
                    }
                }
                objectList.sortType = settings.getVariableStarsSort();
                objectList.settingsSortTypeMethodName = "setVariableStarsSort";
                objectList.showCommonName = true;
            } else if (title.equals(kNamedStarList)) {
                SkyDatabase.setFindDuplicates(true);
                // Named stars cover the type range TYPE_SINGLE_STAR to TYPE_BIN_VAR_STAR, with a
                // magnitude upper bound of 6.0, searched by proper name with first argument 2.
                SkyDatabase.setTypeFilter(SkyObject.TYPE_SINGLE_STAR, SkyObject.TYPE_BIN_VAR_STAR);
                SkyDatabase.setMagnitudeFilter(-(float)AstroLib.HUGE_VAL(), 6.0f);
                listCount = SkyDatabase.findSkyObjectsWithProperName("", 2, ObjectListMgr.objectIDs, MAX_OBJECT_IDS);
                objectList.sortType = settings.getNamedStarsSort();
                objectList.settingsSortTypeMethodName = "setNamedStarsSort";
                objectList.indexed = true;
                objectList.showCommonName = true;
            } else if (title.equals(kNamedDeepSkyList)) {
                SkyDatabase.setFindDuplicates(true);
                // Named deep-sky objects cover the type range TYPE_OPEN_CLUSTER to
                // TYPE_GAMMA_SOURCE, with a magnitude upper bound of 15.0, searched with first
                // argument 4.
                SkyDatabase.setTypeFilter(SkyObject.TYPE_OPEN_CLUSTER, SkyObject.TYPE_GAMMA_SOURCE);
                SkyDatabase.setMagnitudeFilter(-(float)AstroLib.HUGE_VAL(), 15.0f);
                listCount = SkyDatabase.findSkyObjectsWithProperName("", 4, ObjectListMgr.objectIDs, MAX_OBJECT_IDS);
                objectList.sortType = settings.getDeepSkySort();
                objectList.settingsSortTypeMethodName = "setDeepSkySort";
                objectList.indexed = true;
                objectList.showCommonName = true;
            } else if (title.equals(kMessierList)) {
                SkyDatabase.setFindDuplicates(true);
                // A catalog-number search that starts from the number SkyData gives for index 0.
                // No type or magnitude filter is set for it, and the Caldwell branch follows the
                // same pattern.
                listCount = SkyDatabase.findSkyObjectsWithCatalogNumber(SkyData.MESSIER_NUM(0), 4, ObjectListMgr.objectIDs, MAX_OBJECT_IDS);
                objectList.sortType = settings.getMessierSort();
                objectList.settingsSortTypeMethodName = "setMessierSort";
            } else if (title.equals(kCaldwellList)) {
                SkyDatabase.setFindDuplicates(true);
                listCount = SkyDatabase.findSkyObjectsWithCatalogNumber(SkyData.CALDWELL_NUM(0), 4, ObjectListMgr.objectIDs, MAX_OBJECT_IDS);
                objectList.sortType = settings.getCaldwellSort();
                objectList.settingsSortTypeMethodName = "setCaldwellSort";
            } else if (title.equals(kConstellationList)) {
                SkyDatabase.setFindDuplicates(true);
                // Constellations, asterisms and meteor showers all search with first argument 5
                // and differ only in their type filter.
                SkyDatabase.setTypeFilter(SkyObject.TYPE_CONSTELLATION, SkyObject.TYPE_CONSTELLATION);
                listCount = SkyDatabase.findSkyObjectsInFile(5, ObjectListMgr.objectIDs, MAX_OBJECT_IDS);
                objectList.sortType = settings.getConstellationsSort();
                objectList.settingsSortTypeMethodName = "setConstellationsSort";
                objectList.indexed = true;
                objectList.showCommonName = true;
            } else if (title.equals(kAsterismList)) {
                SkyDatabase.setFindDuplicates(true);
                SkyDatabase.setTypeFilter(SkyObject.TYPE_ASTERISM, SkyObject.TYPE_ASTERISM);
                listCount = SkyDatabase.findSkyObjectsInFile(5, ObjectListMgr.objectIDs, MAX_OBJECT_IDS);
                objectList.sortType = settings.getAsterismsSort();
                objectList.settingsSortTypeMethodName = "setAsterismsSort";
                objectList.showCommonName = true;
            } else if (title.equals(kMeteorShowerList)) {
                SkyDatabase.setFindDuplicates(true);
                SkyDatabase.setTypeFilter(SkyObject.TYPE_METEOR_SHOWER, SkyObject.TYPE_METEOR_SHOWER);
                listCount = SkyDatabase.findSkyObjectsInFile(5, ObjectListMgr.objectIDs, MAX_OBJECT_IDS); // same file as constellations
                objectList.sortType = settings.getMeteorShowersSort();
                objectList.settingsSortTypeMethodName = "setMeteorShowersSort";
                objectList.showCommonName = true;
            }
            // Sorts the shared buffer in place unless the sort is none, or the planet list is in
            // catalog-number order; that case keeps the search order, with the dwarf planets last.
            // Example: an unmatched title sorts zero entries and returns count 0.
            if (objectList.sortType != SkyDatabase.kSortByNone && !(title.equals(kPlanetList) && objectList.sortType == SkyDatabase.kSortByCatalogNumber)) {
                SkyChart.sortSearchResults(ObjectListMgr.objectIDs, listCount, objectList.sortType);
            }
            objectList.count = listCount;
        }

        // Every non-history list hands out the shared buffer. Entries past count are leftovers
        // from earlier calls and must be ignored.
        objectList.skyObjectIDs = ObjectListMgr.objectIDs;
        objectList.title = title;
        // Clears the filters after every search, so the next getList starts unfiltered even when
        // this branch set type, magnitude or distance filters.
        SkyDatabase.clearAllFilters();
        return objectList;
    }

    /**
     * Rebuilds history from a parsed CSettings root. historySize is reset first, so a root lacking
     * the version key yields an empty history rather than the previous one.
     */
    private static void loadHistoryFromCSettings(long rootSettings) {
        historySize = 0;
        String version = CSettings.getValue(rootSettings, "HistoryVersion", 0);
        if (version != null) {
            int count = CSettings.countObjects(rootSettings, "SkyObject");
            // Reads at most 50 entries; any further SkyObject entries in the file are ignored.
            if (count > MAX_HISTORY_IDS) count = MAX_HISTORY_IDS;
            for (int i = 0; i < count; i++) {
                SkyObjectID skyObjectID = new SkyObjectID();
                long settings = CSettings.getObject(rootSettings, "SkyObject", i);
                // Entries with no object handle, or that fail to parse, are skipped without
                // leaving a gap, so historySize can end below count.
                if (settings != 0 && skyObjectID.readFromCSettings(settings)) {
                    historyIDs[historySize] = skyObjectID;
                    historySize++;
                }
            }
        }
    }



    /**
     * Reads History.txt from the app's external storage folder. When reading returns 0, the
     * in-memory history is left as it was, because loadHistoryFromCSettings runs only on success.
     */
    public static void loadHistory() {
        File dir = new File(Environment.getExternalStorageDirectory(), SkySafariActivity.appExternalStorageName());
        File file = new File(dir, HISTORY_NAME);
        long rootSettings = CSettings.readCSettingsFromPath(file.getAbsolutePath());
        if (rootSettings != 0) {
            loadHistoryFromCSettings(rootSettings);
            // Freed only after every entry has been read from the tree.
            CSettings.destroyCSettings(rootSettings);
        }
    }

    /**
     * Builds a CSettings tree keyed with version 3.0, holding one SkyObject child per history
     * entry in order. It returns 0 if the root cannot be created; otherwise the caller owns the
     * handle and must destroy it.
     */
    private static long saveHistoryToCSettings() {
        long history = CSettings.createCSettings(HISTORY_VERSION_KEY, "3.0");
        if (history == 0) {
            return 0;
        }
        for (int i = 0; i < historySize; i++) {
            // Null slots within historySize are logged and skipped, as are entries whose
            // saveToCSettings returns 0, so the saved count can be smaller than historySize.
            if (historyIDs[i] != null) {
                long value = historyIDs[i].saveToCSettings();
                if (value != 0) {
                    CSettings.addObject(history, "SkyObject", value);
                }
            } else {
                Log.e("Save History", "null history element at index " + i);
            }
        }
        return history;
    }

    /**
     * Writes the history to the same path loadHistory reads, then frees the tree. If building the
     * tree fails, nothing is written and the existing file stays as it was.
     */
    public static void saveHistory() {
        long history = saveHistoryToCSettings();
        if (history != 0) {
            File dir = new File(Environment.getExternalStorageDirectory(), SkySafariActivity.appExternalStorageName());
            File file = new File(dir, HISTORY_NAME);
            CSettings.writeCSettingsToPath(history, file.getAbsolutePath(), 1);
            CSettings.destroyCSettings(history);
        }
    }
}
