/*
 * Checks, under Robolectric, which language QueueLayout shows and how its rank row behaves. Each
 * test picks a URL type by writing sp_url_type into ConfigHandler and clearing BCoreUrls' cached
 * mURLS, so the next read sees the new type. saveConfig copies ConfigHandler's values before each
 * test, and restoreConfig puts them back and clears the cache again, so one test's configuration
 * can't leak into the next. assertPanel looks up the expected texts for a language code in
 * QueueConstants and compares them with the layout's children: the title at index 0, the rank row
 * at index 1 and the tip at index 2.
 */
package com.mellerel.framework.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvano.bcore.base.BCoreUrls;
import com.elvano.bcore.module.config.ConfigHandler;
import com.mellerel.framework.constant.view.PathView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class QueueLayoutTest {
    private Map<String, String> savedConfig;

    @Before
    public void saveConfig() throws Exception {
        // Copied because configValues returns ConfigHandler's own map, not a snapshot, so holding
        // the reference would not keep the values as they were before the test.
        savedConfig = new HashMap<>(configValues());
    }

    @After
    public void restoreConfig() throws Exception {
        // The cache is cleared after the restore, not before, so BCoreUrls rebuilds from the
        // restored values on its next use.
        ConfigHandler.getInstance().setConfigInfo(savedConfig);
        resetUrls();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> configValues() throws Exception {
        // Reflection on the private mValues field is the only way the test gets the whole map at
        // once.
        Field f = ConfigHandler.class.getDeclaredField("mValues");
        f.setAccessible(true);
        return (Map<String, String>) f.get(ConfigHandler.getInstance());
    }

    /** BCoreUrls keeps its state from first use: set sp_url_type and make it read again. */
    private static void useUrlType(String type) throws Exception {
        Map<String, String> values = new HashMap<>();
        values.put("sp_url_type", type);
        ConfigHandler.getInstance().setConfigInfo(values);
        resetUrls();
    }

    private static void resetUrls() throws Exception {
        Field f = BCoreUrls.class.getDeclaredField("mURLS");
        f.setAccessible(true);
        // The field is set on the singleton instance; null here drops the cached URL list.
        f.set(BCoreUrls.getInstance(), null);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Title, label after the rank and tip are all the texts of the given key. */
    private static void assertPanel(QueueLayout layout, String code) {
        // The row of LANGUAGE_CONTENT is the index of code in LANGUAGE_CODE, so the two arrays
        // must stay in the same order; an unknown code gives index -1 and an
        // ArrayIndexOutOfBoundsException.
        String[] content =
                QueueConstants.LANGUAGE_CONTENT[Arrays.asList(QueueConstants.LANGUAGE_CODE).indexOf(code)];
        // Inside the row, child 0 is the spinner, child 1 the rank number and child 2 the label
        // checked below.
        LinearLayout row = (LinearLayout) layout.getChildAt(1);
        assertEquals(content[0], text(layout.getChildAt(0)));
        assertEquals(content[1], text(row.getChildAt(2)));
        // The tip may be any of entries 2 to 5 (the subList end is exclusive), so the test accepts
        // whichever one the layout picked.
        assertTrue(Arrays.asList(content).subList(2, 6).contains(text(layout.getChildAt(2))));
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void showsPanelInChineseOrDeviceLanguageAndRefreshesRank() throws Exception {
        // Type 1 on a zh-rTW device still expects the zh_cn panel, so this type does not follow
        // the device language.
        useUrlType("1");
        QueueLayout layout = new QueueLayout(RuntimeEnvironment.getApplication());
        assertPanel(layout, "zh_cn");
        LinearLayout row = (LinearLayout) layout.getChildAt(1);
        View spinner = row.getChildAt(0);
        assertTrue(spinner instanceof PathView);
        // A running spinner carries an animation; endQueue is expected to take it away.
        assertNotNull(spinner.getAnimation()); // turning
        // refreshQueue puts the given text unchanged into the rank view, row child 1.
        layout.refreshQueue("12");
        assertEquals("12", text(row.getChildAt(1)));
        layout.endQueue();
        assertNull(spinner.getAnimation());

        // Only a layout built after the switch sees the new type, which is why a second
        // QueueLayout is created.
        useUrlType("2"); // as in the configuration file: foreign
        assertPanel(new QueueLayout(RuntimeEnvironment.getApplication()), "zh_tw");
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void foreignFallsBackToLanguageThenFirstEntry() throws Exception {
        useUrlType("2");
        assertPanel(new QueueLayout(RuntimeEnvironment.getApplication()), "en");
        // New qualifiers affect only layouts built afterwards; with ja-rJP nothing matches, so the
        // panel falls back to index 0 of LANGUAGE_CODE.
        RuntimeEnvironment.setQualifiers("ja-rJP");
        assertPanel(new QueueLayout(RuntimeEnvironment.getApplication()),
                QueueConstants.LANGUAGE_CODE[0]);
    }
}
