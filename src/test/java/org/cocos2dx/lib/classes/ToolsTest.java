/*
 * Checks TinyCommonTools unit conversions, file writing, manifest and resource lookups, file URIs
 * and stream copying. It also checks the small BadamJsonObject, TmpData and TemplateClass types,
 * each against a fixed input with a known result.
 */
package org.cocos2dx.lib.classes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;


import lib.badambiz.template.TemplateClass;

import org.cocos2dx.lib.common.TmpData;
import org.cocos2dx.lua.TestHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    @Test
    public void dipAndPxConvertByDensity() {
        // At 440 dpi the density is 2.75: 10 dp is 27.5 px, expected as 28, and 10 px is about
        // 3.64 dp, expected as 4, so both directions round to the nearest whole number.
        RuntimeEnvironment.setQualifiers("440dpi");
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(28, TinyCommonTools.dip2px(app, 10f));
        assertEquals(4, TinyCommonTools.px2dip(app, 10));
    }

    @Test
    public void externalFileIsWrittenInBase64OrPlain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File f = new File(app.getExternalFilesDir(null), "out.txt");
        // With the flag true, the text is written as Base64 of its UTF-8 bytes; with false, it is
        // written as given and replaces the earlier content.
        TinyCommonTools.writeExternalFile(app, "out.txt", "héllo", true);
        awaitContent(f, "aMOpbGxv");
        TinyCommonTools.writeExternalFile(app, "out.txt", "plain", false);
        awaitContent(f, "plain");
    }

    /**
     * The write finishes off the calling thread, so this checks every 20 ms for up to 100 rounds,
     * about 2 s, until the file holds the wanted text, then asserts on the last read.
     */
    private static void awaitContent(File f, String want) throws Exception {
        String got = null;
        for (int i = 0; i < 100 && !want.equals(got); i++) {
            Thread.sleep(20);
            got = f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : null;
        }
        assertEquals(want, got);
    }

    @Test
    public void manifestResourcesFilesAndStreams() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("google", TinyCommonTools.getMetaData(app, "UMENG_CHANNEL", "x"));
        // The stored value is a string, so asking with an Integer default returns the default
        // rather than a converted value.
        assertEquals(7, (int) TinyCommonTools.getMetaData(app, "UMENG_CHANNEL", 7));
        assertEquals("x", TinyCommonTools.getMetaData(app, "NO_SUCH_KEY", "x"));
        assertEquals("Game", TinyCommonTools.getStringData(app, "app_name", "x"));
        assertEquals("x", TinyCommonTools.getStringData(app, "no_such_name", "x"));
        // Resets the provider state so the content URI is built from this test's paths.
        TestHost.resetFileProvider();
        Uri uri = TinyCommonTools.getFileUri(app, new File(app.getFilesDir(), "a/b.png"));
        // A file under the files dir maps to the provider authority with the files path prefix; a
        // file outside that root, or a null file, gives null.
        assertEquals("content://org.cocos2dx.lua.provider/files/a/b.png", uri.toString());
        assertNull(TinyCommonTools.getFileUri(app, new File("/outside/b.png")));
        assertNull(TinyCommonTools.getFileUri(app, null));
        // Bytes 0 to 2999 cast to byte repeat the -128 to 127 cycle, so a copy with dropped or
        // reordered chunks would not match.
        byte[] data = new byte[3000];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        assertArrayEquals(data, TinyCommonTools.cloneInputStream(new ByteArrayInputStream(data)).toByteArray());
        // A stream whose read throws gives null rather than a partial copy.
        assertNull(TinyCommonTools.cloneInputStream(new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("broken");
            }
        }));
    }

    @Test
    public void jsonObjectsTmpDataAndTemplate() {
        // put returns the same object, so calls can be chained on a new or parsed object.
        BadamJsonObject first = new BadamJsonObject().put("a", 1);
        BadamJsonObject second = new BadamJsonObject("{\"b\":\"x\"}").put("c", true);
        assertEquals("{\"a\":1}", first.string());
        assertEquals("{\"b\":\"x\",\"c\":true}", second.string());
        // Text that is not JSON gives an empty object rather than an exception.
        assertEquals("{}", new BadamJsonObject("not json").string());
        assertEquals("v", new TmpData<>("v", System.currentTimeMillis() + 60000).getData());
        // A deadline equal to the creation time has already passed when the data is read, so
        // getData returns null.
        assertNull(new TmpData<>("v", System.currentTimeMillis()).getData());
        TemplateClass.templateFunc();
        // templateFunc only logs its own name under the TemplateClass tag.
        assertEquals("templateFunc", ShadowLog.getLogsForTag("TemplateClass").get(0).msg);
    }
}
