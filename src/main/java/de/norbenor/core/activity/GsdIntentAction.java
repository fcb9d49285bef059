package de.norbenor.core.activity;

/**
 * Actions passed between activities as the intent extra "action".
 * None is used when an intent carries no action.
 */
public enum GsdIntentAction {
    None,
    Edit,
    New,
    Logout,
    Refresh,
    Selector,
    MainImage,
    Camera,
    Gallery,
    TokenInvalid,
    LicenceExpired
}
