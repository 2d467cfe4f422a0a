/*
 * Runs the game as a MIDlet around one shared GameCanvas held in static fields. startApp shows and
 * resumes it, pauseApp pauses it and stops music, and destroyApp releases sound before dropping
 * the canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class FIFAStreet2 extends MIDlet {
	public static GameCanvas canvas;
	public static Display display;

	public static boolean appStarted = false;

	public FIFAStreet2() {
		System.gc();
		canvas = new GameCanvas(this);
	}

	public void startApp() {
		display = Display.getDisplay(this);

		if (canvas != null) {
			display.setCurrent(canvas);

			canvas.resumeGame();
			if (canvas.gameLogic != null) {
				canvas.gameLogic.resumeTimer = 10;
			}
		}
	}

	public void pauseApp() {
		if (canvas != null) {
			canvas.paused = true;
			canvas.pauseMode = 1;

			canvas.soundPaused = true;
			SoundPlayer.stopTrack();
		}
	}

	public void destroyApp(boolean unconditional) {
		SoundPlayer.releaseAll();

		// Set before the forced repaints so those paint passes see it.
		canvas.exitFlag = 1;

		canvas.repaint();
		canvas.serviceRepaints();
		canvas.repaint();
		canvas.serviceRepaints();

		canvas = null;
	}

	/** Quit the MIDlet **/
	public void quit() {
		// Cleanup runs here because the platform does not call destroyApp after notifyDestroyed.
		destroyApp(true);
		notifyDestroyed();
	}

}
