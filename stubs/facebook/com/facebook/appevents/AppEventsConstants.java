package com.facebook.appevents;

/**
 * Stand-in for the Facebook SDK's AppEventsConstants: names of app events and their parameters.
 */
public final class AppEventsConstants {
    public static final String EVENT_NAME_COMPLETED_REGISTRATION = "fb_mobile_complete_registration";
    public static final String EVENT_PARAM_REGISTRATION_METHOD = "fb_registration_method";

    private AppEventsConstants() {
    }
}
