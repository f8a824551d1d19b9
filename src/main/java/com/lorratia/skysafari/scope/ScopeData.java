/*
 * Holds the static choice tables for telescope setup (scope model, readout rate and mount type)
 * and looks names up by code. Each entry pairs an integer code with a display name. getScopeTypes
 * picks one of three model tables from two CommonActivity flags. getNumScopeTypes and getScopeName
 * both go through it, so they always agree with the table chosen at that moment. The getters
 * return the arrays themselves, so a caller that writes into one changes what every later caller
 * sees. Lookups search by code, never by index, because the same code sits at different positions
 * in different tables.
 */
package com.lorratia.skysafari.scope;

import com.lorratia.skysafari.CommonActivity;

public class ScopeData {
	/**
	 * Table returned when CommonActivity.STAR_SEEK is set. It moves a group of seven entries to
	 * just after the demo entry, ahead of the groups the other tables list first. With 47 entries
	 * it is the shortest table: it lacks one code found in both other tables and one found only in
	 * scopeTypes.
	 */
	static ScopeType orionScopeTypes [] = {
		  new ScopeType(ScopeType.NO_TELESCOPE, "Demo Interface"),

		  new ScopeType(ScopeType.ORION_SIRIUS, "Orion Sirius, Sirius Pro"),
		  new ScopeType( ScopeType.ORION_ATLAS, "Orion Atlas, Atlas Pro"),
		  new ScopeType( ScopeType.ORION_SKYVIEW, "Orion SkyView Pro GoTo"),
		  new ScopeType( ScopeType.ORION_SKYQUEST, "Orion SkyQuest XTg, XXg"),
		  new ScopeType( ScopeType.ORION_STARSEEKER, "Orion StarSeeker"),
		  new ScopeType( ScopeType.ORION_HDX, "Orion HDX"),

		  // IntelliScopes.
		  new ScopeType( ScopeType.ORION_INTELLISCOPE, "Orion IntelliScope"),

		  // LX200s.
		  new ScopeType( ScopeType.ELDARIX_LX200_CLASSIC, "Eldarix LX-200 Classic"),
		  new ScopeType( ScopeType.ELDARIX_LX200_GPS, "Eldarix LX-200 GPS"),
		  new ScopeType( ScopeType.ELDARIX_LX400_ACF, "Eldarix LX-400 ACF"),
		  new ScopeType( ScopeType.ELDARIX_LX600, "Eldarix LX-600/850"),

		  // New Autostar and variants.
		  new ScopeType( ScopeType.ELDARIX_LS_LT, "Eldarix ETX-LS/LT"),
		  new ScopeType( ScopeType.ELDARIX_ETX_AUTOSTAR, "Eldarix ETX 90-125"),
		  new ScopeType( ScopeType.ELDARIX_LXD650750, "Eldarix LXD 650-750"),
		  new ScopeType( ScopeType.ELDARIX_LXD5575, "Eldarix LXD 55-75"),
		  new ScopeType( ScopeType.ELDARIX_LX90, "Eldarix LX 80/90"),

		  // Magellan I/II.
		  new ScopeType( ScopeType.ELDARIX_MAGELLAN1, "Eldarix Magellan I"),
		  new ScopeType( ScopeType.ELDARIX_MAGELLAN2, "Eldarix Magellan II"),

		  // Nexstars, GTs, CGE/AVX.
		  new ScopeType( ScopeType.CELESTRON_NEXSTAR_58i, "Celestron NexStar 5i/8i"),
		  new ScopeType( ScopeType.CELESTRON_NEXSTAR_GPS, "Celestron NexStar GPS/SLT/SE"),
		  new ScopeType( ScopeType.CELESTRON_GT, "Celestron NexStar/Advanced GT"),
		  new ScopeType( ScopeType.CELESTRON_CGE, "Celestron AVX/CGE/CGEM"),
		  new ScopeType( ScopeType.CELESTRON_CPC, "Celestron CPC series"),
		  new ScopeType( ScopeType.SKYWATCHER_SYNSCAN, "SkyWatcher SynScan"),

		  new ScopeType( ScopeType.IOPTRON_SMARTSTAR, "iOptron SmartStar & 8401/2"),
		  new ScopeType( ScopeType.IOPTRON_MINITOWER, "iOptron MiniTower & 8401/2"),
		  new ScopeType( ScopeType.IOPTRON_iEQ45, "iOptron iEQ45 & 8406"),
		  new ScopeType( ScopeType.IOPTRON_SMARTEQ, "iOptron SmartEQ/iEQ/ZEQ & 8407/8"),
		  new ScopeType( ScopeType.IOPTRON_CEM60, "iOptron CEM/iEQ Pro/AZ Mount Pro"),

		  new ScopeType( ScopeType.ASTROPHYSICS_GTO, "Astro-Physics GTO"),
		  new ScopeType( ScopeType.LOSMANDY_GEMINI, "Losmandy Gemini"),

		  new ScopeType( ScopeType.VIXEN_SKYSENSOR_2000, "Vixen SkySensor 2000"),
		  new ScopeType( ScopeType.VIXEN_STARBOOK, "Vixen StarBook"),
		  new ScopeType( ScopeType.VIXEN_SPHINX, "Vixen Sphinx"),
		  new ScopeType( ScopeType.TANGENT_BBOX, "Basic Encoder System"),

		  // Other LX200 Emulators
		  new ScopeType( ScopeType.CELESTRON_ASTROMASTER, "Celestron AstroMaster"),
		  new ScopeType( ScopeType.JMI_NGCMAX, "JMI NGC Max"),
		  new ScopeType( ScopeType.LUMICON_SKYVECTOR, "Lumicon Sky Vector"),
		  new ScopeType( ScopeType.TAKAHASHI_SUPER_NAVIGATOR, "Takahashi Super Navigator"),
		  new ScopeType( ScopeType.SKY_COMMANDER, "Sky Commander"),
		  new ScopeType( ScopeType.LOSMANDY_DSC, "Losmandy DSC"),
		  new ScopeType( ScopeType.STELLARCAT_SERVOCAT, "StellarCAT ServoCAT"),

		  new ScopeType( ScopeType.SKYTRACKER, "Starmaster Sky Tracker"),

		  new ScopeType( ScopeType.SITECH_CONTROLLER, "SiTech Controller"),

		  // Non-lx200.
		  new ScopeType( ScopeType.TAKAHASHI_TEMMA2, "Takahashi Temma 2"),
		  new ScopeType( ScopeType.BISQUE_PARAMOUNT_THESKYX, "Bisque Paramount + TheSkyX"),
		};

