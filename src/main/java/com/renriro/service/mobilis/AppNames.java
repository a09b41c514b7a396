/*
 * Holds one shared static array of four app name strings.
 */
package com.renriro.service.mobilis;

public class AppNames {
    public static final String[] appNames = {"elKhadra", "laWin", "Navigui", "Mobtasim"};
}
