/*
 * Stand-in for the device's platform class amazon.os.AmazonUserManager, which no registry serves:
 * the USER_SERVICE system service, told at construction which profiles are children.
 */
package amazon.os;

import android.content.Context;
import android.os.UserManager;

import java.util.Arrays;

public class AmazonUserManager extends UserManager {
    private final int[] mChildProfileIds;

    public AmazonUserManager(final Context context, final int... childProfileIds) {
        super(context, null);
        this.mChildProfileIds = childProfileIds.clone();
    }

    /**
     * Whether the given profile belongs to a child.
     */
    public boolean isUserAChild(final int profileId) {
        return Arrays.stream(mChildProfileIds).anyMatch(id -> id == profileId);
    }
}