		/**
		 * Table returned when STELLA_ACCESS is set and STAR_SEEK is not. Its 48 entries match
		 * scopeTypes in the same order, minus the one entry only scopeTypes carries.
		 */
		static ScopeType stellaScopeTypes[] = {
		  new ScopeType( ScopeType.NO_TELESCOPE, "Demo Interface"),

		  // LX200s.
		  new ScopeType( ScopeType.ELDARIX_LX200_CLASSIC, "Eldarix LX-200 Classic"),
		  new ScopeType( ScopeType.ELDARIX_LX200_GPS, "Eldarix LX-200 GPS"),
		  new ScopeType( ScopeType.ELDARIX_LX400_ACF, "Eldarix LX-400 ACF"),
		  new ScopeType( ScopeType.ELDARIX_LX600, "Eldarix LX-600/850"),

		  // New Autostar and variants.
		  new ScopeType( ScopeType.ELDARIX_LS_LT, "Eldarix ETX-LS/LT"),
		  new ScopeType( ScopeType.ELDARIX_ETX_AUTOSTAR, "Eldarix ETX 90-125"),
		  new ScopeType( ScopeType.ELDARIX_LXD650750, "Eldarix LXD 650-750"),
		  new ScopeType( ScopeType.ELDARIX_LXD5575, "Eldarix LXD 55-75"),
		  new ScopeType( ScopeType.ELDARIX_LX90, "Eldarix LX 80/90"),

		  // Magellan I/II.
		  new ScopeType( ScopeType.ELDARIX_MAGELLAN1, "Eldarix Magellan I"),
		  new ScopeType( ScopeType.ELDARIX_MAGELLAN2, "Eldarix Magellan II"),

		  // Nexstars, GTs, CGE/AVX.
		  new ScopeType( ScopeType.CELESTRON_NEXSTAR_58i, "Celestron NexStar 5i/8i"),
		  new ScopeType( ScopeType.CELESTRON_NEXSTAR_GPS, "Celestron NexStar GPS/SLT/SE"),
		  new ScopeType( ScopeType.CELESTRON_GT, "Celestron NexStar/Advanced GT"),
		  new ScopeType( ScopeType.CELESTRON_CGE, "Celestron AVX/CGE/CGEM"),
		  new ScopeType( ScopeType.CELESTRON_CPC, "Celestron CPC series"),

		  new ScopeType( ScopeType.SKYWATCHER_SYNSCAN, "SkyWatcher SynScan"),

		  // Orion Starseeks and HDX.
		  new ScopeType( ScopeType.ORION_SIRIUS, "Orion Sirius, Sirius Pro"),
		  new ScopeType( ScopeType.ORION_ATLAS, "Orion Atlas, Atlas Pro"),
		  new ScopeType( ScopeType.ORION_SKYVIEW, "Orion SkyView Pro GoTo"),
		  new ScopeType( ScopeType.ORION_SKYQUEST, "Orion SkyQuest XTg, XXg"),
		  new ScopeType( ScopeType.ORION_STARSEEKER, "Orion StarSeeker"),
		  new ScopeType( ScopeType.ORION_HDX, "Orion HDX"),

		  // IntelliScopes.
		  new ScopeType( ScopeType.ORION_INTELLISCOPE, "Orion IntelliScope"),

		  new ScopeType( ScopeType.ORION_SKYWIZARD, "Orion Sky Wizard"),

		  new ScopeType( ScopeType.IOPTRON_SMARTSTAR, "iOptron SmartStar & 8401/2"),
		  new ScopeType( ScopeType.IOPTRON_MINITOWER, "iOptron MiniTower & 8401/2"),
		  new ScopeType( ScopeType.IOPTRON_iEQ45, "iOptron iEQ45 & 8406"),
		  new ScopeType( ScopeType.IOPTRON_SMARTEQ, "iOptron SmartEQ/iEQ/ZEQ & 8407/8"),
		  new ScopeType( ScopeType.IOPTRON_CEM60, "iOptron CEM/iEQ Pro/AZ Mount Pro"),

		  new ScopeType( ScopeType.ASTROPHYSICS_GTO, "Astro-Physics GTO"),
		  new ScopeType( ScopeType.LOSMANDY_GEMINI, "Losmandy Gemini"),

		  new ScopeType( ScopeType.VIXEN_SKYSENSOR_2000, "Vixen SkySensor 2000"),
		  new ScopeType( ScopeType.VIXEN_STARBOOK, "Vixen StarBook"),
		  new ScopeType( ScopeType.VIXEN_SPHINX, "Vixen Sphinx"),

		  new ScopeType( ScopeType.TANGENT_BBOX, "Basic Encoder System"),

		  // Other LX200 Emulators
		  new ScopeType( ScopeType.CELESTRON_ASTROMASTER, "Celestron AstroMaster"),
		  new ScopeType( ScopeType.JMI_NGCMAX, "JMI NGC Max"),
		  new ScopeType( ScopeType.LUMICON_SKYVECTOR, "Lumicon Sky Vector"),
		  new ScopeType( ScopeType.TAKAHASHI_SUPER_NAVIGATOR, "Takahashi Super Navigator"),
		  new ScopeType( ScopeType.SKY_COMMANDER, "Sky Commander"),
		  new ScopeType( ScopeType.LOSMANDY_DSC, "Losmandy DSC"),

		  new ScopeType( ScopeType.STELLARCAT_SERVOCAT, "StellarCAT ServoCAT"),

		  new ScopeType( ScopeType.SKYTRACKER, "Starmaster Sky Tracker"),

		  new ScopeType( ScopeType.SITECH_CONTROLLER, "SiTech Controller"),

		  // Non-lx200.
		  new ScopeType( ScopeType.TAKAHASHI_TEMMA2, "Takahashi Temma 2"),

		  new ScopeType( ScopeType.BISQUE_PARAMOUNT_THESKYX, "Bisque Paramount + TheSkyX"),
		};

