package com.eldarix.stellaaccess.skychart;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.bluetooth.BluetoothSocket;
import android.os.SystemClock;

import com.lorratia.skysafari.MutableDouble;
import com.lorratia.skysafari.MutableInt;
import com.lorratia.skysafari.SkyChart;
import com.lorratia.skysafari.SkyObjectID;
import com.lorratia.skysafari.SkyQLinkAPConfig;
import com.lorratia.skysafari.Telescope;
import com.lorratia.skysafari.scope.BluetoothConnection;
import com.lorratia.skysafari.scope.CEVOScopeStatus;
import com.lorratia.skysafari.scope.MountType;
import com.lorratia.skysafari.scope.ScopeType;
import com.lorratia.skysafari.scope.TelescopeConfig;
import com.lorratia.skysafari.scope.UserSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * Stand-in for the native engine library "skychart": the natives of com.lorratia.skysafari.Telescope,
 * the telescope drivers.
 *
 * A mount simulated in-process; no network socket is ever opened. The driver talks to it in
 * LX200-style commands (see answer()). With no IP address a real scope type talks over Bluetooth,
 * through the code's own scope.BluetoothConnection: openConnection, doTelescopeCommand for each
 * command, closeConnection; the scope's end of Robolectric's Bluetooth socket (ScopeEnd) answers.
 * With an IP address (packed first byte highest, as GUILib.GHostNameToIPAddress gives it) the
 * scope answers in-process, but only at an address of this machine (such as 127.0.0.1) and a
 * valid port. The Demo Interface (NO_TELESCOPE) needs no link.
 *
 * Units, as the callers use them: RA/Dec are fundamental (J2000) radians; azimuth (from north
 * through east) and altitude are radians; longitude (east positive) and latitude are radians,
 * the time zone is in days, the Julian date is UT. The position advances on each command, from the
 * device clock: GoTo at 4 degrees per second, the slew pads at the motion rate 1..9. The
 * Celestron AUX part (only reachable with that scope type) is an alt-azimuth fork mount with a
 * battery; its axis positions are azimuth and altitude, its StarSense steps finish at once.
 */
@Implements(className = "com.lorratia.skysafari.Telescope")
public class ShadowTelescope {

    private static final double GOTO_RATE = Math.toRadians(4.0);
    /** Slew-pad speed of motion rates 1..9, degrees per second. */
    private static final double[] MOVE_RATES = {0.008, 0.033, 0.067, 0.133, 0.25, 0.5, 1, 2, 4};
    /** Encoder steps per revolution that the simulated mount reports when asked. */
    private static final int MOUNT_STEPS_PER_REV = 8192;
    /** AUX alignment: references for an alt-azimuth mount, and the most it holds. */
    private static final int AUX_STARS_NEEDED = 3, AUX_MAX_STARS = 10;

    // set-up, as the Java code sets it
    private static int type, mountType, port, readRate, motionRate;
    private static long ipAddress, azmSteps, altSteps;
    private static boolean keepAlive, tracking, highPrecision;
    private static double jd, lon, lat, zone;
    private static String logPath;
    private static boolean drawCrosshairs, drawCardinalDirections;
    private static float fieldRotation;
    private static Object[][] fields;

    // the link, and the position the driver last read
    private static boolean bluetooth;
    private static int linkError;
    private static double readRa, readDec;

    // the mount
    private static boolean open, positioned, slewing;
    private static double ra, dec, targetRa, targetDec;
    private static int direction, stars;
    private static long lastTick;

    // Celestron AUX
    private static boolean aligned, hibernating, starSenseAuto;
    private static int starSenseState, xCen, yCen;
    private static String matchedNames;
    private static UserSettings userSettings;
    private static int apDhcp, apSecurity;
    private static String apSsid, apPass, apIp, apMask, apGateway;

    static {
        reset();
    }

