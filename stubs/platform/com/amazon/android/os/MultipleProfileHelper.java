/*
 * Stand-in for the device's platform class com.amazon.android.os.MultipleProfileHelper, which no
 * registry serves.
 */
package com.amazon.android.os;

import android.os.UserHandle;

public final class MultipleProfileHelper {

    private MultipleProfileHelper() {
    }

    /**
     * The profile of the calling process: its user id.
     */
    public static int myProfileId() {
        return UserHandle.myUserId();
    }
}
