/*
 * Tests GameUtils's static helpers: loading resources and images, patching a buffer before
 * decoding it, drawing sheet frames at an anchor, fixed-point maths and the depth sort. The
 * GameCanvas constructor sets GameUtils up by handing it the midlet and building the atan table,
 * so the game is started once before all of the tests. Expected values come from small inputs
 * traced by hand, such as a 4x4 sheet with one colour per pixel.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** GameUtils as the canvas of the started game sets it up. */
public class GameUtilsTest {
	@BeforeClass
	public static void startGame() {
		GameTest.start();
	}

	@Test
	public void loadsResourcesImagesAndPatchedBuffers() throws Exception {
		byte[] png = Files.readAllBytes(Paths.get("src/test/resources/tiny.png"));
		assertArrayEquals(png, GameUtils.loadResource("/tiny.png", png.length));
		// A missing resource gives null rather than throwing, and loadImage does the same.
		assertNull(GameUtils.loadResource("/missing.bin", 4));
		Image image = GameUtils.loadImage("/tiny.png", 0);
		assertEquals(3, image.getWidth());
		assertEquals(2, image.getHeight());
		assertNull(GameUtils.loadImage("/missing.png", 0));

		// Chunk 1 of the data holds the PNG's width and height, which the buffer lacks
		byte[] buffer = png.clone();
		// Bytes 16 to 23 of a PNG are the IHDR width and height; they are zeroed in the buffer and
		// carried at index 16 of data.
		byte[] data = new byte[8 + 16];
		data[0] = 16; // offset in the buffer
		data[4] = 8; // chunk size
		System.arraycopy(png, 16, data, 16, 8);
		java.util.Arrays.fill(buffer, 16, 24, (byte) 0);
		image = GameUtils.loadImageFromBuffer(buffer, data, png.length, 1);
		// loadImageFromBuffer is expected to write the chunk back into the buffer itself, so
		// afterwards the buffer equals the file and decodes to the 3-pixel width.
		assertArrayEquals(png, buffer);
		assertEquals(3, image.getWidth());
	}

	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	@Test
	public void drawsFramesAndImagesAtTheirAnchors() {
		int[] rgb = new int[16]; // a 4x4 sheet, each pixel its own colour
		for (int i = 0; i < 16; i++) {
			// Colour i is (i + 1) * 0x0f0f01, up to 0xf0f010 for i = 15, so every pixel differs
			// and stays within 24 bits.
			rgb[i] = 0xff000000 | (i + 1) * 0x0f0f01;
		}
		Image sheet = Image.createRGBImage(rgb, 4, 4, false);
		Image screen = Image.createImage(132, 176);
		Graphics g = screen.getGraphics();
		byte[] frames = { 1, 1, 0, 0, 2, 2, 1, 1 }; // frame 1: 2x2 at (1, 1) of the sheet
		// With stride 6, each frame carries two more bytes, here 5 and 6, which the test expects
		// to be taken off the anchor point.
		byte[] midpointFrames = { 2, 2, 1, 1, 5, 6 };

		// Frame n starts at index n * stride and reads as width, height, x, y, so frame 1 copies
		// sheet pixels (1,1) and (2,2), which are rgb[5] and rgb[10].
		GameUtils.drawFrame(g, sheet, frames, 1, 10, 20, 4, Graphics.LEFT | Graphics.TOP);
		assertEquals(rgb[5] & 0xffffff, pixel(screen, 10, 20));
		assertEquals(rgb[10] & 0xffffff, pixel(screen, 11, 21));
		assertEquals(0xffffff, pixel(screen, 12, 20)); // clipped to the frame
		// RIGHT|BOTTOM puts the 2x2 frame at 28..29 and 38..39; HCENTER|VCENTER around (50, 60)
		// puts it at 49..50 and 59..60.
		GameUtils.drawFrame(g, sheet, frames, 1, 30, 40, 4, Graphics.RIGHT | Graphics.BOTTOM);
		assertEquals(rgb[5] & 0xffffff, pixel(screen, 28, 38));
		GameUtils.drawFrame(g, sheet, frames, 1, 50, 60, 4, Graphics.HCENTER | Graphics.VCENTER);
		assertEquals(rgb[5] & 0xffffff, pixel(screen, 49, 59));
		// LEFT|TOP at (70, 80), less the offset 5 and 6, puts the top-left corner at (65, 74).
		GameUtils.drawFrame(g, sheet, midpointFrames, 0, 70, 80, 6, Graphics.LEFT | Graphics.TOP);
		assertEquals(rgb[5] & 0xffffff, pixel(screen, 65, 74));

		// The whole 4x4 sheet, anchored bottom-right at (100, 100), covers 96 to 99 on both axes.
		GameUtils.drawImage(g, sheet, 100, 100, Graphics.RIGHT | Graphics.BOTTOM);
		assertEquals(rgb[0] & 0xffffff, pixel(screen, 96, 96));
		assertEquals(rgb[15] & 0xffffff, pixel(screen, 99, 99));
	}

