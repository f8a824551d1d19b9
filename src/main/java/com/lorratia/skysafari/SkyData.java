/*
 * Holds integer constants naming solar system bodies and deep-sky catalogs, two helpers that pack
 * a catalog id and an object number into one int, and static native (JNI) entry points. Those
 * entry points cover object lookup, variable and double star data, satellite frequency files, and
 * conversion between catalog numbers and strings. Body constants follow one numbering scheme: SUN
 * through PLUTO run 0 to 9, and each moon is 100 times its planet's constant plus a running index.
 * The class keeps no state of its own, and every method except the two helpers runs in native
 * code.
 */
package com.lorratia.skysafari;

public class SkyData {

    /**
     * Sun and planets take consecutive values 0 through 9. Each planet's single digit becomes the
     * hundreds digit of its moons' ids below.
     */
    public static final int SUN = 0;
    public static final int MERCURY = 1;
    public static final int VENUS = 2;
    public static final int EARTH = 3;
    public static final int MARS = 4;
    public static final int JUPITER = 5;
    public static final int SATURN = 6;
    public static final int URANUS = 7;
    public static final int NEPTUNE = 8;
    public static final int PLUTO = 9;

    /**
     * EARTH is 3, so the Moon's id 301 is 3 × 100 + 1. Every moon block below follows the same
     * rule.
     */
    public static final int MOON = 301;

    /**
     * Mars is 4, so its two moons are 401 and 402.
     */
    public static final int PHOBOS = 401;
    public static final int DEIMOS = 402;

    /**
     * Jupiter is 5. Its named and provisional moons together fill 501 to 563 without a gap.
     */
    public static final int IO = 501;
    public static final int EUROPA = 502;
    public static final int GANYMEDE = 503;
    public static final int CALLISTO = 504;

    public static final int AMALTHEA = 505;
    public static final int HIMALIA = 506;
    public static final int ELARA = 507;
    public static final int PASIPHAE = 508;
    public static final int SINOPE = 509;
    public static final int LYSITHEA = 510;
    public static final int CARME = 511;
    public static final int ANANKE = 512;
    public static final int LEDA = 513;
    public static final int THEBE = 514;
    public static final int ADRASTEA = 515;
    public static final int METIS = 516;

    /**
     * Numbering continues straight on from METIS at 516, so KORE ends the named run at 549.
     */
    public static final int CALLIRRHOE = 517;
    public static final int THEMISTO = 518;
    public static final int MEGACLITE = 519;
    public static final int TAYGETE = 520;
    public static final int CHALDENE = 521;
    public static final int HARPALYKE = 522;
    public static final int KALYKE = 523;
    public static final int IOCASTE = 524;
    public static final int ERINOME = 525;
    public static final int ISONOE = 526;
    public static final int PRAXIDIKE = 527;
    public static final int AUTONOE = 528;
    public static final int THYONE = 529;
    public static final int HERMIPPE = 530;
    public static final int AITNE = 531;
    public static final int EURYDOME = 532;
    public static final int EUANTHE = 533;
    public static final int EUPORIE = 534;
    public static final int ORTHOSIE = 535;
    public static final int SPONDE = 536;
    public static final int KALE = 537;
    public static final int PASITHEE = 538;
    public static final int HEGEMONE = 539;
    public static final int MNEME = 540;
    public static final int AOEDE = 541;
    public static final int THELXINOE = 542;
    public static final int ARCHE = 543;
    public static final int KALLICHORE = 544;
    public static final int HELIKE = 545;
    public static final int CARPO = 546;
    public static final int EUKELADE = 547;
    public static final int CYLLENE = 548;
    public static final int KORE = 549;
    /**
     * Provisional designations take the next ids, 550 to 563. Declaration order sets the number,
     * not the year in the name, so S2000J11 sits at 553 between S2003J4 and S2003J5.
     */
    public static final int S2003J2 = 550;
    public static final int S2003J3 = 551;
    public static final int S2003J4 = 552;
    public static final int S2000J11 = 553;
    public static final int S2003J5 = 554;
    public static final int S2003J9 = 555;
    public static final int S2003J10 = 556;
    public static final int S2003J12 = 557;
    public static final int S2003J15 = 558;
    public static final int S2003J16 = 559;
    public static final int S2003J17 = 560;
    public static final int S2003J18 = 561;
    public static final int S2003J19 = 562;
    public static final int S2003J23 = 563;

    /**
     * Saturn's provisional moons are declared before the named ones but numbered after them.
     * TARQEQ is 652, so these run 653 to 660.
     */
    public static final int S2004S7 = 653;
    public static final int S2004S12 = 654;
    public static final int S2004S13 = 655;
    public static final int S2004S17 = 656;
    public static final int S2006S1 = 657;
    public static final int S2006S3 = 658;
    public static final int S2007S2 = 659;
    public static final int S2007S3 = 660;