		/**
		 * Default table, used when neither flag is set. At 49 entries it is the longest and holds
		 * every code found in the other two tables. Index 0 is NO_TELESCOPE in all three tables.
		 */
		static ScopeType scopeTypes[] = {
		  new ScopeType( ScopeType.NO_TELESCOPE, "Demo Interface"),

		  // LX200s.
		  new ScopeType( ScopeType.ELDARIX_LX200_CLASSIC, "Eldarix LX-200 Classic"),
		  new ScopeType( ScopeType.ELDARIX_LX200_GPS, "Eldarix LX-200 GPS"),
		  new ScopeType( ScopeType.ELDARIX_LX400_ACF, "Eldarix LX-400 ACF"),
		  new ScopeType( ScopeType.ELDARIX_LX600, "Eldarix LX-600/850"),

		  // New Autostar and variants.
		  new ScopeType( ScopeType.ELDARIX_LS_LT, "Eldarix ETX-LS/LT"),
		  new ScopeType( ScopeType.ELDARIX_ETX_AUTOSTAR, "Eldarix ETX 90-125"),
		  new ScopeType( ScopeType.ELDARIX_LXD650750, "Eldarix LXD 650-750"),
		  new ScopeType( ScopeType.ELDARIX_LXD5575, "Eldarix LXD 55-75"),
		  new ScopeType( ScopeType.ELDARIX_LX90, "Eldarix LX 80/90"),

		  // Magellan I/II.
		  new ScopeType( ScopeType.ELDARIX_MAGELLAN1, "Eldarix Magellan I"),
		  new ScopeType( ScopeType.ELDARIX_MAGELLAN2, "Eldarix Magellan II"),

		  // Nexstars, GTs, CGE/AVX.
		  new ScopeType( ScopeType.CELESTRON_NEXSTAR_58i, "Celestron NexStar 5i/8i"),
		  new ScopeType( ScopeType.CELESTRON_NEXSTAR_GPS, "Celestron NexStar GPS/SLT/SE"),
		  new ScopeType( ScopeType.CELESTRON_GT, "Celestron NexStar/Advanced GT"),
		  new ScopeType( ScopeType.CELESTRON_CGE, "Celestron AVX/CGE/CGEM"),
		  new ScopeType( ScopeType.CELESTRON_CPC, "Celestron CPC series"),

		  new ScopeType( ScopeType.CELESTRON_AUX, "Celestron WiFi"),
		  new ScopeType( ScopeType.SKYWATCHER_SYNSCAN, "SkyWatcher SynScan"),

		  // Orion Starseeks and HDX.
		  new ScopeType( ScopeType.ORION_SIRIUS, "Orion Sirius, Sirius Pro"),
		  new ScopeType( ScopeType.ORION_ATLAS, "Orion Atlas, Atlas Pro"),
		  new ScopeType( ScopeType.ORION_SKYVIEW, "Orion SkyView Pro GoTo"),
		  new ScopeType( ScopeType.ORION_SKYQUEST, "Orion SkyQuest XTg, XXg"),
		  new ScopeType( ScopeType.ORION_STARSEEKER, "Orion StarSeeker"),
		  new ScopeType( ScopeType.ORION_HDX, "Orion HDX"),

		  // IntelliScopes.
		  new ScopeType( ScopeType.ORION_INTELLISCOPE, "Orion IntelliScope"),
		  new ScopeType( ScopeType.ORION_SKYWIZARD, "Orion Sky Wizard"),

		  new ScopeType( ScopeType.IOPTRON_SMARTSTAR, "iOptron SmartStar & 8401/2"),
		  new ScopeType( ScopeType.IOPTRON_MINITOWER, "iOptron MiniTower & 8401/2"),
		  new ScopeType( ScopeType.IOPTRON_iEQ45, "iOptron iEQ45 & 8406"),
		  new ScopeType( ScopeType.IOPTRON_SMARTEQ, "iOptron SmartEQ/iEQ/ZEQ & 8407/8"),
		  new ScopeType( ScopeType.IOPTRON_CEM60, "iOptron CEM/iEQ Pro/AZ Mount Pro"),

		  new ScopeType( ScopeType.ASTROPHYSICS_GTO, "Astro-Physics GTO"),
		  new ScopeType( ScopeType.LOSMANDY_GEMINI, "Losmandy Gemini"),

		  new ScopeType( ScopeType.VIXEN_SKYSENSOR_2000, "Vixen SkySensor 2000"),
		  new ScopeType( ScopeType.VIXEN_STARBOOK, "Vixen StarBook"),
		  new ScopeType( ScopeType.VIXEN_SPHINX, "Vixen Sphinx"),

		  new ScopeType( ScopeType.TANGENT_BBOX, "Basic Encoder System"),

		  // Other LX200 Emulators
		  new ScopeType( ScopeType.CELESTRON_ASTROMASTER, "Celestron AstroMaster"),
		  new ScopeType( ScopeType.JMI_NGCMAX, "JMI NGC Max"),
		  new ScopeType( ScopeType.LUMICON_SKYVECTOR, "Lumicon Sky Vector"),
		  new ScopeType( ScopeType.TAKAHASHI_SUPER_NAVIGATOR, "Takahashi Super Navigator"),
		  new ScopeType( ScopeType.SKY_COMMANDER, "Sky Commander"),
		  new ScopeType( ScopeType.LOSMANDY_DSC, "Losmandy DSC"),

		  new ScopeType( ScopeType.STELLARCAT_SERVOCAT, "StellarCAT ServoCAT"),

		  new ScopeType( ScopeType.SKYTRACKER, "Starmaster Sky Tracker"),

		  new ScopeType( ScopeType.SITECH_CONTROLLER, "SiTech Controller"),

		  // Non-lx200.
		  new ScopeType( ScopeType.TAKAHASHI_TEMMA2, "Takahashi Temma 2"),

		  new ScopeType( ScopeType.BISQUE_PARAMOUNT_THESKYX, "Bisque Paramount + TheSkyX"),
		};

