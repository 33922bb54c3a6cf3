/*
 * Starts a PosFixture, runs the launch sequence through AppTestSupport.launch, and starts
 * whichever activity the resulting intent names. It then dumps that screen's visible text to
 * stdout and renders its decor view into a PNG. NATIVE graphics mode is what makes draw() produce
 * real pixels rather than an empty bitmap. pos.stop() is the last step, so the server stays up
 * while the screen is built and drawn.
 */
package cn.com.pelribex.canyin7;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.pelribex.canyin7.server.table.PosFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test suite's name pattern): starts the POS server stand-in, points the
 * app at it, launches the app from SplashActivity as Android would, prints what the screen it reaches shows and saves a picture of it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        PosFixture pos = new PosFixture();
        Intent next = AppTestSupport.launch();
        // The class is loaded from the intent's component name, so whichever screen the launch
        // leads to can be started without naming it here.
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = AppTestSupport.start(next, cls);
        StringBuilder out = new StringBuilder("== " + cls.getSimpleName() + " ==\n");
        print(screen.getWindow().getDecorView(), out);
        System.out.println(out);
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; Bitmap.createBitmap throws if either
        // side is 0.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // A relative path, resolved against the working directory, whose target folder must
        // already exist.
        FileOutputStream png = new FileOutputStream("target/start.png");
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();
        pos.stop();
    }

    /**
     * Walks the tree depth first and returns early on any view that is not VISIBLE, so hidden
     * containers drop their whole subtree. A TextView is printed as field (EditText), button
     * (clickable) or text. Its text is printed, or else its hint in parentheses; an empty field
     * with hint 用户名 prints "[field] (用户名)". An entry with nothing to show is printed only for
     * fields.
     */
    private static void print(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String kind = view instanceof EditText ? "field" : view.isClickable() ? "button" : "text";
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "(" + text.getHint() + ")";
            if (shown.length() > 0 || view instanceof EditText) {
                out.append("[").append(kind).append("] ").append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), out);
            }
        }
    }
}