    @Resetter
    public static void reset() {
        type = ScopeType.NO_TELESCOPE;
        mountType = MountType.ALTAZ_GOTO_MOUNT;
        port = readRate = 0;
        motionRate = 4;
        ipAddress = azmSteps = altSteps = 0;
        keepAlive = highPrecision = false;
        tracking = true;
        jd = ShadowAstroLib.J2000;
        lon = lat = zone = 0;
        logPath = "";
        drawCrosshairs = drawCardinalDirections = false;
        fieldRotation = 0;
        fields = new Object[10][];
        bluetooth = false;
        linkError = 0;
        readRa = readDec = 0;
        open = positioned = slewing = false;
        ra = dec = targetRa = targetDec = 0;
        direction = stars = 0;
        aligned = hibernating = starSenseAuto = false;
        starSenseState = 0;
        xCen = 640;
        yCen = 480;
        matchedNames = "";
        userSettings = new UserSettings();
        userSettings.fastSlewRate = 4.0f;
        userSettings.fastSlewRateMax = 6.0f;
        userSettings.guideRateRa = userSettings.guideRateDec = 50;
        userSettings.raLimitMin = 0;
        userSettings.raLimitMax = 15;
        userSettings.telescopeModel = 1;
        userSettings.cevoChargePortMode = Telescope.kCEChargePortModeAuto;
        userSettings.cevoMountlighting = userSettings.cevoTrayLighting = 50;
        userSettings.cevoMaxCurrent = 3.0f;
        apDhcp = Telescope.SKYQLINK_DHCP_CLIENT;
        apSecurity = Telescope.SKYQLINK_NO_SECURITY;
        apSsid = apPass = apIp = apMask = apGateway = "";
    }

    @Implementation
    public static long nativeTelescopeInit() {
        return 1;
    }

    // ---- set-up ----

    @Implementation
    public static void setTelescopeType(int scopeType) { type = scopeType; }

    @Implementation
    public static int getTelescopeType() { return type; }

    @Implementation
    public static void setTelescopeMountType(int mount) { mountType = mount; }

    @Implementation
    public static void setTelescopeIPAddress(long ipAddr) { ipAddress = ipAddr; }

    @Implementation
    public static void setTelescopePort(int portNum) { port = portNum; }

    @Implementation
    public static void keepAlive(boolean on) { keepAlive = on; }

    @Implementation
    public static void setTelescopeReadRate(int rate) { readRate = rate; }

    @Implementation
    public static void setAzmEncoderStepsPerRev(long stepsPerRev) { azmSteps = stepsPerRev; }

    @Implementation
    public static void setAltEncoderStepsPerRev(long stepsPerRev) { altSteps = stepsPerRev; }

    @Implementation
    public static int getAzmEncoderStepsPerRev() { return (int) azmSteps; }

    @Implementation
    public static int getAltEncoderStepsPerRev() { return (int) altSteps; }

    @Implementation
    public static int setEldarixHighPrecisionMode(boolean flag) {
        highPrecision = flag;
        return Telescope.TEL_NO_ERROR;
    }

    @Implementation
    public static void setLonLatZone(double longitude, double latitude, double timeZone) {
        lon = longitude;
        lat = latitude;
        zone = timeZone;
    }

    @Implementation
    public static void setJulianDate(double julianDate) { jd = julianDate; }

    /** Its only caller passes (jd, time zone, daylight flag, longitude, latitude), in this order. */
    @Implementation
    public static void setTimeAndLocation(double julianDate, double timeZone, boolean daylight,
                                          double longitude, double latitude) {
        jd = julianDate;
        setLonLatZone(longitude, latitude, daylight ? timeZone + 1.0 / 24.0 : timeZone);
    }

    @Implementation
    public static void setDrawCrosshairs(boolean flag) { drawCrosshairs = flag; }

    @Implementation
    public static void setDrawCardinalDirections(boolean flag) { drawCardinalDirections = flag; }

    @Implementation
    public static void setTelescopeField(int index, float offsetX, float offsetY, float width, float height, String name) {
        if (index >= 0 && index < fields.length)
            fields[index] = new Object[] {offsetX, offsetY, width, height, name};
    }

    @Implementation
    public static void setFieldRotation(float rotation) { fieldRotation = rotation; }

    /** No Wi-Fi adapter answers on this machine. */
    @Implementation
    public static String autoDetectSkyFi(String start) { return null; }

    /** No SkyQ Link module answers on this machine. */
    @Implementation
    public static String autoDetectSkyQLink() { return null; }

    // ---- what the mount can do ----

    /** Digital setting circles: they read encoders and have no motors. */
    private static boolean encoderOnly() {
        return (type >= ScopeType.TANGENT_BBOX && type <= ScopeType.TAKAHASHI_SUPER_NAVIGATOR)
                || type == ScopeType.SKY_COMMANDER || type == ScopeType.LOSMANDY_DSC;
    }

    /** The systems that count alignment stars (the code's own list of encoder systems). */
    private static boolean encoderSystem() {
        return (type >= ScopeType.TANGENT_BBOX && type <= ScopeType.TAKAHASHI_SUPER_NAVIGATOR)
                || type == ScopeType.SITECH_CONTROLLER;
    }

    private static boolean motorized() {
        boolean gotoMount = mountType == MountType.EQUATORIAL_FORK_MOUNT
                || mountType == MountType.GERMAN_EQUATORIAL_MOUNT || mountType == MountType.ALTAZ_GOTO_MOUNT;
        return gotoMount && !encoderOnly();
    }

