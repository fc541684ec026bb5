package com.raldanix.android.raldanix.models;

/**
 * A tab of the online sessions screen. OnlineSessiosActivity only keeps an (empty) list of them;
 * its two tabs are fixed, so the class carries no data.
 */
public class SessionTabHandler {
}
