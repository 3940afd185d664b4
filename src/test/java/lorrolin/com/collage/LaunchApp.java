/*
 * Renders the launcher activity's whole window, from the decor view down, into an ARGB bitmap of
 * that view's size, then walks the view tree depth first to list what it shows.
 */
package lorrolin.com.collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: opens the launcher activity under Robolectric, writes a picture of the first screen
 * to target/first-screen.png and prints the texts it shows. Run it with
 * mvn test -Dtest=LaunchApp (see the README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        View screen = home.getWindow().getDecorView();
        // setupActivity has already laid the window out, so the decor view has a size other than
        // zero here.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, so a target folder must exist there.
        FileOutputStream out = new FileOutputStream("target/first-screen.png");
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("First screen (" + home.getClass().getName() + ") written to target/first-screen.png; it shows:");
        print(screen);
    }

    private static void print(View view) {
        // Returning here skips a view's whole subtree, so text inside a hidden container is never
        // printed.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Buttons extend TextView and are printed too; views with empty text are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
