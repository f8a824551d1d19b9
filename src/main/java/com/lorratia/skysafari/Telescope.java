/*
 * Collects the integer codes and native entry points the Java side uses to drive telescope mounts.
 * The constants fall into separate groups, namely negative error codes with zero for success,
 * bit-valued slew directions, and several state and mode enumerations, and values overlap between
 * groups, so a number only has meaning against the group it is compared with. Every method is
 * static and native, with no instance fields, so calls go straight into native code and whatever
 * state a connection has is kept there. Results needing more than one value come back through
 * holder objects the caller passes in.
 */
package com.lorratia.skysafari;

import com.lorratia.skysafari.scope.CEVOScopeStatus;
import com.lorratia.skysafari.scope.TelescopeConfig;
import com.lorratia.skysafari.scope.UserSettings;

public class Telescope
{
    /**
     * Error codes are all negative and distinct, covering -1 to -25 with TEL_NO_ERROR at 0; they
     * are not declared in numeric order, as -18 to -25 come first and -17 down to -1 follow.
     */
    final static public int TEL_UNIMPLEMENTED_ERROR		= -18;
    final static public int TEL_BELOW_HORIZON_ERROR		= -19;
    final static public int TEL_UNREACHABLE_ERROR		= -20;
    final static public int ELDARIX_RA_ERROR				= -21;
    final static public int ELDARIX_DEC_ERROR				= -22;
    final static public int CELESTRON_TRACKRATE_ERROR	= -23;
    final static public int TEL_ALIGN_TOO_CLOSE_ERROR	= -24;
    final static public int TEL_ALIGN_TOO_FAR_ERROR		= -25;
    final static public int TEL_BUSY_ERROR				= -17;
    final static public int TEL_CLOSE_ERROR				= -16;
    final static public int TEL_SERIAL_CONTROL_ERROR	= -15;
    final static public int TEL_DATA_ERROR				= -14;
    final static public int TEL_TIMEOUT_ERROR			= -13;
    final static public int TEL_SOCKET_WRITE_ERROR		= -12;
    final static public int TEL_SOCKET_READ_ERROR		= -11;
    final static public int TEL_SOCKET_OPEN_ERROR		= -10;
    final static public int TEL_SERIAL_WRITE_ERROR		= -9;
    final static public int TEL_SERIAL_READ_ERROR		= -8;
    final static public int TEL_SERIAL_OPEN_ERROR		= -7;
    final static public int TEL_THREAD_CREATE_ERROR		= -6;
    final static public int TEL_FILE_WRITE_ERROR		= -5;
    final static public int TEL_FILE_READ_ERROR			= -4;
    final static public int TEL_FILE_OPEN_ERROR			= -3;
    final static public int TEL_FILE_CREATE_ERROR		= -2;
    final static public int TEL_PARAM_ERROR				= -1;
    final static public int TEL_NO_ERROR				= 0;
    
    /**
     * Directions are single bits (1, 2, 4, 8) with 0 meaning none; SplitSlewPad stores one at a
     * time and compares with ==, though distinct bits also allow OR-ing two together.
     */
    final static public int TEL_NO_DIRECTION			= 0;
    final static public int TEL_NORTH_DIRECTION			= 0x1;
    final static public int TEL_SOUTH_DIRECTION			= 0x2;
    final static public int TEL_EAST_DIRECTION			= 0x4;
    final static public int TEL_WEST_DIRECTION			= 0x8;
    
    /**
     * kAisNoErr shares 0 with kAisIdle, so a zero reading cannot tell idle from success by value
     * alone.
     */
    final static public int kAisIdle					= 0;
    final static public int kAisCommErr					= 1;
    final static public int kAisTooFewStars				= 2;
    final static public int kAisNoSolve					= 3;
    final static public int kAisNoErr					= 0;
    final static public int kAisError					= 9;
    
    final static public int kAlignGotoIdle					= 0;
    final static public int kAlignGotoError					= 3;
	
    /**
     * Two tracking scales exist: these put sidereal at 0, while the kSettingsTrackingRate values
     * reserve 0 for off and shift sidereal, solar and lunar up by one, so a value cannot pass
     * between the scales unchanged.
     */
    final static public int kTrackingSidereal				= 0;
	final static public int kTrackingSolar					= 1;
	final static public int kTrackingLunar					= 2;
	
	/**
	 * kCEVOCourseAligning, declared last, is 0 and completes the range 0 to 8.
	 */
	final static public int kCEVOFineAligning				= 1;
	final static public int kCEVOGoToNextObject				= 2;
	final static public int kCEVOMoveToInitialEQState		= 3;
	final static public int kCEVOStarSenseAlignInit			= 4;
	final static public int kCEVOStarSenseAlign				= 5;
	final static public int kCEVOStarSenseAlignSelect		= 6;
	final static public int kCEVOStarSenseAlignDone			= 7;
	final static public int kCEVOHibernating				= 8;
	final static public int kCEVOCourseAligning				= 0;
	
