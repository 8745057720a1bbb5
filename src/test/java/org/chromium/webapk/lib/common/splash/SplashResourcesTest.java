/*
 * Checks the splash resources with Robolectric. Every field of the nested R classes must resolve
 * back to its own type and name, one color value and the order of two dimensions must hold, and
 * the three splash layouts must inflate with the expected views.
 */
package org.chromium.webapk.lib.common.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SplashResourcesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Shared checks for each layout: the root carries the splash layout id, and the title is drawn
     * in the light title color.
     */
    private View inflate(int layout) {
        View root = LayoutInflater.from(app).inflate(layout, null);
        assertEquals(R.id.webapp_splash_screen_layout, root.getId());
        TextView name = root.findViewById(R.id.webapp_splash_screen_name);
        assertEquals(app.getColor(R.color.webapp_splash_title_light), name.getCurrentTextColor());
        return root;
    }

    @Test
    public void everyNumberNamesItsResource() throws Exception {
        Resources resources = app.getResources();
        // Each nested class of R stands for one resource type. For example,
        // R.color.webapp_grey_900 must resolve to "color/webapp_grey_900"; a mismatch means the id
        // points at another resource.
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field field : type.getFields()) {
                int id = field.getInt(null);
                assertEquals(type.getSimpleName() + "/" + field.getName(),
                        resources.getResourceTypeName(id) + "/" + resources.getResourceEntryName(id));
            }
        }
        assertEquals(0xFF212121, app.getColor(R.color.webapp_grey_900));
        // The minimum image size must stay below the ideal size.
        assertTrue(resources.getDimension(R.dimen.webapp_splash_image_size_minimum)
                < resources.getDimension(R.dimen.webapp_splash_image_size_ideal));

        // The large layout has both an icon and a spacer, and the small layout has an icon. The
        // no-icon layout must have none, so findViewById returns null.
        View large = inflate(R.layout.webapp_splash_screen_large);
        assertTrue(large.findViewById(R.id.webapp_splash_screen_icon) instanceof ImageView);
        assertTrue(large.findViewById(R.id.webapp_splash_space) instanceof Space);
        assertTrue(inflate(R.layout.webapp_splash_screen_small).findViewById(R.id.webapp_splash_screen_icon) instanceof ImageView);
        assertNull(inflate(R.layout.webapp_splash_screen_no_icon).findViewById(R.id.webapp_splash_screen_icon));
    }
}
