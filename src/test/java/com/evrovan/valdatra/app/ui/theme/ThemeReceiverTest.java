package com.evrovan.valdatra.app.ui.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A theme broadcast (the manifest's ThemeReceiver) stores the theme id and skin path, and
 * ThemeManager then hands its listeners the skin's strings (colours) and images.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeReceiverTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void themeBroadcastChangesWhatListenersGet() throws Exception {
        final ThemeManager themes = ThemeManager.getInstance();
        final List<Integer> colors = new ArrayList<Integer>();
        final List<BitmapDrawable> images = new ArrayList<BitmapDrawable>();
        OnThemeListener listener = new OnThemeListener() {
            @Override
            public void onChangeTheme() {
                colors.add(themes.getThemeColor("title_color"));
                images.add(themes.getThemeBitmap("title_bg.png"));
            }
        };
        themes.registerThemeListner(listener);
        try {
            assertTrue(themes.isDefaultTheme());
            assertNull(themes.getThemeBitmap("title_bg.png"));

            sendTheme("12", skin("blue", "#ff1020c0", 8));
            assertEquals(1, colors.size());
            assertEquals(0xff1020c0, (int) colors.get(0));
            assertNotNull(images.get(0));
            assertEquals(8, images.get(0).getBitmap().getWidth());
            assertTrue(!themes.isDefaultTheme());

            // another skin: the listeners get its values, not the cached ones of the first
            sendTheme("13", skin("red", "#ffc01010", 6));
            assertEquals(2, colors.size());
            assertEquals(0xffc01010, (int) colors.get(1));
            assertEquals(6, images.get(1).getBitmap().getWidth());
            assertEquals("13", ThemeReceiver.getWidgetThemeId());
        } finally {
            themes.unregisterThemeListner(listener);
        }
    }

    /** A skin folder as the launcher lays it out: widget/valdatra/Strings.xml and the images. */
    private File skin(String name, String titleColor, int imageWidth) throws Exception {
        File dir = new File(tmp.getRoot(), name + "/widget/valdatra");
        dir.mkdirs();
        Files.write(new File(dir, "Strings.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<resources><color name=\"title_color\">" + titleColor + "</color></resources>").getBytes("UTF-8"));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "title_bg.png"))) {
            Bitmap.createBitmap(imageWidth, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new File(tmp.getRoot(), name);
    }

    private static void sendTheme(String themeId, File skinPath) {
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.sendBroadcast(new Intent(ThemeReceiver.WIDGET_ACTION).putExtra("themeid", themeId)
                .putExtra("skinPath", skinPath.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
