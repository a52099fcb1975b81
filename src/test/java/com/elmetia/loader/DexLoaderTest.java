/*
 * Checks DexLoader under Robolectric: extracting and loading a dex from a raw resource, its
 * reflection helpers, and the queue that holds callbacks until a mode is set. withElmetia builds a
 * context whose resources know only the raw name "elmetia" and always return the same prepared
 * stream, so each case controls exactly what DexLoader reads. resetMode runs after every case and
 * clears the static mode and pending queue, because both outlive a test instance.
 */
package com.elmetia.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import dalvik.system.DexClassLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DexLoaderTest {

    /**
     * Plain target for the reflection helpers, with one public field and one public one-argument
     * method.
     */
    public static class Target {
        public String name = "target";

        public String greet(String who) {
            return "hello " + who;
        }
    }

    /** A context whose raw resource "elmetia" holds a version, the name's bytes and inverted content. */
    private static Context withElmetia(String version, byte[] content) throws Exception {
        // Layout written: a modified-UTF-8 version string, then the name's bytes, then each
        // content byte bitwise-inverted. For content {1, 2, 3, 0xFE}, the stream carries {0xFE,
        // 0xFD, 0xFC, 0x01} after the header.
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(raw);
        out.writeUTF(version);
        out.write("elmetia".getBytes());
        for (byte b : content) {
            out.write(~b);
        }
        final byte[] bytes = raw.toByteArray();
        final Context app = RuntimeEnvironment.getApplication();
        final Resources base = app.getResources();
        // Only getIdentifier and openRawResource are overridden. Any other name or type gives id
        // 0, and every open returns a fresh stream over the same bytes, whatever id is asked for.
        final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String defType, String defPackage) {
                return "elmetia".equals(name) && "raw".equals(defType) ? 0x7f0e0001 : 0;
            }

            @Override
            public InputStream openRawResource(int id) {
                return new ByteArrayInputStream(bytes);
            }
        };
        // The wrapper replaces only the resources. The files dir and shared preferences stay the
        // application's, so the extracted file and preference can be checked there.
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }

    @After
    public void resetMode() {
        DexLoader.setMode(0);
        DexLoader.pendingCallbacks.clear();
    }

    @Test
    public void prepareLoaderExtractsAndRetriesUntilClassLoads() throws Exception {
        Context context = withElmetia("v1", new byte[] {1, 2, 3, (byte) 0xFE});
        // The loader comes back in the first slot and the second slot is null. The extracted file
        // holds the bytes with the inversion undone, and no dex version is left under that
        // preference key.
        Object[] info = DexLoader.prepareLoader(context);
        File dex = new File(context.getFilesDir(), "elmetia-dex/dex/elmetia.dex");
        assertTrue(info[0] instanceof DexClassLoader);
        assertNull(info[1]);
        assertArrayEquals(new byte[] {1, 2, 3, (byte) 0xFE}, Files.readAllBytes(dex.toPath()));
        assertNull(context.getSharedPreferences("elmetia", 0).getString("kt_dex_version", null));

        // Because no version was stored, a second call with the same "v1" extracts again, and the
        // file now holds {9, 8}.
        context = withElmetia("v1", new byte[] {9, 8});
        DexLoader.prepareLoader(context);
        assertArrayEquals(new byte[] {9, 8}, Files.readAllBytes(dex.toPath()));
    }

    @Test
    public void prepareLoaderWithoutResourceGivesNull() {
        // The bare application has no "elmetia" raw resource, and prepareLoader answers null
        // instead of throwing.
        assertNull(DexLoader.prepareLoader(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void reflectionHelpers() {
        Target target = new Target();
        Class[] oneString = {String.class};
        // invokeMethod answers null both for a missing method and for a null target. getFieldValue
        // answers null for a missing field but throws NullPointerException for a null target.
        assertEquals("hello you", DexLoader.invokeMethod(target, "greet", oneString, "you"));
        assertNull(DexLoader.invokeMethod(target, "missing", oneString, "you"));
        assertNull(DexLoader.invokeMethod(null, "greet", oneString, "you"));
        assertEquals("target", DexLoader.getFieldValue(target, "name"));
        assertNull(DexLoader.getFieldValue(target, "missing"));
        assertThrows(NullPointerException.class, () -> DexLoader.getFieldValue(null, "name"));
        Context context = RuntimeEnvironment.getApplication();
        // A plain application context comes back as itself.
        assertSame(context, DexLoader.unwrapContext(context));
    }

    @Test
    public void callbacksWaitForMode() {
        final List<Boolean> results = new ArrayList<>();
        DexLoader.LoaderCallback callback = new DexLoader.LoaderCallback() {
            @Override
            public Object resolve(boolean useDexMode) {
                results.add(useDexMode);
                return useDexMode ? "dex" : "plain";
            }
        };
        // After reset, mode 0 means undecided: dispatch queues the callback, answers null and
        // resolves nothing yet.
        assertNull(DexLoader.dispatchResult(callback));
        assertTrue(results.isEmpty());
        // The first flush resolves the queued callback with true and empties the queue. The second
        // finds nothing, so results holds a single entry.
        DexLoader.flushPending();
        DexLoader.flushPending();
        assertEquals(List.of(true), results);
        // Mode 1 resolves at once with true and mode 2 with false, and dispatch returns the
        // callback's own answer.
        DexLoader.setMode(1);
        assertEquals("dex", DexLoader.dispatchResult(callback));
        DexLoader.setMode(2);
        assertEquals("plain", DexLoader.dispatchResult(callback));
    }

    @Test
    public void callbackQueuedByAnotherThreadDuringFlushIsKept() throws Exception {
        final List<Boolean> results = new ArrayList<>();
        final DexLoader.LoaderCallback late = new DexLoader.LoaderCallback() {
            @Override
            public Object resolve(boolean useDexMode) {
                return results.add(useDexMode);
            }
        };
        // Queues from another thread while the outer callback is being resolved inside
        // flushPending.
        final Thread other = new Thread(() -> DexLoader.dispatchResult(late));
        DexLoader.dispatchResult(new DexLoader.LoaderCallback() {
            @Override
            public Object resolve(boolean useDexMode) {
                other.start();
                try {
                    other.join(200);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return null;
            }
        });
        // The outer callback starts the other thread and waits at most 200 ms for it, so the late
        // dispatch may block until this flush ends. Either way, it must end up queued: this flush
        // must not run it or drop it.
        DexLoader.flushPending();
        other.join();
        assertTrue(results.isEmpty());
        // Only the next flush resolves the late callback, with true.
        DexLoader.flushPending();
        assertEquals(List.of(true), results);
    }
}