	/**
	 * Manual reference states are 6 to 8, reference 10 to 12, calibrate 14 to 15 and error 16; the
	 * matching Init steps 9 and 13 are declared further down.
	 */
	final static public int kAlignAddManualReference		= 6;
	final static public int kAlignAddManualReferenceDone	= 7;
	final static public int kAlignAddManualReferenceFailed	= 8;
	
	final static public int kAlignAddReference				= 10;
	final static public int kAlignAddReferenceDone			= 11;
	final static public int kAlignAddReferenceFailed		= 12;
	
	final static public int kAlignCalibrate					= 14;
	final static public int kAlignCalibrateDone				= 15;
	
	final static public int kAlignError						= 16;
	
	/**
	 * Five alignment modes, numbered 0 to 4.
	 */
	final static public int kCEAlignmentSkyAlign			= 0;
	final static public int kCEAlignmentManual				= 1;
	final static public int kCEAlignmentEQ					= 2;
	final static public int kCEAlignmentStarSense			= 3;
	final static public int kCEAlignmentStarSenseManual		= 4;
	
	final static public int kCEChargePortModeAuto			= 0;
	final static public int kCEChargePortModeOn				= 1;
	
	final static public int kAlignIdle						= 0;
	final static public int kAlignInProgress				= 3;
	
	final static public int kAlignAddReferenceInit			= 9;
	final static public int kAlignCalibrateInit				= 13;
	
	final static public int kSettingsTrackingRateOff		= 0;
	final static public int kSettingsTrackingRateSidereal	= 1;
	final static public int kSettingsTrackingRateSolar		= 2;
	final static public int kSettingsTrackingRateLunar		= 3;
	
	/**
	 * Together with kAlignIdle, kAlignInProgress, the two Init values and the reference, calibrate
	 * and error states, these fill every number from 0 to 16 exactly once, so each align state
	 * value is unambiguous.
	 */
	final static public int kStartAlignment					= 1;
	final static public int kReStartAlignment				= 2;
	final static public int kAlignDone						= 4;
	final static public int kAlignFailed					= 5;
	
    final static public int SKYQLINK_NO_SECURITY        = 0;
    final static public int SKYQLINK_WEP_SECURITY       = 1;
    final static public int SKYQLINK_WPA_SECURITY       = 3;

    final static public int SKYQLINK_DHCP_OFF			= 0;
    final static public int SKYQLINK_DHCP_CLIENT		= 1;
	
	final static public int kNoMoreGotos = 4;
	
	/**
	 * The capture and plate-solve step values reuse small numbers: kGotoAlignPosition and
	 * kWaitStartCapture are both 1, kCheckGotoAlignPositionDone and kStartCapture both 2, and
	 * kProcessImg shares 4 with kNoMoreGotos, so they do not form one distinct sequence.
	 */
	final static public int kGotoAlignPosition = 1;
	
	// CheckGotoAlignPositionDone
	final static public int kCheckGotoAlignPositionDone = 2;
	
	// StartCapture
	final static public int kWaitStartCapture = 1;
	final static public int kStartCapture = 2;
	
	// CheckCaptureDone
	final static public int kCheckCaptureDone = 3;
	
	// CheckProcessingDone
	final static public int kCheckProcessingDone = 5;
	
	// Solved
	final static public int kSolved = 8;
    final static public int kSolvePlate = 7;
	
	// ProcessImg
	final static public int kProcessImg = 4;
	
	// GetPlate
	final static public int kGetPlate = 6;
	
