/*
 * Holds the app-scoped permission name strings for C2D_MESSAGE and MAPS_RECEIVE as constants.
 */
package com.mivilia.timesheetgeofence;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.mivilia.timesheetgeofence.permission.C2D_MESSAGE";
		public static final String MAPS_RECEIVE = "com.mivilia.timesheetgeofence.permission.MAPS_RECEIVE";
    }
}
