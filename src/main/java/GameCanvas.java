import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * GameCanvas shows the game, runs its loop and takes the keys.
 **/
public class GameCanvas extends Canvas implements Runnable {
	/* General */
	private FIFAStreet2 midlet;
	public GameLogic gameLogic;
	Thread thread;

	/* State */
	public boolean paused;
	public int pauseMode;
	public boolean soundPaused;
	public int exitFlag;

	/* Pause menu */
	private static final String[] MENU_ITEMS = { "Continue", "Sound", "Quit" };
	private int menuItem;

	/** Constructor **/
	public GameCanvas(FIFAStreet2 midlet) {
		this.midlet = midlet;
		new GameUtils(midlet);
		GameUtils.initAtanTable();
		new SoundPlayer(midlet);
		gameLogic = new GameLogic();

		// Music, not playing yet
		SoundPlayer.loadTracks(new String[] { "music" }, 1, null, 0);
		// Marked paused so that the first resumeGame starts this music from track 0, looped.
		soundPaused = true;

		// Full screen, so that the soft keys come as keys
		setFullScreenMode(true);
	}

	/** Resume the game, starting its loop the first time **/
	public void resumeGame() {
		paused = false;
		pauseMode = 0;

		// Music restarts only when it was marked paused, so a second resume without a pause in
		// between doesn't start it again.
		if (soundPaused) {
			SoundPlayer.playFirstGroup(0, true);
			soundPaused = false;
		}

		// The loop thread is made once; later resumes only clear paused, as the loop keeps running
		// while paused.
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	/** Game loop, about 15 frames a second **/
	public void run() {
		// Only a nonzero exitFlag ends the loop; while paused it still repaints, which is what
		// draws the pause menu.
		while (exitFlag == 0) {
			if (!paused) {
				gameLogic.update();
			}
			repaint();

			try {
				// 66 ms gives about 15 frames a second (1000 / 66 ≈ 15), less the time update and
				// repaint take.
				Thread.sleep(66);
			} catch (Exception exc) {

			}
		}
	}

	/** Draw the screen **/
	protected void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		g.setClip(0, 0, w, h);

		// Black screen on exit
		if (exitFlag != 0) {
			g.setColor(0x000000);
			g.fillRect(0, 0, w, h);
			return;
		}

		// Pitch
		g.setColor(0x008000);
		g.fillRect(0, 0, w, h);
		g.setColor(0xffffff);

		if (gameLogic.resumeTimer > 0) {
			g.drawString("READY", w / 2, h / 2, Graphics.HCENTER | Graphics.BASELINE);
		}

		// Pause menu, the selected item marked
		if (paused && pauseMode == 1) {
			for (int i = 0; i < MENU_ITEMS.length; i++) {
				String item = MENU_ITEMS[i];
				// Index 1 must stay the Sound item; reordering MENU_ITEMS means changing this and
				// the FIRE handling too.
				if (i == 1) {
					item += SoundPlayer.isSoundEnabled() ? " on" : " off";
				}
				g.drawString((i == menuItem ? "> " : "") + item, w / 2,
						h / 8 + i * g.getFont().getHeight(), Graphics.HCENTER | Graphics.TOP);
			}
		}
	}

	/** Handle a key **/
	protected void keyPressed(int keyCode) {
		if (!paused) {
			// A soft key pauses the game
			if (keyCode == -6 || keyCode == -7) {
				midlet.pauseApp();
			}

		} else if (pauseMode == 1) {
			int action = getGameAction(keyCode);
			if (action == UP) {
				// Adding the length before subtracting keeps the result non-negative: from 0, (0 +
				// 3 - 1) % 3 = 2, Quit.
				menuItem = (menuItem + MENU_ITEMS.length - 1) % MENU_ITEMS.length;
			} else if (action == DOWN) {
				menuItem = (menuItem + 1) % MENU_ITEMS.length;
			} else if (action == FIRE) {
				// menuItem is never reset, so the menu reopens on the item last chosen.
				if (menuItem == 0) {
					resumeGame();
				} else if (menuItem == 1) {
					// Toggling sound leaves the game paused and the menu shown.
					SoundPlayer.setSoundEnabled(!SoundPlayer.isSoundEnabled());
				} else {
					midlet.quit();
				}
			}
		}
	}

}