    @Implementation
    public static boolean doesMove() { return motorized(); }

    @Implementation
    public static boolean doesSlew() { return motorized(); }

    @Implementation
    public static boolean doesAlign() { return true; }

    // ---- open and close ----

    @Implementation
    public static int openTelescope(String logFile) {
        logPath = logFile == null ? "" : logFile;
        bluetooth = false;
        if (ipAddress != 0) {
            if (!onThisMachine(ipAddress) || port < 1 || port > 65535) {
                log("open: no scope at " + dotted(ipAddress) + " port " + port);
                return Telescope.TEL_SOCKET_OPEN_ERROR;
            }
        }
        else if (type != ScopeType.NO_TELESCOPE) {
            BluetoothSocket socket = BluetoothConnection.openConnection();
            if (socket == null) {
                log("open: no Bluetooth link");
                return Telescope.TEL_SOCKET_OPEN_ERROR;
            }
            ShadowBluetoothSocket link = Shadow.extract(socket);
            link.setOutputStream(new ScopeEnd(link.getInputStreamFeeder()));
            bluetooth = true;
        }
        slewing = false;
        direction = 0;
        hibernating = false;
        if (azmSteps == 0)
            azmSteps = MOUNT_STEPS_PER_REV;
        if (altSteps == 0)
            altSteps = MOUNT_STEPS_PER_REV;
        if (type != ScopeType.CELESTRON_AUX)
            stars = 0;
        if (!positioned) {
            // a mount switched on for the first time points at the zenith
            double[] p = fromHorizon(0, Math.PI / 2);
            ra = p[0];
            dec = p[1];
            positioned = true;
        }
        lastTick = SystemClock.uptimeMillis();
        log("open: type " + type + ", mount " + mountType
                + (ipAddress != 0 ? ", network " + dotted(ipAddress) + " port " + port : bluetooth ? ", Bluetooth" : ""));
        // the scope must answer: its position
        if (command(":GR#", REPLY_SIZE, '#') == null) {
            if (bluetooth)
                BluetoothConnection.closeConnection();
            return linkError;
        }
        open = true;
        return Telescope.TEL_NO_ERROR;
    }

    /** Whether an IPv4 address (first byte highest) is one of this machine's. */
    private static boolean onThisMachine(long ip) {
        try {
            InetAddress a = InetAddress.getByName(dotted(ip));
            return a.isLoopbackAddress() || NetworkInterface.getByInetAddress(a) != null;
        } catch (IOException e) {
            return false;
        }
    }