	@Test
	public void fixedPointMaths() {
		for (int i = 0; i < 1000; i++) {
			int r = GameUtils.nextRandomInt(7);
			assertTrue(r >= 0 && r < 7);
		}

		for (int n = 1; n < 5000; n++) {
			// isqrt must give the floor square root; the squares reach 4999 squared, under 25
			// million, and must come back exact.
			int root = GameUtils.isqrt(n);
			assertTrue("root of " + n, root * root <= n && (root + 1) * (root + 1) > n);
			assertEquals(n, GameUtils.isqrt(n * n));
		}
		// Zero and negative inputs give 1, not 0.
		assertEquals(1, GameUtils.isqrt(0));
		assertEquals(1, GameUtils.isqrt(-9));

		// The table has 256 steps per turn in 16.16 fixed point, so a quarter turn, index 64,
		// holds 65536.
		int[] sin = GameUtils.loadSinTable();
		assertEquals(0, sin[0]);
		assertEquals(65536, sin[64]);
		assertEquals(0, sin[128]);
		assertEquals(-65536, sin[192]);
		for (int t = 0; t < 256; t++) {
			// Scaled down to plus or minus 256; b is the cosine, read as the sine a quarter turn
			// on and wrapped with & 255.
			int a = sin[t] / 256;
			int b = sin[(t + 64) & 255] / 256;
			// atan2Approx takes y, then x; an error of 255 is -1 modulo 256, so one step either
			// way is allowed.
			int error = (GameUtils.atan2Approx(a, b) - t) & 255;
			assertTrue("angle " + t, error <= 1 || error == 255);
		}

		int[] crossing = new int[2];
		// The two diagonals of the 10x10 square cross at (5, 5); the parallel lines give false.
		assertTrue(GameUtils.lineIntersection(new int[][] { { 0, 0 }, { 10, 10 }, { 0, 10 }, { 10, 0 } }, crossing));
		assertArrayEquals(new int[] { 5, 5 }, crossing);
		assertFalse(GameUtils.lineIntersection(new int[][] { { 0, 0 }, { 10, 0 }, { 0, 5 }, { 10, 5 } }, crossing));
	}

	@Test
	public void sortsByDepthFromIndexOne() {
		int[] z = { 99, 5, 3, 4, 1 };
		int[] d = { 0, 10, 11, 12, 13 };
		// Index 0 stays out of the sort; z goes ascending from index 1 and each d entry moves with
		// its z, so 5, 3, 4, 1 with 10..13 become 1, 3, 4, 5 with 13, 11, 12, 10.
		GameUtils.insertionSort(5, z, d);
		assertArrayEquals(new int[] { 99, 1, 3, 4, 5 }, z);
		assertArrayEquals(new int[] { 0, 13, 11, 12, 10 }, d);
	}
}