		        /**
		         * Seven choices: 1 to 6 and then 10 updates per second. Each rate appears once, so
		         * getReadoutRateName finds at most one match.
		         */
		        static ReadoutRate readoutRates[] = {
		              new ReadoutRate( 1, "1 per second"),
		              new ReadoutRate( 2, "2 per second"),
		              new ReadoutRate( 3, "3 per second"),
		              new ReadoutRate( 4, "4 per second"),
		              new ReadoutRate( 5, "5 per second"),
		              new ReadoutRate( 6, "6 per second"),
		              new ReadoutRate( 10, "10 per second")
		        };

		        /**
		         * Listed in code order, so mountTypes[i].type equals i for each of the six
		         * entries.
		         */
		        static MountType mountTypes[] = {
		          new MountType( MountType.EQUATORIAL_PUSH_MOUNT,    "Equatorial Push-To"),
		          new MountType( MountType.EQUATORIAL_FORK_MOUNT,    "Equatorial GoTo (Fork)"),
		          new MountType( MountType.GERMAN_EQUATORIAL_MOUNT,  "Equatorial GoTo (German)"),
		          new MountType( MountType.EQUATORIAL_PLATFORM_MOUNT,"Alt-Az. Push-To on Equ. Platform"),
		          new MountType( MountType.ALTAZ_FORK_MOUNT,         "Alt-Az. Push-To"),
		          new MountType( MountType.ALTAZ_GOTO_MOUNT,         "Alt-Az. GoTo")
		        };
		        