    /**
     * Saturn is 6, and its named moons occupy 601 to 652 contiguously.
     */
    public static final int MIMAS = 601;
    public static final int ENCELADUS = 602;
    public static final int TETHYS = 603;
    public static final int DIONE = 604;
    public static final int RHEA = 605;
    public static final int TITAN = 606;
    public static final int HYPERION = 607;
    public static final int IAPETUS = 608;
    public static final int PHOEBE = 609;
    public static final int JANUS = 610;
    public static final int EPIMETHEUS = 611;
    public static final int HELENE = 612;
    public static final int TELESTO = 613;
    public static final int CALYPSO = 614;
    public static final int ATLAS = 615;
    public static final int PROMETHEUS = 616;
    public static final int PANDORA = 617;
    public static final int PAN = 618;
    public static final int YMIR = 619;
    public static final int PAALIAQ = 620;
    public static final int TARVOS = 621;
    public static final int IJIRAQ = 622;
    public static final int SUTTUNGR = 623;
    public static final int KIVIUQ = 624;
    public static final int MUNDILFARI = 625;
    public static final int ALBIORIX = 626;
    public static final int SKATHI = 627;
    public static final int ERRIAPUS = 628;
    public static final int SIARNAQ = 629;
    public static final int THRYMR = 630;
    public static final int NARVI = 631;
    public static final int METHONE = 632;
    public static final int PALLENE = 633;
    public static final int POLYDEUCES = 634;
    public static final int DAPHNIS = 635;
    public static final int AEGIR = 636;
    public static final int BEBHIONN = 637;
    public static final int BERGELMIR = 638;
    public static final int BESTLA = 639;
    public static final int FARBAUTI = 640;
    public static final int FENRIR = 641;
    public static final int FORNJOT = 642;
    public static final int HATI = 643;
    public static final int HYROKKIN = 644;
    public static final int KARI = 645;
    public static final int LOGE = 646;
    public static final int SKOLL = 647;
    public static final int SURTUR = 648;
    public static final int ANTHE = 649;
    public static final int JARNSAXA = 650;
    public static final int GREIP = 651;
    public static final int TARQEQ = 652;

    /**
     * Uranus is 7. MIRANDA is declared first yet holds 705, while ARIEL through OBERON take 701 to
     * 704, so the block still covers 701 to 727 with no gap.
     */
    public static final int MIRANDA = 705;
    public static final int ARIEL = 701;
    public static final int UMBRIEL = 702;
    public static final int TITANIA = 703;
    public static final int OBERON = 704;
    public static final int CORDELIA = 706;
    public static final int OPHELIA = 707;
    public static final int BIANCA = 708;
    public static final int CRESSIDA = 709;
    public static final int DESDEMONIA = 710;
    public static final int JULIET = 711;
    public static final int PORTIA = 712;
    public static final int ROSALIND = 713;
    public static final int BELINDA = 714;
    public static final int PUCK = 715;
    public static final int CALIBAN = 716;
    public static final int SYCORAX = 717;
    public static final int PROSPERO = 718;
    public static final int SETEBOS = 719;
    public static final int STEPHANO = 720;
    public static final int TRINCULO = 721;
    public static final int FRANCISCO = 722;
    public static final int MARGARET = 723;
    public static final int FERDINAND = 724;
    public static final int PERDITA = 725;
    public static final int MAB = 726;
    public static final int CUPID = 727;

    /**
     * Neptune is 8, giving 801 to 813.
     */
    public static final int TRITON = 801;
    public static final int NEREID = 802;
    public static final int NAIAD = 803;
    public static final int THALASSA = 804;
    public static final int DESPINA = 805;
    public static final int GALATEA = 806;
    public static final int LARISSA = 807;
    public static final int PROTEUS = 808;
    public static final int HALIMEDE = 809;
    public static final int PSAMATHE = 810;
    public static final int SAO = 811;
    public static final int LAOMEDEIA = 812;
    public static final int NESO = 813;

    /**
     * PLUTO is 9, so its three moons are 901 to 903.
     */
    public static final int CHARON = 901;
    public static final int NIX = 902;
    public static final int HYDRA = 903;


    /**
     * Catalog ids meant for the top byte of a packed object number. Only Messier and Caldwell have
     * packing helpers here.
     */
    public static final int CATALOG_MESSIER = 130;
    public static final int CATALOG_NGC = 131;
    public static final int CATALOG_IC = 132;
    public static final int CATALOG_CALDWELL = 133;

    // Catalog id in the top byte, object number in the rest
    public static int MESSIER_NUM(int n) { return (CATALOG_MESSIER << 24 | n); }
    /**
     * Caldwell uses the same packing with 133 (0x85), so CALDWELL_NUM(20) is 0x85000014. Both
     * helpers OR rather than add, so n must stay at or below 16777215 or its high bits merge into
     * the catalog byte. Both catalog ids exceed 127, so the packed int is negative:
     * MESSIER_NUM(31) is 0x8200001F, which is -2113929185.
     */
    public static int CALDWELL_NUM(int n) { return (CATALOG_CALDWELL << 24 | n); }

    public static final int DOUBLESTARNUM = 147;
    public static final int VARIABLESTARNUM = 115;

    /**
     * Native calls that each work on a caller-supplied SkyObjectID or DoubleStar and return a
     * boolean. The variants with an int idx also take an index.
     */
    public static native boolean updateSkyObjectID (SkyObjectID obj);
    public static native boolean getVariableStar (int idx, SkyObjectID obj);
    public static native boolean getDoubleStar (int idx, SkyObjectID obj);
    public static native boolean getDoubleStarData (int idx, DoubleStar obj);
    public static native int readSatelliteFrequencyData ( String path );
    public static native int updateSatelliteFrequencyData ( String file );

    /**
     * Turn text into a long catalog number, passing jd to native code along with the name.
     * catalogNumberToString below turns such a long back into text.
     */
    public static native long stringToDeepSkyCatalogNumber(String starName, long jd);
    public static native long stringToStarCatalogNumber(String starName, long jd);
    public static native long stringToCatalogNumber(String catalogID);

    /**
     * Returns a string representation of a celestial object's identifier.
     * @param id the object's catalog ID (the id field in the SkyObjectID structure)
     * @param asName if true, the object is formatted as a named object, otherwise
     *	it's formatted like a unique identifier
     * @return the string
     */
    public static native String catalogNumberToString(long id, boolean asName);

}
