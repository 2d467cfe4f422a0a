/*
 * Starts the real MIDlet in MicroEmulator in each test and drives it through the MIDlet's pauseApp
 * and startApp and GameCanvas.keyPressed. It reads the results from the canvas's fields, from
 * GameLogic's READY timer and, by reflection, from SoundPlayer's players. The helpers start,
 * track, playing and waitUntil are shared with the other test classes. The game loop runs on its
 * own thread, so a check on what the loop does polls with waitUntil instead of reading once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The game started by MicroEmulator, driven as the phone and its keypad do. */
public class GameTest {
	/**
	 * Key codes as keyPressed receives them: -6 is one of the two soft-key codes the canvas checks
	 * directly, while UP, DOWN and FIRE go through getGameAction, so they must be codes the
	 * emulator maps to those actions.
	 */
	static final int SOFT_KEY = -6, UP = -1, DOWN = -2, FIRE = -5;

	/** Starts the game in MicroEmulator in-process, as the phone does. */
	static FIFAStreet2 start() {
		// The system class loader makes the MIDlet's classes the same ones this test links
		// against, so static fields such as FIFAStreet2.canvas and SoundPlayer's players are
		// visible here.
		Headless.main(new String[] { "--appclassloader", "system", "FIFAStreet2" });
		return (FIFAStreet2) MIDletBridge.getCurrentMIDlet();
	}

	/** SoundPlayer's player of a track. */
	static Player track(int id) {
		try {
			// The players array is private and static, hence setAccessible and get(null); an id
			// past its end throws ArrayIndexOutOfBoundsException, not AssertionError.
			Field players = SoundPlayer.class.getDeclaredField("players");
			players.setAccessible(true);
			return ((Player[]) players.get(null))[id];
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static boolean playing(int id) {
		// A released track is null and counts as not playing.
		return track(id) != null && track(id).getState() == Player.STARTED;
	}

	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Polls at most 100 times 50 ms apart, about 5 s, then asserts once more, so a condition
		// that never comes true fails the test.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void startShowsCanvasRunsLoopAndCountsDownReady() throws Exception {
		start();
		GameCanvas canvas = FIFAStreet2.canvas;
		// The countdown is already running straight after start.
		assertTrue(canvas.gameLogic.resumeTimer > 0);
		assertTrue(canvas.thread.isAlive());
		assertTrue(playing(0));
		waitUntil(() -> FIFAStreet2.display.getCurrent() == canvas);
		// At 66 ms a frame, the 5 s wait only passes if the countdown starts at about 75 frames or
		// fewer.
		waitUntil(() -> canvas.gameLogic.resumeTimer == 0);
	}

	@Test
	public void pauseStopsPlayAndShowsPauseMenu() throws Exception {
		FIFAStreet2 game = start();
		GameCanvas canvas = FIFAStreet2.canvas;
		game.pauseApp();
		assertTrue(canvas.paused);
		assertEquals(1, canvas.pauseMode);
		assertFalse(playing(0));
		// While paused, the loop still repaints but skips update, so over 300 ms, about four
		// frames, the timer must not move.
		int timer = canvas.gameLogic.resumeTimer;
		Thread.sleep(300);
		assertEquals(timer, canvas.gameLogic.resumeTimer);

		// In play a soft key pauses the same way; other keys don't
		game.startApp();
		// Outside the pause menu, keyPressed reacts only to -6 and -7, so FIRE changes nothing.
		canvas.keyPressed(FIRE);
		assertFalse(canvas.paused);
		canvas.keyPressed(SOFT_KEY);
		assertTrue(canvas.paused);
		assertEquals(1, canvas.pauseMode);
	}

	@Test
	public void resumeGoesBackToPlay() throws Exception {
		FIFAStreet2 game = start();
		GameCanvas canvas = FIFAStreet2.canvas;
		waitUntil(() -> canvas.gameLogic.resumeTimer == 0);

		// The phone resumes behind the READY countdown
		game.pauseApp();
		game.startApp();
		assertFalse(canvas.paused);
		assertEquals(0, canvas.pauseMode);
		assertTrue(playing(0));
		// startApp after a pause is expected to restart both the READY countdown and the music.
		assertTrue(canvas.gameLogic.resumeTimer > 0);
		waitUntil(() -> canvas.gameLogic.resumeTimer == 0);

		// Continue in the pause menu, reached past the other items
		canvas.keyPressed(SOFT_KEY);
		// The selection goes from 0 to 1 and back, since UP computes (1 + 3 - 1) % 3 = 0.
		canvas.keyPressed(DOWN);
		canvas.keyPressed(UP);
		canvas.keyPressed(FIRE);
		assertFalse(canvas.paused);
		assertEquals(0, canvas.pauseMode);
		assertTrue(playing(0));
	}

	@Test
	public void soundItemTurnsMusicOffAndOn() throws Exception {
		start();
		GameCanvas canvas = FIFAStreet2.canvas;
		canvas.keyPressed(SOFT_KEY);
		// DOWN selects item 1, Sound; FIRE toggles it and leaves the menu open, and menuItem stays
		// at 1, so UP goes back to Continue.
		canvas.keyPressed(DOWN);
		canvas.keyPressed(FIRE);
		assertFalse(SoundPlayer.isSoundEnabled());
		assertTrue(canvas.paused);
		canvas.keyPressed(UP);
		canvas.keyPressed(FIRE); // Continue, with no music
		assertFalse(canvas.paused);
		// With sound off, the test expects resuming to leave the track stopped.
		assertFalse(playing(0));

		// menuItem is still 0 from the last UP, so the same keys reach Sound again and turn it
		// back on.
		canvas.keyPressed(SOFT_KEY);
		canvas.keyPressed(DOWN);
		canvas.keyPressed(FIRE);
		assertTrue(SoundPlayer.isSoundEnabled());
		canvas.keyPressed(UP);
		canvas.keyPressed(FIRE);
		assertTrue(playing(0));
	}

	@Test
	public void quitBlacksScreenEndsLoopAndDestroysMidlet() throws Exception {
		FIFAStreet2 game = start();
		GameCanvas canvas = FIFAStreet2.canvas;
		// From item 0, UP gives (0 + 3 - 1) % 3 = 2.
		canvas.keyPressed(SOFT_KEY);
		canvas.keyPressed(UP); // wraps round to Quit
		canvas.keyPressed(FIRE);
		assertEquals(1, canvas.exitFlag);
		// Quitting is expected to release the players, so track 0 reads null.
		assertNull(track(0));
		// The loop checks exitFlag once per pass and sleeps 66 ms, so 2 s leaves ample time for it
		// to end.
		canvas.thread.join(2000);
		assertFalse(canvas.thread.isAlive());
		assertNotSame(game, MIDletBridge.getCurrentMIDlet());

		Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
		// paint is called directly; with exitFlag set, it fills the whole clip black and returns
		// before drawing the pitch.
		canvas.paint(screen.getGraphics());
		int[] pixels = new int[canvas.getWidth() * canvas.getHeight()];
		screen.getRGB(pixels, 0, canvas.getWidth(), 0, 0, canvas.getWidth(), canvas.getHeight());
		for (int pixel : pixels) {
			// The mask drops the alpha byte, so only the RGB value has to be zero.
			assertEquals(0, pixel & 0xffffff);
		}
	}
}