		        /**
		         * Returns the table itself, in code order, for building a choice list.
		         */
		        public static MountType[] getMountTypes() {
		        	return mountTypes;
		        }
		        
		        /**
		         * Always 6, the length of the fixed table.
		         */
		        public static int getNumMountTypes() {
		        	return mountTypes.length;
		        }
		        
		        /**
		         * Searches linearly by code. Example: getMountName(2) checks indices 0, 1 and 2
		         * and returns "Equatorial GoTo (German)"; a code outside 0 to 5 falls through to
		         * the empty string.
		         */
		        public static String getMountName(int mountType) {
		        	int numTypes = mountTypes.length;
		            for (int i = 0; i < numTypes; i++)
		            	if (mountTypes[i].type == mountType)
		            		return mountTypes[i].name;
		            // An unknown code yields an empty string, not null, unlike getScopeName.
		            return "";
		        }
		        
		        /**
		         * Returns the shared seven-entry rate table in ascending rate order.
		         */
		        public static ReadoutRate[] getReadoutRates() {
		        	return readoutRates;
		        }
		        
		        /**
		         * Looks a rate up by its updates-per-second value, not by index. Example: 10
		         * matches the last entry, at index 6, and returns "10 per second".
		         */
		        public static String getReadoutRateName(int readoutRate) {
		        	int numRates = readoutRates.length;
		            for (int i = 0; i < numRates; i++)
		            	if (readoutRates[i].rate == readoutRate)
		            		return readoutRates[i].name;
		            // Returned for any rate not in the table, such as 0 or 7.
		            return "";		        	
		        }
		        
