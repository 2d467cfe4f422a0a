/**
 * GameLogic holds the game's state and steps it once a frame.
 **/
public class GameLogic {
	/* Frames that play waits after the game comes back */
	public int resumeTimer;

	/** Update the game by one frame **/
	public void update() {
		// Counts down one a frame and stays at zero, never going negative.
		if (resumeTimer > 0) {
			resumeTimer--;
		}
	}

}
