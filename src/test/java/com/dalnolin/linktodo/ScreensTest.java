/*
 * Launches each listed screen under Robolectric with the same intent, then reads the screen's own
 * fields by reflection. Every field annotated FindView must hold a view, and every FindViewArray
 * field must hold no null element. A layout that lacks an id one of these fields binds fails here,
 * and the message names the screen and the field.
 */
package com.dalnolin.linktodo;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.dalnolin.linktodo._main.invite.InviteActivity;
import com.dalnolin.linktodo._main.login.LoginActivity;
import com.dalnolin.linktodo._main.settings.SettingsActivity;
import com.dalnolin.linktodo._main.tag.TagActivity;
import com.dalnolin.linktodo._main.todo.ToDoActivity;
import com.dalnolin.linktodo._main.write_tag.WriteTagActivity;
import com.dalnolin.linktodo._main.write_todo.WriteToDoActivity;
import com.dalnolin.linktodo.web.WebActivity;
import com.dalnolin.sdk.annontation.CustomAnnontationInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Every screen inflates with each view its fields bind.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void everyScreenBindsAllItsViews() throws Exception {
        // Host.start is called before any activity is built, as every test in these files does.
        Host.start("device-screens");
        Class<?>[] screens = {LoginActivity.class, TagActivity.class, ToDoActivity.class, WriteTagActivity.class,
                WriteToDoActivity.class, InviteActivity.class, SettingsActivity.class, WebActivity.class};
        for (Class<?> screen : screens) {
            // Every screen gets the same url extra. setup() drives the activity through create,
            // start and resume, so any binding done in those steps has run before the fields are
            // read.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("url", "example.com");
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
            // getDeclaredFields lists only fields declared on the screen class itself, so views
            // bound in a superclass are not checked here.
            for (Field field : screen.getDeclaredFields()) {
                // setAccessible lets private fields be read; the assertion message reads like
                // LoginActivity.fieldName.
                field.setAccessible(true);
                if (field.isAnnotationPresent(CustomAnnontationInterface.FindView.class)) {
                    assertNotNull(screen.getSimpleName() + "." + field.getName(), field.get(activity));
                } else if (field.isAnnotationPresent(CustomAnnontationInterface.FindViewArray.class)) {
                    // The array is cast to Object[] and each slot is checked, so one unbound
                    // element fails the test even though the array exists; a null array throws
                    // instead.
                    for (Object view : (Object[]) field.get(activity)) {
                        assertNotNull(screen.getSimpleName() + "." + field.getName(), view);
                    }
                }
            }
        }
    }
}