	/**
	 * Java passes doubles and ints by value, so calls that report several numbers, such as
	 * readTelescope's ra and dec or fundamental2Horizon's altitude and azimuth, take MutableDouble
	 * or MutableInt holders that the native side writes into; read them only after the call
	 * returns.
	 */
	public static native int  moveTelescope(int direction, boolean starting);
    public static native int  openTelescope(String scopeName);
    public static native void setTelescopeIPAddress(long ipAddr);
    public static native void setTelescopePort(int port);
    public static native void setTelescopeType(int type);
    /**
     * This and other calls taking config, status or settings objects exchange structured data
     * through a caller-created object, keeping the int return separate from that data.
     */
    public static native int  getTelescopeConfiguration(TelescopeConfig config);
    public static native void setTelescopeMountType(int type);
    public static native String autoDetectSkyQLink();
	public static native int  readTelescope(MutableDouble ra, MutableDouble dec);
    public static native int  slewTelescope(double ra, double dec);
    public static native int  stopTelescope();
    public static native int  alignTelescope(double cuurentRa, double currentDec);
    public static native int  resetEncoderAlignment();
    public static native int  getEncoderAlignmentStarCount();
    public static native int  readCelestronAuxAlignment(String path);
    public static native int  writeCelestronAuxAlignment(String path);
    public static native boolean celestronAuxIsAligned();
    public static native boolean celestronAuxEqInitStartPosition();
    public static native double getTelescopeRA();
    public static native double getTelescopeDec();
    public static native int getMotionDirection();
	public static native void setTimeAndLocation(double jd, double longitude, boolean northern,
													  double latitude, double timeZone);
	public static native boolean isTelescopeOpen();
	public static native boolean doesMove();
	public static native boolean doesSlew();
	public static native boolean doesAlign();
	public static native void    setJulianDate(double julianDate);
	public static native void    setDrawCrosshairs(boolean flag);
	public static native void    setDrawCardinalDirections(boolean flag);
	public static native boolean isTelescopeSlewing();
	public static native void    setTelescopeField(int index, float offsetX, float offsetY, float width, float height, String name);
	public static native void    setFieldRotation(float rotation);
	public static native void    setLonLatZone(double longitude, double latitude, double timeZone);
	public static native boolean setTracking(boolean status);
	public static native int     getTelescopeType();
	public static native void    keepAlive(boolean on);
	public static native String  getCelestronAuxMatchedStarNames();
	public static native boolean celestronAuxAlignInit();
	public static native boolean celestronAuxStarSenseAlignInit(int reticlX, int reticlY);
    public static native boolean celestronAuxStarSenseAlignManualInit(int reticlX, int reticlY);
    public static native boolean celestronAuxStarSenseAlignReStart(int reticlX, int reticlY);
	/**
	 * Returns nothing: all five results arrive through the MutableInt holders, which must each be
	 * non-null objects made by the caller.
	 */
	public static native void    getStarSenseAlignStatus(MutableInt state, MutableInt percentComplete, MutableInt numberOfRefs, MutableInt starsInView, MutableInt guiState);
    public static native int getCEVOTelescopeStatus(CEVOScopeStatus status);
    public static native void    celestronAuxStarSenseAlignAdd();
    public static native void    celestronAuxStarSenseAlignAddManual();
    public static native void    celestronAuxStarSenseAlignContinue();
    public static native void    celestronAuxStarSenseAlignComplete();
    public static native void    celestronAuxStarSenseCalibrate(float rawX, float rawY);
    /**
     * Calibration goes in as floats through celestronAuxStarSenseCalibrate but comes back as ints
     * through these holders.
     */
    public static native void    celestronAuxStarSenseCalibrateDone(MutableInt rawX, MutableInt rawY);
    public static native int     celestronAuxAxisPositionGet(MutableDouble term0, MutableDouble term1);
    public static native int     celestronAuxAxisPositionGoto(float rawX, float rawY);
    public static native void    celestronAuxCancel();
    public static native int     celestronAuxMoveToSwitches();
	public static native int     getStarSenseLastError();
    public static native void nativeTelescopeDone();
    public static native long nativeTelescopeInit();
    public static native int  setMotionRate(int rate);
	public static native int getAzmEncoderStepsPerRev();
	public static native int getAltEncoderStepsPerRev();
	public static native void setAzmEncoderStepsPerRev(long stepsPerRev);
	public static native void setAltEncoderStepsPerRev(long stepsPerRev);
	public static native int setCelestronLonLat(double longitude, double latitude);
	public static native int setTakahashiTime(double julianDate, double timeZone);
	public static native int setSiTechLatitude(double latitude);
	public static native int setTakahashiLatitude(double latitude);
	public static native int setEldarixLonLatZone(double longitude, double latitude, double timeZone);
	public static native int setEldarixDateTimeZone(double julianDate, double timeZone);
	public static native int setCelestronDateTimeZone(double julianDate, double timeZone, boolean useDST);
	public static native int setEldarixHighPrecisionMode(boolean flag);
	public static native String autoDetectSkyFi(String start);
	public static native void hibernatePrepare(boolean forever);
	public static native boolean hibernateCheckWakeUp();
	public static native void hibernateCancelWakeUp();
	public static native void fundamental2Horizon(double ra, double dec, MutableDouble altitude, MutableDouble azimuth);
	public static native int loadCelestronUserSettings(UserSettings settings);
    public static native int storeCelestronUserSettings(UserSettings settings);
	
	public static native int configureSkyQLinkAPMode(String APWifiPasswd, String wifiAPSSID, String wifiAPIpAddr,
                                                     String wifiAPSubnetMask, String wifiAPGateway,
                                                     int wifiEnterpriseAPSecurityMode, int DHCPMode);
	public static native int examineSkyQLinkAPMode(SkyQLinkAPConfig config);
	
	public static native int celestronOnConnect(boolean isSerial, int port, int baud, boolean isTCP, float jLong, float jLat, boolean aux1, boolean aux2);
	public static native int closeTelescope();
	
	public static native void setTelescopeReadRate(int rate);
}
