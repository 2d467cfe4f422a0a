/*
 * Starts the game, stops its music and reloads the tracks with the same tune in both groups. It
 * then checks looped and one-shot playback, that one track plays at a time, and release, reading
 * the players through GameTest.track.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** SoundPlayer's tracks, loaded from the jar's resources, played, stopped and released. */
public class SoundPlayerTest {
	@Test
	public void tracksLoadPlayLoopedOrOnceStopAndRelease() throws Exception {
		GameTest.start();
		assertFalse(SoundPlayer.hasSecondGroup());
		// The canvas loaded only a first group and start left it playing, so the music is stopped
		// before reloading.
		SoundPlayer.stopTrack();
		SoundPlayer.loadTracks(new String[] { "music" }, 1, new String[] { "music" }, 1);
		assertTrue(SoundPlayer.hasSecondGroup());

		SoundPlayer.playFirstGroup(0, true);
		assertTrue(GameTest.playing(0));
		Player second = GameTest.track(1);
		SoundPlayer.playSecondGroup(0, false); // one track plays at a time
		assertSame(second, GameTest.track(1));
		Thread.sleep(1500); // the tune lasts a second
		// Track 0 loops, so it is still playing after its one-second tune has ended.
		assertTrue(GameTest.playing(0));
		SoundPlayer.stopTrack();
		assertFalse(GameTest.playing(0));

		SoundPlayer.playSecondGroup(0, false);
		assertTrue(GameTest.playing(1));
		// Played once, track 1 stops on its own within waitUntil's 5 s.
		GameTest.waitUntil(() -> !GameTest.playing(1));

		SoundPlayer.releaseAll();
		assertNull(GameTest.track(0));
	}
}