    private static String dotted(long ip) {
        return ((ip >> 24) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 8) & 0xff) + "." + (ip & 0xff);
    }

    @Implementation
    public static boolean isTelescopeOpen() { return open; }

    @Implementation
    public static int closeTelescope() {
        if (open && bluetooth)
            BluetoothConnection.closeConnection();
        open = slewing = bluetooth = false;
        direction = 0;
        log("close");
        return Telescope.TEL_NO_ERROR;
    }

    // ---- position, GoTo, motion ----

    /** Moves the mount on by the device time since the last step. */
    private static void advance() {
        long now = SystemClock.uptimeMillis();
        double dt = (now - lastTick) / 1000.0;
        lastTick = now;
        if (slewing) {
            double step = GOTO_RATE * dt;
            double dRa = Math.IEEEremainder(targetRa - ra, 2 * Math.PI), dDec = targetDec - dec;
            slewing = Math.abs(dRa) > step || Math.abs(dDec) > step;
            ra = slewing ? ShadowAstroLib.mod2Pi(ra + Math.max(-step, Math.min(step, dRa))) : targetRa;
            dec = slewing ? dec + Math.max(-step, Math.min(step, dDec)) : targetDec;
        }
        else if (direction != 0) {
            double step = Math.toRadians(MOVE_RATES[Math.max(1, Math.min(9, motionRate)) - 1]) * dt;
            if ((direction & Telescope.TEL_NORTH_DIRECTION) != 0) dec += step;
            if ((direction & Telescope.TEL_SOUTH_DIRECTION) != 0) dec -= step;
            if ((direction & Telescope.TEL_EAST_DIRECTION) != 0) ra += step;
            if ((direction & Telescope.TEL_WEST_DIRECTION) != 0) ra -= step;
            dec = Math.max(-Math.PI / 2, Math.min(Math.PI / 2, dec));
            ra = ShadowAstroLib.mod2Pi(ra);
        }
    }

    @Implementation
    public static int readTelescope(MutableDouble raOut, MutableDouble decOut) {
        if (!open)
            return Telescope.TEL_PARAM_ERROR;
        String raText = command(":GR#", REPLY_SIZE, '#');
        String decText = raText == null ? null : command(":GD#", REPLY_SIZE, '#');
        if (decText == null)
            return linkError;
        double[] hours = parseSexagesimal(raText), degrees = parseSexagesimal(decText);
        if (hours == null || degrees == null)
            return Telescope.TEL_DATA_ERROR;
        readRa = raOut.value = Math.toRadians(15 * hours[0]);
        readDec = decOut.value = Math.toRadians(degrees[0]);
        return Telescope.TEL_NO_ERROR;
    }

    /** The position the driver last read. */
    @Implementation
    public static double getTelescopeRA() { return readRa; }

    @Implementation
    public static double getTelescopeDec() { return readDec; }

    private static int startSlew(double toRa, double toDec) {
        advance();
        targetRa = ShadowAstroLib.mod2Pi(toRa);
        targetDec = toDec;
        slewing = true;
        direction = 0;
        log(String.format("goto RA %.5f Dec %.5f", toRa, toDec));
        return Telescope.TEL_NO_ERROR;
    }

    /** Sends the target position, as LX200 ":Sr" and ":Sd" commands (each answered "1"). */
    private static int sendTarget(double toRa, double toDec) {
        String r = command(":Sr " + sexagesimal(Math.toDegrees(ShadowAstroLib.mod2Pi(toRa)) / 15, false) + "#", 1, (char) 0);
        String d = r == null ? null : command(":Sd " + sexagesimal(Math.toDegrees(toDec), true) + "#", 1, (char) 0);
        if (d == null)
            return linkError;
        return r.equals("1") && d.equals("1") ? Telescope.TEL_NO_ERROR : Telescope.ELDARIX_RA_ERROR;
    }

    @Implementation
    public static int slewTelescope(double toRa, double toDec) {
        if (!open)
            return Telescope.TEL_PARAM_ERROR;
        if (!doesSlew())
            return Telescope.TEL_UNIMPLEMENTED_ERROR;
        int err = sendTarget(toRa, toDec);
        if (err != Telescope.TEL_NO_ERROR)
            return err;
        String a = command(":MS#", 1, (char) 0);
        if (a == null)
            return linkError;
        return a.equals("0") ? Telescope.TEL_NO_ERROR : Telescope.TEL_BELOW_HORIZON_ERROR;
    }

    @Implementation
    public static boolean isTelescopeSlewing() {
        if (!open)
            return false;
        String a = command(":D#", REPLY_SIZE, '#');
        return a != null && a.startsWith("|");
    }

    @Implementation
    public static int stopTelescope() {
        if (!open)
            return Telescope.TEL_PARAM_ERROR;
        return command(":Q#", 0, (char) 0) == null ? linkError : Telescope.TEL_NO_ERROR;
    }

    /** The rate 1..9 goes to the mount as ":R1#" .. ":R9#". */
    @Implementation
    public static int setMotionRate(int rate) {
        if (!doesMove())
            return Telescope.TEL_UNIMPLEMENTED_ERROR;
        if (rate < 1 || rate > 9)
            return Telescope.TEL_PARAM_ERROR;
        return command(":R" + rate + "#", 0, (char) 0) == null ? linkError : Telescope.TEL_NO_ERROR;
    }

    /** A direction bit starts (":Mn#" ...) or stops (":Qn#" ...) that motion. */
    @Implementation
    public static int moveTelescope(int dir, boolean starting) {
        if (!open)
            return Telescope.TEL_PARAM_ERROR;
        if (!doesMove())
            return Telescope.TEL_UNIMPLEMENTED_ERROR;
        String letters = "nsew";
        for (int i = 0; i < 4; i++) {
            if ((dir & (1 << i)) != 0 && command((starting ? ":M" : ":Q") + letters.charAt(i) + "#", 0, (char) 0) == null)
                return linkError;
        }
        return Telescope.TEL_NO_ERROR;
    }

    @Implementation
    public static int getMotionDirection() { return direction; }

    @Implementation
    public static boolean setTracking(boolean status) {
        tracking = status;
        return true;
    }

    // ---- alignment ----

    /** Syncs the mount on the given position; encoder systems and AUX mounts count the star. */
    @Implementation
    public static int alignTelescope(double currentRa, double currentDec) {
        if (!open)
            return Telescope.TEL_PARAM_ERROR;
        int err = sendTarget(currentRa, currentDec);
        if (err != Telescope.TEL_NO_ERROR)
            return err;
        if (command(":CM#", REPLY_SIZE, '#') == null)
            return linkError;
        if (type == ScopeType.CELESTRON_AUX) {
            if (stars < AUX_MAX_STARS)
                stars++;
            SkyObjectID id = SkyChart.getSelectedObjectID();
            String name = id != null ? SkyChart.getSkyObjectName(id, false) : null;
            if (name != null)
                matchedNames = matchedNames.isEmpty() ? name : matchedNames + ", " + name;
            aligned = stars >= AUX_STARS_NEEDED;
        }
        else if (encoderSystem())
            stars++;
        return Telescope.TEL_NO_ERROR;
    }

    @Implementation
    public static int getEncoderAlignmentStarCount() { return stars; }

    @Implementation
    public static int resetEncoderAlignment() {
        stars = 0;
        return Telescope.TEL_NO_ERROR;
    }

    // ---- coordinates ----

    private static double lst() {
        return ShadowAstroLib.mod2Pi(Math.toRadians(280.46061837 + 360.98564736629 * (jd - ShadowAstroLib.J2000)) + lon);
    }

    /** RA/Dec of J2000 moved to the equinox of jd (sign 1) or back (sign -1), to first order. */
    private static double[] precess(double r, double d, int sign) {
        double t = sign * (jd - ShadowAstroLib.J2000) / 365.25 * Math.PI / 648000;
        return new double[] {r + (46.1244 + 20.0431 * Math.sin(r) * Math.tan(d)) * t, d + 20.0431 * Math.cos(r) * t};
    }

    /** {azimuth, altitude} of a fundamental RA/Dec at the stored place and time. */
    private static double[] toHorizon(double r, double d) {
        double[] p = precess(r, d, 1);
        double h = lst() - p[0];
        double alt = Math.asin(Math.sin(lat) * Math.sin(p[1]) + Math.cos(lat) * Math.cos(p[1]) * Math.cos(h));
        double az = Math.atan2(-Math.cos(p[1]) * Math.sin(h), Math.sin(p[1]) * Math.cos(lat) - Math.cos(p[1]) * Math.sin(lat) * Math.cos(h));
        return new double[] {ShadowAstroLib.mod2Pi(az), alt};
    }

    /** Fundamental {RA, Dec} of an azimuth and altitude at the stored place and time. */
    private static double[] fromHorizon(double az, double alt) {
        double d = Math.asin(Math.sin(lat) * Math.sin(alt) + Math.cos(lat) * Math.cos(alt) * Math.cos(az));
        double h = Math.atan2(-Math.sin(az) * Math.cos(alt), Math.sin(alt) * Math.cos(lat) - Math.cos(alt) * Math.sin(lat) * Math.cos(az));
        double[] p = precess(lst() - h, d, -1);
        return new double[] {ShadowAstroLib.mod2Pi(p[0]), Math.max(-Math.PI / 2, Math.min(Math.PI / 2, p[1]))};
    }

    /** The callers pass the azimuth holder third and the altitude holder fourth. */
    @Implementation
    public static void fundamental2Horizon(double r, double d, MutableDouble azimuth, MutableDouble altitude) {
        double[] h = toHorizon(r, d);
        azimuth.value = h[0];
        altitude.value = h[1];
    }

    // ---- the link ----

    /** The longest answer the driver reads. */
    private static final int REPLY_SIZE = 32;

    /**
     * Sends one command to the scope and returns the answer read: up to replySize bytes, ending
     * at the terminator term if it is not 0; "" when none is read; null when the link fails, its
     * error (TEL_SERIAL_READ_ERROR, TEL_SERIAL_WRITE_ERROR, TEL_TIMEOUT_ERROR) in linkError.
     */
    private static synchronized String command(String cmd, int replySize, char term) {
        String reply;
        if (bluetooth) {
            byte[] out = cmd.getBytes(StandardCharsets.US_ASCII), in = new byte[replySize + 1];
            int err = BluetoothConnection.doTelescopeCommand(out, out.length, in, replySize, (byte) term, 1000);
            if (err != 0) {
                log(cmd + " -> error " + err);
                linkError = err;
                return null;
            }
            int n = 0;
            while (n < replySize && in[n] != 0)
                n++;
            reply = new String(in, 0, n, StandardCharsets.US_ASCII);
        }
        else {
            String a = answer(cmd);
            int end = term != 0 && a.indexOf(term) >= 0 ? a.indexOf(term) + 1 : a.length();
            reply = a.substring(0, Math.min(replySize, end));
        }
        log(cmd + " -> " + reply);
        return reply;
    }

    /**
     * The scope's end of the app's Bluetooth socket, in place of the stream the app writes to: a
     * command ends at '#' and its answer goes at once to the app's side. Every answer ends with a
     * line feed, which the app's next command drains as lingering data. (Robolectric's socket
     * pipes refuse a write once the thread that read them last has ended, as the connecting
     * thread does; the drain makes the thread of the next command the reader.)
     */
    private static class ScopeEnd extends PipedOutputStream {
        private final PipedOutputStream toApp;
        private final StringBuilder cmd = new StringBuilder();

        ScopeEnd(PipedOutputStream toApp) {
            this.toApp = toApp;
        }

        @Override
        public void write(int b) throws IOException {
            cmd.append((char) b);
            if (b == '#') {
                String a = answer(cmd.toString());
                cmd.setLength(0);
                toApp.write((a + "\n").getBytes(StandardCharsets.US_ASCII));
                toApp.flush();
            }
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            for (int i = 0; i < len; i++)
                write(b[off + i]);
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    }

    // ---- the scope: LX200-style commands ----

    /**
     * The simulated scope's answer to one command, after the mount has moved on. Positions are
     * fundamental (J2000). ":GR#" gives the RA "HH:MM:SS#", ":GD#" the Dec "sDD*MM'SS#";
     * ":Sr HH:MM:SS#" and ":Sd sDD*MM:SS#" set the target ("1", or "0" when invalid); ":MS#" slews
     * to it ("0", or "1Below horizon#"); ":CM#" syncs on it; ":D#" gives "|#" while slewing, "#"
     * otherwise; ":Q#" stops; ":Mn#", ":Ms#", ":Me#", ":Mw#" start a motion and ":Qn#" ... stop
     * it; ":R1#" .. ":R9#" set the motion rate. The others answer "".
     */
    private static String answer(String cmd) {
        advance();
        String dirs = "nsew";
        if (cmd.equals(":GR#"))
            return sexagesimal(Math.toDegrees(ra) / 15, false) + "#";
        if (cmd.equals(":GD#"))
            return sexagesimal(Math.toDegrees(dec), true).replaceFirst(":", "*").replaceFirst(":", "'") + "#";
        if (cmd.startsWith(":Sr") || cmd.startsWith(":Sd")) {
            double[] v = parseSexagesimal(cmd.substring(3));
            if (v == null || (cmd.startsWith(":Sr") ? v[0] >= 24 : Math.abs(v[0]) > 90))
                return "0";
            if (cmd.startsWith(":Sr"))
                targetRa = Math.toRadians(15 * v[0]);
            else
                targetDec = Math.toRadians(v[0]);
            return "1";
        }
        if (cmd.equals(":MS#")) {
            if (toHorizon(targetRa, targetDec)[1] < 0)
                return "1Below horizon#";
            slewing = true;
            direction = 0;
            return "0";
        }
        if (cmd.equals(":CM#")) {
            ra = targetRa;
            dec = targetDec;
            slewing = false;
            return "Coordinates matched#";
        }
        if (cmd.equals(":D#"))
            return slewing ? "|#" : "#";
        if (cmd.equals(":Q#")) {
            slewing = false;
            direction = 0;
        }
        else if (cmd.length() == 4 && (cmd.startsWith(":M") || cmd.startsWith(":Q")) && dirs.indexOf(cmd.charAt(2)) >= 0) {
            int bit = 1 << dirs.indexOf(cmd.charAt(2));
            direction = cmd.charAt(1) == 'M' ? direction | bit : direction & ~bit;
        }
        else if (cmd.matches(":R[1-9]#"))
            motionRate = cmd.charAt(2) - '0';
        return "";
    }

    /** Hours or degrees as "HH:MM:SS" (signed: "+DD:MM:SS"), to the nearest second. */
    private static String sexagesimal(double value, boolean signed) {
        long s = Math.round(Math.abs(value) * 3600);
        if (!signed)
            s %= 24 * 3600;
        return String.format("%s%02d:%02d:%02d", signed ? (value < 0 ? "-" : "+") : "", s / 3600, s / 60 % 60, s % 60);
    }

    /** {value} of "sDD*MM'SS" or "HH:MM:SS" (any separators), or null. */
    private static double[] parseSexagesimal(String text) {
        Matcher m = Pattern.compile("([+-]?)(\\d+)\\D(\\d+)\\D(\\d+)").matcher(text);
        if (!m.find())
            return null;
        double v = Integer.parseInt(m.group(2)) + Integer.parseInt(m.group(3)) / 60.0 + Integer.parseInt(m.group(4)) / 3600.0;
        return new double[] {m.group(1).equals("-") ? -v : v};
    }

    // ---- Celestron AUX ----

    @Implementation
    public static int getTelescopeConfiguration(TelescopeConfig config) {
        config.telIsGemB = false;
        config.telHasSwitchesB = false;
        config.telCanDoWedgeB = true;
        config.telHasPecB = false;
        config.telCanDoStarSenseB = false;
        config.telHasRaLimitsB = false;
        config.telIsEqAlignB = false;
        config.telHasCustomRate9B = true;
        config.telIsCevoB = true;
        return Telescope.TEL_NO_ERROR;
    }

    private static void copy(UserSettings from, UserSettings to) {
        try {
            for (Field f : UserSettings.class.getFields())
                f.set(to, f.get(from));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    public static int loadCelestronUserSettings(UserSettings settings) {
        if (!open)
            return Telescope.TEL_PARAM_ERROR;
        copy(userSettings, settings);
        return Telescope.TEL_NO_ERROR;
    }

    @Implementation
    public static int storeCelestronUserSettings(UserSettings settings) {
        if (!open)
            return Telescope.TEL_PARAM_ERROR;
        copy(settings, userSettings);
        return Telescope.TEL_NO_ERROR;
    }

    /** Its callers pass (tracking on, tracking rate, alignment, cord wrap, alt slew limits, RA-only, wedge). */
    @Implementation
    public static int celestronOnConnect(boolean trackingOn, int trackingRate, int alignment, boolean cordWrap,
                                         float slewLimitMin, float slewLimitMax, boolean trackRAOnly, boolean wedge) {
        if (!open)
            return Telescope.TEL_PARAM_ERROR;
        tracking = trackingOn;
        return Telescope.TEL_NO_ERROR;
    }

    @Implementation
    public static int getCEVOTelescopeStatus(CEVOScopeStatus status) {
        status.batteryVoltage = 12.4f;
        status.batteryLevel = CEVOScopeStatus.kLvlHigh;
        status.batteryStatus = CEVOScopeStatus.kDischarging;
        return Telescope.TEL_NO_ERROR;
    }

    /** The alignment file holds the number of references. */
    @Implementation
    public static int readCelestronAuxAlignment(String path) {
        try {
            stars = Math.min(AUX_MAX_STARS, Integer.parseInt(new String(Files.readAllBytes(Paths.get(path))).trim()));
            aligned = stars >= AUX_STARS_NEEDED;
            return Telescope.TEL_NO_ERROR;
        } catch (IOException | NumberFormatException e) {
            return Telescope.TEL_FILE_READ_ERROR;
        }
    }

    @Implementation
    public static int writeCelestronAuxAlignment(String path) {
        try (FileWriter w = new FileWriter(path)) {
            w.write(stars + "\n");
            return Telescope.TEL_NO_ERROR;
        } catch (IOException e) {
            return Telescope.TEL_FILE_CREATE_ERROR;
        }
    }

    @Implementation
    public static boolean celestronAuxIsAligned() { return aligned; }

    @Implementation
    public static boolean celestronAuxAlignInit() {
        stars = 0;
        aligned = false;
        matchedNames = "";
        starSenseState = Telescope.kAlignIdle;
        return true;
    }

    @Implementation
    public static String getCelestronAuxMatchedStarNames() { return matchedNames; }

    /** Sets the axes to the equatorial start position: pointing at the celestial pole. */
    @Implementation
    public static boolean celestronAuxEqInitStartPosition() {
        ra = lst();
        dec = Math.copySign(Math.PI / 2, lat);
        return true;
    }

    @Implementation
    public static int celestronAuxAxisPositionGet(MutableDouble azmAxis, MutableDouble altAxis) {
        if (!open)
            return Telescope.TEL_PARAM_ERROR;
        advance();
        double[] h = toHorizon(ra, dec);
        azmAxis.value = h[0];
        altAxis.value = h[1];
        return Telescope.TEL_NO_ERROR;
    }

    @Implementation
    public static int celestronAuxAxisPositionGoto(float azmAxis, float altAxis) {
        if (!open)
            return Telescope.TEL_PARAM_ERROR;
        double[] p = fromHorizon(azmAxis, altAxis);
        return startSlew(p[0], p[1]);
    }

    /** The index position of the axes: azimuth north, altitude level. */
    @Implementation
    public static int celestronAuxMoveToSwitches() {
        return celestronAuxAxisPositionGoto(0, 0);
    }

    @Implementation
    public static void celestronAuxCancel() {
        slewing = false;
        direction = 0;
        starSenseState = Telescope.kAlignIdle;
    }

    @Implementation
    public static void hibernatePrepare(boolean forever) { hibernating = forever; }

    @Implementation
    public static boolean hibernateCheckWakeUp() { return hibernating; }

    @Implementation
    public static void hibernateCancelWakeUp() { hibernating = false; }

    // StarSense: the camera captures and solves at once, so its camera and GoTo states stay idle.

    private static boolean starSenseInit(int reticleX, int reticleY, boolean auto) {
        xCen = reticleX;
        yCen = reticleY;
        starSenseAuto = auto;
        if (auto) {
            stars = AUX_STARS_NEEDED;
            aligned = true;
            starSenseState = Telescope.kAlignDone;
        }
        else
            starSenseState = Telescope.kStartAlignment;
        return true;
    }

    @Implementation
    public static boolean celestronAuxStarSenseAlignInit(int reticleX, int reticleY) {
        return starSenseInit(reticleX, reticleY, true);
    }

    @Implementation
    public static boolean celestronAuxStarSenseAlignManualInit(int reticleX, int reticleY) {
        return starSenseInit(reticleX, reticleY, false);
    }

    @Implementation
    public static boolean celestronAuxStarSenseAlignReStart(int reticleX, int reticleY) {
        return starSenseInit(reticleX, reticleY, starSenseAuto);
    }

    private static void addReference(int doneState) {
        if (stars < AUX_MAX_STARS)
            stars++;
        aligned = stars >= AUX_STARS_NEEDED;
        starSenseState = doneState;
    }

    @Implementation
    public static void celestronAuxStarSenseAlignAdd() { addReference(Telescope.kAlignAddReferenceDone); }

    @Implementation
    public static void celestronAuxStarSenseAlignAddManual() { addReference(Telescope.kAlignAddManualReferenceDone); }

    @Implementation
    public static void celestronAuxStarSenseAlignContinue() {
    }

    @Implementation
    public static void celestronAuxStarSenseAlignComplete() { starSenseState = Telescope.kAlignIdle; }

    /** Calibrating on a centred object syncs the mount on it. */
    @Implementation
    public static void celestronAuxStarSenseCalibrate(float objRa, float objDec) {
        ra = ShadowAstroLib.mod2Pi(objRa);
        dec = objDec;
        starSenseState = Telescope.kAlignCalibrateDone;
    }

    @Implementation
    public static void celestronAuxStarSenseCalibrateDone(MutableInt x, MutableInt y) {
        x.value = xCen;
        y.value = yCen;
        starSenseState = Telescope.kAlignIdle;
    }

    /** Its callers pass (align step, camera state, GoTo state, StarSense align state, plate count). */
    @Implementation
    public static void getStarSenseAlignStatus(MutableInt alignStep, MutableInt cameraState, MutableInt gotoState,
                                               MutableInt alignState, MutableInt plateCount) {
        alignStep.value = 0;
        cameraState.value = Telescope.kAisIdle;
        gotoState.value = Telescope.kAlignGotoIdle;
        alignState.value = starSenseState;
        plateCount.value = 0;
    }

    @Implementation
    public static int getStarSenseLastError() { return Telescope.kAisNoErr; }

    // SkyQ Link access point set-up, kept in the module

    @Implementation
    public static int examineSkyQLinkAPMode(SkyQLinkAPConfig config) {
        ShadowAstroLib.setField(config, "dhcp_mode", apDhcp);
        ShadowAstroLib.setField(config, "ip_addr", apIp);
        ShadowAstroLib.setField(config, "netmask", apMask);
        ShadowAstroLib.setField(config, "gateway", apGateway);
        ShadowAstroLib.setField(config, "ssid", apSsid);
        ShadowAstroLib.setField(config, "pass", apPass);
        ShadowAstroLib.setField(config, "security", apSecurity);
        return Telescope.TEL_NO_ERROR;
    }

    /** Its only caller passes the SSID first and the passphrase second. */
    @Implementation
    public static int configureSkyQLinkAPMode(String ssid, String passphrase, String ipAddr, String netmask,
                                              String gateway, int security, int dhcpMode) {
        apSsid = ssid;
        apPass = passphrase;
        apIp = ipAddr;
        apMask = netmask;
        apGateway = gateway;
        apSecurity = security;
        apDhcp = dhcpMode;
        return Telescope.TEL_NO_ERROR;
    }

    /** The communication log that openTelescope is given a path for ("" for none). */
    private static void log(String line) {
        if (logPath.isEmpty())
            return;
        try (FileWriter w = new FileWriter(logPath, true)) {
            w.write(line + "\n");
        } catch (IOException e) {
            // no log
        }
    }
}
