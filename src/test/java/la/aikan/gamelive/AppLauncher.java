/*
 * Robolectric entry point that starts the app from its launcher intent against StubServer and
 * waits for the update manager to load. It then prints the visible texts of the screen and of each
 * shown dialog, the activities started, the server's requests and the offered update. Finally it
 * saves a PNG of the screen.
 */
package la.aikan.gamelive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Not a test: starts the app as Android would, from its launcher intent, against the stand-in
 * server, prints what the screen shows and saves it to target/screen.png. Run it by name (see the
 * README); -Dlauncher.sdk=19 starts it below Lollipop.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTestBase {
	@Test
	public void launch() throws Exception {
		startServer();
		setOnline(true);
		// launcher.sdk defaults to the runtime's SDK. The value is written into
		// Build.VERSION.SDK_INT before the activity is built, so the app's version checks see it,
		// and AppTestBase puts back 35 afterwards.
		int sdk = Integer.getInteger("launcher.sdk", Build.VERSION.SDK_INT);
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		waitFor(() -> UpdateManager.getInstance().loaded);

		System.out.println("== " + launch.getComponent().getClassName() + " (SDK " + sdk + ")");
		View screen = activity.getWindow().getDecorView();
		printTexts(screen);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			System.out.println("== dialog " + dialog.getClass().getSimpleName());
			printTexts(dialog.getWindow().getDecorView());
		}
		// getNextStartedActivity removes one intent from the queue on each call, so the loop ends
		// when it returns null.
		for (Intent started = shadowOf(app).getNextStartedActivity(); started != null; started = shadowOf(app).getNextStartedActivity())
			System.out.println("== started activity " + started);
		System.out.println("== stand-in server heard " + server.requests);
		System.out.println("== update offered: " + UpdateManager.getInstance().getNewVersion());

		// The bitmap takes the decor view's laid-out size. Drawing real pixels depends on the
		// NATIVE graphics mode set on the class.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screenshot " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// A hidden view is skipped together with all its children. Only TextViews with non-empty
		// text are printed, indented under the last header.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}
