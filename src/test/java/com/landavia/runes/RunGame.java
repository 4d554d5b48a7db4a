package com.landavia.runes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the game under Robolectric: `mvn test -Dtest=RunGame` (-Dscreen=FILE.png). It does the
 * window's part (the surface callbacks at the GameView's size), lets the menu run, saves the
 * 720 x 1280 screen to a PNG and prints the status text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunGame {
	@Test
	public void run() throws Exception {
		Robot robot = new Robot();
		robot.start();
		Thread.sleep(4000);
		Robot.idle();
		ViewGroup root = (ViewGroup) robot.app.mGameView.getParent();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		robot.thread().doDraw(canvas);
		for (int i = 0; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);
			if (v != robot.app.mGameView && v.getVisibility() == View.VISIBLE) {
				canvas.save();
				canvas.translate(v.getLeft(), v.getTop());
				v.draw(canvas);
				canvas.restore();
			}
		}
		String file = System.getProperty("screen", "target/screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved to " + file);
		System.out.println("status: " + robot.app.mGameView.mStatusText.getText());
		robot.close();
	}
}
