package com.gardazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.gardazo.app.activities.InstructionsScreenActivity;
import com.gardazo.app.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void newUserWithoutTheSiteReachesTheNoInternetInstructions() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertEquals(InstructionsScreenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra(InstructionsScreenActivity.INSTRUCTION_TYPE, 0));

        InstructionsScreenActivity instructions = Robolectric.buildActivity(InstructionsScreenActivity.class, next).setup().get();
        instructions.findViewById(R.id.activity_instructions_screen_OKButton).performClick();
        assertTrue(instructions.isFinishing());
    }
}
