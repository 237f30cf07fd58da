/*
 * Robolectric run with native graphics: it picks a community, launches the main activity and waits
 * for the home product list to fill from the stub server. It then prints every text under the
 * window's decor view and draws that view into a PNG under target/.
 */
package com.gouwoai.lilin;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.easemob.chatuidemo.ui.MainActivity;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: launches the app as the launcher does, lets the home screen load from
 * the stub server, prints the texts on screen and writes target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends ShopTestCase {

	@Test
	public void start() throws Exception {
		chooseCommunity();
		MainActivity main = launch();
		final ListView list = (ListView) main.findViewById(R.id.lv_productlist);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() > 0;
			}
		});
		// Idling the main looper lets work posted after the list filled finish before the decor
		// view is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = main.getWindow().getDecorView();
		System.out.println("On screen: " + texts(decor));
		Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(b));
		FileOutputStream out = new FileOutputStream("target/start.png");
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/start.png");
	}
}
