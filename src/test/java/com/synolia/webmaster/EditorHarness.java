package com.synolia.webmaster;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** Starts the Editor as Android does and drives it as a user would; shared by the job tests. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class EditorHarness {
    ActivityController<Editor> activity;
    Editor editor;
    File dir;

    @Before
    public void freshApp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        dir = new File(Environment.getExternalStorageDirectory(), "site");
        dir.mkdirs();
    }

    /** The manifest's launcher intent. */
    Editor start() {
        return start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.synolia.webmaster"));
    }

    Editor open(File file) {
        return start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)).setClass(RuntimeEnvironment.getApplication(), Editor.class));
    }

    Editor start(Intent intent) {
        activity = Robolectric.buildActivity(Editor.class, intent).setup();
        editor = activity.get();
        waitFor(() -> editor.loadingPanel.getVisibility() == View.GONE && watching());
        return editor;
    }

    /** Stops the running editor as Android does when the user leaves it. */
    void stop() {
        activity.pause().stop().destroy();
    }

    /** Whether the editor's text watcher, subscribed on a background thread, is in place. */
    boolean watching() {
        try {
            Field field = android.widget.TextView.class.getDeclaredField("mListeners");
            field.setAccessible(true);
            List<?> listeners = (List<?>) field.get(editor.sourceEditor);
            return listeners != null && listeners.stream().anyMatch(l -> l instanceof UndoTextWatcher);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the 100-200 ms panel animations run to their end. */
    static void animate() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Idles the main looper until the condition holds, for at most five seconds. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Types one character at a time at the cursor, as a keyboard does. */
    void type(String text) {
        for (char c : text.toCharArray()) {
            SourceEditor source = editor.sourceEditor;
            source.getText().replace(source.getSelectionStart(), source.getSelectionEnd(), String.valueOf(c));
            idle();
        }
    }

    /** Enters each piece at the cursor in one edit and waits for its recolor pass, as a slow typist would. */
    void typeSlowly(String... pieces) {
        for (String piece : pieces) {
            SourceEditor source = editor.sourceEditor;
            source.getText().replace(source.getSelectionStart(), source.getSelectionEnd(), piece);
            waitFor(() -> source.recolorState == -1);
        }
    }

    /** Types and waits for the recolor pass that marks the buffer as changed. */
    void edit(String text) {
        type(text);
        waitFor(() -> editor.controller.settings.hasContent);
    }

    boolean key(int keyCode, int meta) {
        boolean handled = editor.sourceEditor.dispatchKeyEventPreIme(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, meta));
        idle();
        return handled;
    }

    void click(View view) {
        view.performClick();
        idle();
    }

    String text() {
        return editor.getEditorText().toString();
    }

    File write(String name, String text) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
