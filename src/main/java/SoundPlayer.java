import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * SoundPlayer is used to play MIDI-tracks.
 **/
public class SoundPlayer {
	/* General */
	private static MIDlet midlet;
	private static boolean soundEnabled;

	/* Background music */
	private static int secondGroupCount;
	private static int firstGroupCount;
	private static String[] resourcePaths;
	private static int currentTrack;
	private static Player[] players;

	/** Constructor **/
	public SoundPlayer(MIDlet midlet) {
		SoundPlayer.midlet = midlet;

		currentTrack = -1;
		firstGroupCount = 0;
		secondGroupCount = 0;

		setSoundEnabled(true);
	}

	/* General sound methods */

	/** Enable or disable sound **/
	public static void setSoundEnabled(boolean soundEnabled) {
		SoundPlayer.soundEnabled = soundEnabled;
	}

	/** Check if sound is enabled **/
	public static boolean isSoundEnabled() {
		return soundEnabled;
	}

	/* MIDI methods */

	/** Load tracks **/
	public static void loadTracks(String[] firstGroup, int firstGroupCount, String[] secondGroup,
			int secondGroupCount) {
		try {
			// Create arrays
			players = new Player[firstGroupCount + secondGroupCount];
			resourcePaths = new String[firstGroupCount + secondGroupCount];

			// Load first track group
			int i;
			for (i = 0; i < firstGroupCount; i++) {
				try {
					resourcePaths[i] = "/" + firstGroup[i] + ".mid";
					players[i] = Manager.createPlayer(
							midlet.getClass().getResourceAsStream(resourcePaths[i]),
							"audio/midi");
				} catch (Exception exc) {
					players[i] = null;
				}
			}

			// Load second track group
			try {
				for (i = 0; i < secondGroupCount; i++) {
					resourcePaths[firstGroupCount + i] = "/" + secondGroup[i] + ".mid";
					players[firstGroupCount + i] = Manager.createPlayer(
							midlet.getClass().getResourceAsStream(
									resourcePaths[firstGroupCount + i]), "audio/midi");
				}
			} catch (Exception exc) {
				// A failure in the second group truncates its count at the first bad track, unlike
				// the first group, which keeps null slots.
				secondGroupCount = i;
			}

			// Save group sizes
			SoundPlayer.firstGroupCount = firstGroupCount;
			SoundPlayer.secondGroupCount = secondGroupCount;

			// Prefetch
			for (i = 0; i < firstGroupCount + secondGroupCount; i++) {
				if (players[i] != null) {
					players[i].prefetch();
				}
			}

		} catch (Exception exc) {

		}
	}

	/** Check if there is a secondary group of MIDI files **/
	public static boolean hasSecondGroup() {
		if (secondGroupCount > 0) {
			return true;
		} else {
			return false;
		}
	}

	/** Play track from first group **/
	public static void playFirstGroup(int id, boolean playForever) {
		if (id >= 0 && id < firstGroupCount) {
			startTrack(id, playForever);
		}
	}

	/* Play track from second group **/
	public static void playSecondGroup(int id, boolean playForever) {
		if (id >= 0 && id < secondGroupCount) {
			// Second-group ids are stored after the first group in the shared arrays.
			startTrack(id + firstGroupCount, playForever);
		}
	}

	/* Stop the currently playing track **/
	public static void stopTrack() {
		try {
			if (currentTrack >= 0) {
				players[currentTrack].stop();
			}
			// -1 means no track is playing.
			currentTrack = -1;

		} catch (Exception exc) {

		}
	}

	/** Release media **/
	public static void releaseAll() {
		try {
			for (int i = 0; i < firstGroupCount + secondGroupCount; i++) {
				if (players[i] != null) {
					players[i].stop();
					players[i].close();
					// Counts are kept, so startTrack later sees null slots and plays nothing.
					players[i] = null;
				}
			}

		} catch (Exception exc) {

		}
	}

	/** Start a track and play it forever or once **/
	private static void startTrack(int id, boolean playForever) {
		if (soundEnabled == false) {
			return;
		}

		if (players[id] != null) {
			try {
				// Just play new track if the current one is not playing
				if (currentTrack < 0 //
						|| players[currentTrack] == null //
						|| players[currentTrack].getState() != Player.STARTED) {

					// Close current track
					if (currentTrack >= 0 && players[currentTrack] != null) {
						players[currentTrack].stop();
					}
					if (players[id] != null) {
						players[id].close();
					}

					// Create sound player
					players[id] = Manager.createPlayer(midlet.getClass()
							.getResourceAsStream(resourcePaths[id]), "audio/midi");
					players[id].prefetch();

					// Set loop count
					if (playForever) {
						players[id]
								.setLoopCount(-1);
					} else {
						players[id]
								.setLoopCount(1);
					}

					// Start player
					players[id].start();

					// Set as cur track
					currentTrack = id;
				}

			} catch (Exception exc) {

			}
		}
	}

}
