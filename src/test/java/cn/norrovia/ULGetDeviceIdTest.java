/*
 * Checks ULGetDeviceId under Robolectric: the user id is stored in the "ul_sp" preferences under
 * "sp_devices_id", and getMD5 returns the hex digest in the case that is asked for.
 */
package cn.norrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import cn.norrovia.utils.ULGetDeviceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ULGetDeviceIdTest {
    @Test
    public void userIdIsBuiltOnceStoredAndKept() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String userId = ULGetDeviceId.getUserId(activity);
        assertFalse(userId.isEmpty());
        SharedPreferences sharedPreferences = activity.getSharedPreferences("ul_sp", Context.MODE_PRIVATE);
        assertEquals(userId, sharedPreferences.getString("sp_devices_id", null));

        // After the stored value is overwritten, a later call still returns the first id, so later
        // calls do not re-read it from the preference.
        sharedPreferences.edit().putString("sp_devices_id", "changed").commit();
        assertEquals(userId, ULGetDeviceId.getUserId(activity));
    }

    @Test
    public void md5IsLowerOrUpperCaseHex() {
        // The boolean only picks the case of the hex letters; the digits are the same in both.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", ULGetDeviceId.getMD5("abc", false));
        assertEquals("900150983CD24FB0D6963F7D28E17F72", ULGetDeviceId.getMD5("abc", true));
    }
}
