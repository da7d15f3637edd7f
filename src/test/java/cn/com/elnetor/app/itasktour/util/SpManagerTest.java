/*
 * Runs under Robolectric with a plain Application in place of the app's own, then checks that a
 * setting saved through SpManager reads back after SpManager is initialized again on the same
 * preference file.
 */
package cn.com.elnetor.app.itasktour.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import cn.com.elnetor.app.itasktour.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpManagerTest {

    @Test
    public void settingSurvivesANewInstance() {
        Context context = RuntimeEnvironment.getApplication();
        // The package and string checks confirm that the app's resources still load with the plain
        // Application.
        assertEquals("cn.com.elnetor.app.itasktour", context.getPackageName());
        assertEquals(context.getString(R.string.app_name), context.getResources().getString(R.string.app_name));
        SpManager.initialize(context, context.getPackageName() + "_preference", Context.MODE_PRIVATE);
        SpManager.getInstance().saveSetting("CUSTOMSERVERTYPE", "3");
        // The second initialize uses the same file name and mode, so the read goes to the same
        // preferences the save wrote; reading "3" shows the value was kept there.
        SpManager.initialize(context, context.getPackageName() + "_preference", Context.MODE_PRIVATE);
        assertEquals("3", SpManager.getInstance().getSetting("CUSTOMSERVERTYPE"));
    }
}
