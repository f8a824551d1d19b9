/*
 * Static native (JNI) interface to the sky object database, with no Java-side state. Searching
 * works in two stages: setter calls such as setTypeFilter, setMagnitudeFilter,
 * setConstellationFilter or the satellite category methods record criteria on the native side. A
 * find method then runs against a caller-allocated SkyObjectID array bounded by max and returns an
 * int. The getFind methods read criteria back, and clearAllFilters drops them. Other calls fetch
 * objects, constellation names, planets and tonight's best list, and move object ids to and from a
 * settings handle held as a long.
 */
package com.lorratia.skysafari;

public class SkyDatabase {
    /**
     * File kind codes, numbered 0 to 5.
     */
    public static final int kDefaultSolarSystemFile = 0;
    public static final int kSolarSystemFile = 1;
    public static final int kStarFile = 2;
    public static final int kGuideStarFile = 3;
    public static final int kDeepSkyFile = 4;
    public static final int kConstellationFile = 5;

    /**
     * Sort keys 0 to 14, passed as sortBy to findSkyObjectsInFile, findSkyObjectsWithCatalogNumber
     * and findSkyObjectsWithProperName.
     */
    public static final int kSortByNone = 0;
    public static final int kSortByProperName = 1;
    public static final int kSortByCatalogNumber = 2;
    public static final int kSortByNumberThenName = 3;
    public static final int kSortByMagnitude = 4;
    public static final int kSortByDistance = 5;
    public static final int kSortByRA = 6;
    public static final int kSortByDec = 7;
    public static final int kSortByAzm = 8;
    public static final int kSortByAlt = 9;
    public static final int kSortByConstellation = 10;
    public static final int kSortByRiseTime = 11;
    public static final int kSortBySetTime = 12;
    public static final int kSortByTransitTime = 13;
    public static final int kSortByDate = 14;


    public static native void setTypeFilter( int firstObjectType, int lastObjectType );
    public static native void setFindProperName( String name );

    public static native void setFindCatalogNumber( long catalogNumber );
    /**
     * Each find takes a caller-allocated SkyObjectID array and a max bound. findSkyObjects is the
     * only one without a sortBy argument.
     */
    public static native int	findSkyObjects( String searchString, SkyObjectID[] p, int max );
    public static native int	findSkyObjectsInFile( int sortBy, SkyObjectID[] p, int max );
    /**
     * This takes the catalog number as an int, so a packed value such as SkyData.MESSIER_NUM
     * passes directly. setFindCatalogNumber takes a long instead.
     */
    public static native int	findSkyObjectsWithCatalogNumber( int sortBy, int catalogNumber, SkyObjectID p[], int max );
    public static native int	findSkyObjectsWithProperName( String searchString, int sortBy, SkyObjectID p[], int max );

    /**
     * Read or replace all satellite category flags at once through a boolean array. The per-id
     * methods below handle one category at a time.
     */
    public static native void	getFindSatelliteCategories ( boolean catID[] );
    public static native void	setFindSatelliteCategories ( boolean catID[] );

    public static native boolean	getFindSatelliteCategory ( int catID );

    /**
     * Getters return float while most matching setters take double, so a bound set with more
     * precision than a float holds reads back rounded.
     */
    public static native float		getFindAltitudeMinimum ( );
    public static native float		getFindAltitudeMaximum ( );
    public static native float		getFindRAMinimum ( );
    public static native float		getFindRAMaximum ( );
    public static native float		getFindDecMinimum ( );
    public static native float		getFindDecMaximum ( );
    public static native float		getFindMagnitudeMinimum ( );
    public static native float		getFindMagnitudeMaximum ( );
    public static native float		getFindDistanceMinimum ( );
    public static native float		getFindDistanceMaximum ( );
    public static native float	 	getFindSizeMinimum ( );
    public static native float		getFindSizeMaximum ( );
    public static native float		getFindSeparationMinimum ( );
    public static native float		getFindSeparationMaximum ( );

    /**
     * Each range setter takes a minimum first, then a maximum.
     */
    public static native void		setMagnitudeFilter( float magnitudeMin, float magnitudeMax );
    public static native void		setDistanceFilter( double distanceMin, double distanceMax );
    public static native void		setRAFilter( double raMin, double raMax );
    public static native void		setDecFilter( double decMin, double decMax );
    public static native void		setAltitudeFilter( double altMin, double altMax );
    public static native void		setSizeFilter( double sizeMin, double sizeMax );
    public static native void		setSeparationFilter( double  separationMin, double separationMax );
    public static native void		setFindDuplicates( boolean	bFindDuplicatesWithDifferentCatalogNumbers );
    public static native void		clearAllFilters( );
    /**
     * Two overloads: one takes only the category id, the other adds an explicit visible flag.
     */
    public static native void		setFindSatelliteCategory( int catID );
    public static native void		setFindSatelliteCategory( int catID, boolean visible );
    public static native void		setConstellationFilter( int constellationNum );

    public static native SkyObject getSkyObject( SkyObjectID obj );
    public static native String getConstellationName(int num);
    public static native String getConstellationNameAt( XYZ coordinates );

    /**
     * Takes a caller-allocated buffer with its size in bufSize and returns an int.
     */
    public static native int getTonightsBest ( long jd, SkyObjectID buf[], int bufSize, boolean addAllChecked );

    /**
     * The write call returns a long handle. The read call takes such a handle as pSettings,
     * together with the SkyObjectID to act on.
     */
    public static native long writeSkyObjectIDToCSettings( SkyObjectID skyObjectID );
    public static native boolean readSkyObjectIDFromCSettings( SkyObjectID objID, long pSettings );
    
    public static native Planet getPlanet( int plID, long jd );

}
