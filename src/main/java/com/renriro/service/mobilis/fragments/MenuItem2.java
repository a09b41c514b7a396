/*
 * Holds the values of one menu row. The constructor sets all of them, and only the index can
 * change afterwards, through setIndex.
 */
package com.renriro.service.mobilis.fragments;

/**
 * One menu row: the title shown, the mode that decides what a tap does, the code it dials or
 * opens, and its position in the catalog.
 */
class MenuItem2 {
    private String title;
    private String mode;
    private String code;
    private int index;

    /**
     * No argument is checked, so a null title, mode or code reaches the getters unchanged.
     */
    MenuItem2(String title, String mode, String code, int index) {
        this.title = title;
        this.mode = mode;
        this.code = code;
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The same text as the title: the catalog lists names, the adapter shows titles.
     */
    public String getName() {
        return title;
    }

    public String getMode() {
        return mode;
    }

    public String getCode() {
        return code;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
