package com.dalnolin.linktodo._main.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dalnolin.linktodo.Host;
import com.dalnolin.linktodo._main.tag.TagActivity;
import com.dalnolin.linktodo.application.Keys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.SERVER.reset();
        Host.start(app, "device-login");
    }

    LoginActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LoginActivity.class);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    @Test
    public void startChecksVersionLogsInAndOpensTheTagList() {
        LoginActivity login = launch();
        Host.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        TagActivity tags = Host.next(login, TagActivity.class);
        assertTrue(login.isFinishing());
        assertEquals(6, Keys.getUID(app).length());
        assertFalse(Keys.getAKey(app).isEmpty());
        Host.until(() -> tags.findViewById(com.dalnolin.linktodo.R.id.layout_empty).getVisibility() == android.view.View.VISIBLE);
    }
}
