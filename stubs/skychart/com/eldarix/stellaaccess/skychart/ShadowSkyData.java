package com.eldarix.stellaaccess.skychart;

import com.eldarix.stellaaccess.skychart.Catalog.Entry;
import com.lorratia.skysafari.SkyObjectID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native engine library "skychart": the natives of com.lorratia.skysafari.SkyData.
 *
 * Works on the stand-in catalogue (Catalog): the double and variable star tables are the
 * catalogue's double and variable stars in catalogue order; ids are filled in place.
 */
@Implements(className = "com.lorratia.skysafari.SkyData")
public class ShadowSkyData {

    /** Looks the object up again (by file, region and index, else by catalogue number) and refreshes obj. */
    @Implementation
    public static boolean updateSkyObjectID(SkyObjectID obj) {
        if (obj == null)
            return false;
        Entry e = Catalog.byId(obj);
        if (e == null) {
            long catnum = Catalog.idFields(obj)[3];
            e = Catalog.byCatalogNumber(catnum);
        }
        if (e == null)
            return false;
        Catalog.fill(obj, e);
        return true;
    }

    /** Variable star number idx (0-based); false past the end of the table. */
    @Implementation
    public static boolean getVariableStar(int idx, SkyObjectID obj) {
        List<Entry> list = new ArrayList<Entry>();
        for (Entry e : Catalog.all())
            if (e.isVariableStar())
                list.add(e);
        return fillFrom(list, idx, obj);
    }

    /** Double star number idx (0-based); false past the end of the table. */
    @Implementation
    public static boolean getDoubleStar(int idx, SkyObjectID obj) {
        List<Entry> list = new ArrayList<Entry>();
        for (Entry e : Catalog.all())
            if (e.isDoubleStar())
                list.add(e);
        return fillFrom(list, idx, obj);
    }

    private static boolean fillFrom(List<Entry> list, int idx, SkyObjectID obj) {
        if (obj == null || idx < 0 || idx >= list.size())
            return false;
        Catalog.fill(obj, list.get(idx));
        return true;
    }

    /**
     * "HR 2491", "M 31", "NGC 224" ... for a catalogue number; asName gives the object's name
     * ("Sirius") when the catalogue holds it.
     */
    @Implementation
    public static String catalogNumberToString(long id, boolean asName) {
        if (asName) {
            Entry e = Catalog.byCatalogNumber(id);
            if (e != null)
                return e.name(true);
        }
        return Catalog.catalogNumberToString(id);
    }
}
