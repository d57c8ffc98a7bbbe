/*
 * Serializable holder of one screen name, set in the constructor and never changed afterwards.
 */
package com.vellelia.truelifelogin.models;

import java.io.Serializable;

public class Screens implements Serializable {
    private String ScreenName;

    public Screens(String screenName) {
        ScreenName = screenName;
    }

    public String getScreenName() {
        return ScreenName;
    }
}
