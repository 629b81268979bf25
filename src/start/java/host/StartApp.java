// The app's start under Robolectric (the host's part only): registers the device's providers,
// starts MainActivity as a first-time user would, and writes a PNG of each screen it opened to
// target/screens/. Run it with the README's start command.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.view.View;

import com.galviro.calendarnotification.R;
import com.galviro.calendarnotification.activities.MainActivity;
import com.galviro.calendarnotification.ui.onboarding.IntroActivity;

import host.providers.CalendarProvider;
import host.providers.ContactsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * NATIVE graphics mode makes view.draw paint real pixels into the bitmaps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Both providers are registered under the platform authorities before MainActivity is
        // built, so its calendar and contacts queries reach them from the start.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // getNextStartedActivity is null unless MainActivity launched the intro, so the intro is
        // only shot on a first start.
        Intent intro = shadowOf(main.get()).getNextStartedActivity();
        if (intro != null) {
            ActivityController<IntroActivity> introController = Robolectric.buildActivity(IntroActivity.class, intro).setup();
            shoot(introController.get(), "1-intro");
            // Back and teardown remove the intro before MainActivity is shot.
            introController.get().onBackPressed();
            introController.pause().stop().destroy();
        }
        shoot(main.get(), "2-home");
        main.get().findViewById(R.id.navigation_help).performClick();
        shoot(main.get(), "3-help");
        main.get().findViewById(R.id.navigation_settings).performClick();
        shoot(main.get(), "4-settings");
    }

    private static void shoot(Activity activity, String name) throws Exception {
        // Runs pending main-looper work, such as fragment transactions, first, so each shot shows
        // the screen after the last click.
        shadowOf(Looper.getMainLooper()).idle();
        View view = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws for a zero width or height, so the decor view must already be
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs returning false for an existing folder is ignored, and a shot with the same name
        // overwrites the old PNG.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value has no effect; the try block closes the file
            // even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written: target/screens/" + name + ".png");
    }
}