		        /**
		         * 7, the number of rate choices.
		         */
		        public static int getNumReadoutRates() {
		        	return readoutRates.length;
		        }
		        
		        /**
		         * STAR_SEEK is checked first, so it wins when both flags are set; STELLA_ACCESS
		         * matters only when STAR_SEEK is false. The flags are read on every call, so each
		         * caller gets whichever table they select at that moment.
		         */
		        public static ScopeType[] getScopeTypes() {
		        	return CommonActivity.STAR_SEEK ? orionScopeTypes 
		        			: (CommonActivity.STELLA_ACCESS ? stellaScopeTypes : scopeTypes);
		        }
		        
		        /**
		         * Gives 47, 48 or 49 depending on the flags, because it asks getScopeTypes for the
		         * current table rather than keeping a stored length.
		         */
		        public static int getNumScopeTypes() {
		        	return getScopeTypes().length;
		        }
		        
		        /**
		         * Finds the display name for a scope code in the current table only. A code
		         * present only in scopeTypes therefore gives null while STAR_SEEK or STELLA_ACCESS
		         * is set. Example: NO_TELESCOPE matches index 0 in any table and returns "Demo
		         * Interface".
		         */
		        public static String getScopeName(int type) {
		        	// Fetched once, so the loop bound and the entries read come from the same
		        	// table.
		        	ScopeType types[] = getScopeTypes();
		            for (int i = 0; i < types.length; i++)
		            	if (types[i].type == type)
		            		return types[i].name;
		            // Null, not an empty string, signals a code absent from the current table, so
		            // callers must check for it.
		            return null;
		        }
		        
}
