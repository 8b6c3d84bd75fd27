/*
 * Holds the name of the MyPref preference file, the keys read and written in it, and the wallpaper
 * image file names.
 */
package com.bravario.lafunder.kidspatternlock;

public class Constants {

    public final static String pref = "MyPref";
    public final static String lock = "lock";
    public final static String shouldLock = "locko";

    public final static String pat = "pat";
    public final static String dot = "dot";
    public final static String circle = "circle";
    public final static String vib = "vib";
    public final static String color = "color";
    public final static String pic = "pic";

    /**
     * CreateChangePattern loads this file from the wallpaper folder inside the app's files
     * directory.
     */
    public final static String imageName = "wallpaper.jpg";
    public final static String tempImageName = "wallpaperTemp.jpg";

    public final static String pin = "pin";

}
