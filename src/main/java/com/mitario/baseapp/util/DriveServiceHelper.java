package com.mitario.baseapp.util;

/**
 * Helper for the user's cloud drive backup. MainApplication only keeps a reference to one
 * (getDriveHelper / setDriveHelper) and no code creates or calls it, so it has no members.
 */
public class DriveServiceHelper {
}
