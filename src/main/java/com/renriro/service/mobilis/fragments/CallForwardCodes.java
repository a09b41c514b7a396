/*
 * Maps a forwarding type number to a title string resource and a set of dial-code strings. The
 * constructor picks all of them once, using the same switch on type in both loaders. Types 0 to 3
 * each get their own title and codes; any other value leaves the title at 0 and every code null.
 * CallForwardingFragment reads the getters to build what it dials.
 */
package com.renriro.service.mobilis.fragments;

import com.renriro.service.mobilis.R;

class CallForwardCodes {
    /**
     * type is kept only so the two loaders can switch on it; titleRes is the id returned by
     * getTitle.
     */
    private int titleRes, type;
    private String activationCode, forwardCode, statusCode, deactivateCode, deactivateAllCode, cancelCode;

    public CallForwardCodes(int type) {
        this.type = type;
        // Both loaders read the type field, so it must be assigned before either runs.
        titleRes = loadTitle();
        loadCodes();
    }

    private int loadTitle() {
        switch (type) {
            case 0:
                return R.string.renvoie_appel_per_title;
            case 1:
                return R.string.renvoie_appel_offline_title;
            case 2:
                return R.string.renvoie_appel_busy_title;
            case 3:
                return R.string.renvoie_appel_no_res_title;
        }
        // Reached for any type outside 0 to 3.
        return 0;
    }

    private void loadCodes() {
        switch (type) {
            case 0:
                // activationCode ends with an open star so that a target number and a closing hash
                // can be appended to it.
                activationCode = "**21*";
                forwardCode = "*21*644#";
                statusCode = "*#21#";
                deactivateCode = "#21#";
                cancelCode = "*21#";
                deactivateAllCode = "##21#";
                break;
            case 1:
                activationCode = "**62*";
                forwardCode = "*62*644#";
                statusCode = "*#62#";
                deactivateCode = "#62#";
                cancelCode = "*62#";
                deactivateAllCode = "##62#";
                break;
            case 2:
                activationCode = "**67*";
                forwardCode = "*67*644#";
                statusCode = "*#67#";
                deactivateCode = "#67#";
                cancelCode = "*67#";
                deactivateAllCode = "##67#";
                break;
            case 3:
                activationCode = "**61*";
                forwardCode = "*61*644#";
                statusCode = "*#61#";
                deactivateCode = "#61#";
                cancelCode = "*61#";
                deactivateAllCode = "##61#";
                break;
        }
    }

    public int getTitle() {
        return titleRes;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getDeactivateAllCode() {
        return deactivateAllCode;
    }

    public String getForwardCode() {
        return forwardCode;
    }
}
