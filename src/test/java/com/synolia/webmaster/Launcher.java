/*
 * Runs the app inside Robolectric as a single JUnit test and reports what one screen shows. System
 * properties choose the activity and, for the editor, a file to open. The test builds a launch
 * intent, starts the activity and runs the main looper until the editor has finished loading. It
 * then prints the title and the first part of the text, and draws the window's decor view into a
 * PNG under target.
 */
package com.synolia.webmaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app in its host, Robolectric: `mvn -B -q test -Dtest=Launcher [-Dfile=PATH]
 * [-Dactivity=FileBrowser|Preferences]`. Prints the title and the start of the text and writes a
 * screenshot. Not a test: Surefire's default patterns leave it out of a plain `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp")
public class Launcher {
    @Test
    public void start() throws Exception {
        // The app is made to see external storage as mounted, so reading and writing files is not
        // refused during the run.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String name = System.getProperty("activity", "Editor");
        String file = System.getProperty("file", "");
        // The package's own launcher intent is the default, and it is used unchanged when the
        // activity is Editor and no file is given.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.synolia.webmaster");
        // Example: -Dactivity=Preferences gives an explicit intent for
        // com.synolia.webmaster.Preferences, and any -Dfile is ignored. With the Editor and
        // -Dfile=a.html, an ACTION_VIEW intent carries a file URI, and getAbsoluteFile resolves a
        // relative path against the working directory.
        if (!name.equals("Editor"))
            intent = new Intent().setClassName("com.synolia.webmaster", "com.synolia.webmaster." + name);
        else if (!file.isEmpty())
            intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(file).getAbsoluteFile()))
                    .setClassName("com.synolia.webmaster", "com.synolia.webmaster.Editor");
        // asSubclass throws ClassCastException if the named component is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // The wait is at most 100 rounds of 20 ms, about two seconds of sleeping plus idle time,
        // and it ends early once loaded() is true. Idling the main looper runs the tasks the
        // editor posted while loading. Activities other than Editor skip the loop entirely.
        for (int i = 0; i < 100 && activity instanceof Editor && !loaded((Editor) activity); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (activity instanceof Editor) {
            Editor editor = (Editor) activity;
            String text = editor.getEditorText().toString();
            System.out.println("title: " + editor.fileNameView.getText());
            // Only the first 200 characters are printed, and shorter text is printed whole.
            System.out.println("text: " + text.substring(0, Math.min(200, text.length())));
        } else
            System.out.println("title: " + activity.getTitle());
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size under the w400dp-h700dp qualifier, and
        // drawing into it relies on native graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file name includes the activity name, so each screen keeps its own screenshot. The
        // path is relative to the working directory, and the target folder must already exist.
        File png = new File("target/screenshot-" + name + ".png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
    }

    /** Loaded once the loading panel is gone, and coloured and numbered once any text carries its spans and line table. */
    private static boolean loaded(Editor editor) {
        android.text.Editable text = editor.getEditorText();
        // Because && binds tighter than ||, empty text counts as loaded as soon as the panel is
        // hidden. Non-empty text also needs a positive lineLimit and at least one
        // ForegroundColorSpan.
        return editor.loadingPanel.getVisibility() != View.VISIBLE && (text.length() == 0 || editor.sourceEditor.lineLimit > 0
                && text.getSpans(0, text.length(), android.text.style.ForegroundColorSpan.class).length > 0);
    }
}
