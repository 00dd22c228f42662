/*
 * Boots the real launcher path: asks the package manager for the launch intent, loads the named
 * activity class and runs it through setup, then walks its decor view. The walk prints visible
 * TextViews, showing the hint in brackets when the text is empty, and the same view is drawn into
 * an ARGB bitmap, so layout must have given it a non-zero size.
 */
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braratec.activity.TestGateway;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app here, with Robolectric as its host: the gateway stand-in, then the manifest's
 * Application and launcher activity; prints the screen's texts and saves it to target/screen.png.
 * Run with: mvn -B -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        // Reading GATEWAY initializes TestGateway before the app can make any request.
        System.out.println("gateway stand-in: " + TestGateway.GATEWAY.baseUrl());
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Intent start = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass fails with ClassCastException if the launcher class is not an Activity;
        // setup() drives create, start and resume and makes the window visible.
        Activity activity = Robolectric.buildActivity(Class.forName(start.getComponent().getClassName())
                .asSubclass(Activity.class), start).setup().get();
        System.out.println("launcher activity: " + activity.getClass().getName());
        View screen = activity.getWindow().getDecorView();
        print(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream needs target/ to exist, as it does under Maven; PNG is lossless and
        // ignores the quality of 100.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
    }

    private static void print(View view) {
        // Buttons and EditTexts are TextViews too, so they print; empty text with no hint prints
        // "[null]". Groups are descended whatever their visibility.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            TextView text = (TextView) view;
            System.out.println("  " + text.getClass().getSimpleName() + ": "
                    + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
