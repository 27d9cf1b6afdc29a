package com.velbevan.pinshe;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildSmokeTest {
    @Test
    public void resourcesAreLinked() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.velbevan.pinshe.uniqueflag", context.getPackageName());
        assertEquals("Pinshe", context.getString(R.string.app_name));
    }
}
