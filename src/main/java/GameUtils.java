import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameUtils {

	private static MIDlet midlet;
	private static long randomSeed;
	private static byte[] atanTable;
	private static boolean initialized = false;

	/** Constructor **/
	public GameUtils(MIDlet midlet) {
		GameUtils.midlet = midlet;
	}

	/**
	 * Stops early at end of stream and swallows errors, so a short read leaves the tail of buf
	 * zero-filled and unreported.
	 */
	private static void readFully(InputStream inputStream, byte[] buf, int off, int len)
			throws Exception {
		try {
			while (len > 0) {
				int n = inputStream.read(buf, off, len);
				if (n < 0) {
					break;
				}
				off += n;
				len -= n;
			}
		} catch (Exception exc) {

		}
	}

	/** Load a binary resource **/
	public static byte[] loadResource(String path, int size) {
		byte[] data;
		try {
			// Load resource
			InputStream rStream = midlet.getClass().getResourceAsStream(path);
			data = new byte[size];

			// Read data
			readFully(rStream, data, 0, size);

			// Close stream
			rStream.close();
		} catch (Exception exc) {
			// A missing resource also ends here, because closing the null stream throws.
			data = null;
		}

		return data;
	}

	/** Load an image **/
	public static Image loadImage(String path, int transpColor) {
		try {
			// Load image
			return Image.createImage(path);

		} catch (Exception exc) {
			return null;
		}
	}

	/** Draw a frame from a graphics buffer **/
	public static void drawFrame(Graphics g, Image img, byte[] dat, int frame, int x, int y,
			int frameDataSize, int flags) {
		// Calculate offset
		int off = frame * frameDataSize;

		// Apply midpoint
		if (frameDataSize == 6) {
			// Six-byte records hold width, height, source x, source y, then an anchor offset; all
			// are unsigned bytes.
			x -= dat[off + 4] & 0xff;
			y -= dat[off + 5] & 0xff;
		}

		// Calculate size
		int w = dat[off + 0] & 0xff;
		int h = dat[off + 1] & 0xff;

		// Apply flags
		if ((flags & Graphics.RIGHT) != 0) {
			x -= w;
		}
		if ((flags & Graphics.HCENTER) != 0) {
			x -= w / 2;
		}
		if ((flags & Graphics.BOTTOM) != 0) {
			y -= h;
		}
		if ((flags & Graphics.VCENTER) != 0) {
			y -= h / 2;
		}

		// Draw frame
		g.setClip(x, y, w, h);
		g.drawImage(img, //
				x - (dat[off + 2] & 0xff), //
				y - (dat[off + 3] & 0xff), //
				Graphics.LEFT | Graphics.TOP);
		// Restores the full-screen clip so later draws are not cut to this frame.
		g.setClip(0, 0, 132, 176);
	}

	/** Draw an image **/
	public static void drawImage(Graphics g, Image img, int x, int y, int flags) {
		g.setClip(0, 0, 132, 176);
		g.drawImage(img, x, y, flags);
	}

	/** Next random number **/
	public static int nextRandom() {
		randomSeed = 1103515245L * randomSeed + 12345;
		return (int) (randomSeed >> 16);
	}

	/** Next random number, given the upper limit (0 to limit-1) **/
	public static int nextRandomInt(int limit) {
		// Masking clears the sign bit so the remainder stays in 0..limit-1; limit must be
		// positive.
		return (nextRandom() & 0x0FFFFFFF) % limit;
	}

	/** Calculate the square root **/
	public static int isqrt(int n) {
		// Avoid special cases
		if (n <= 0) {
			// Returns 1 rather than 0 for zero and negative input.
			return 1;
		}

		// Calculate square root
		int x0;
		int x1;
		x1 = n;
		do {
			x0 = x1;
			// Newton step; it stops once the estimate no longer shrinks. For n=10: 10, 5, 3, 3, so
			// the result is 3.
			x1 = (x0 + n / x0) >> 1;
		} while (x1 < x0 && x1 > 0);
		return x0;
	}

	/** Create the atan table **/
	public static void initAtanTable() {
		// Eight rows of 64 entries (512), then 8 entries for the a==b case.
		atanTable = new byte[520];
		byte[] data = loadResource("/atan.bin", 32);
		System.arraycopy(data, 24, atanTable, 512, 8);
		for (int i = 0, d = 0; i < 16; i += 2, d += 64) {
			// Bytes 0-15 hold eight (base, step) pairs; bytes 16-23 are a 64-bit step mask shared
			// by every row, read high bit first.
			buildAtanRow(data, data[i], d, data[i + 1]);
		}
		data = null;
		System.gc();
	}

	/** Build a row in the atan table **/
	private static void buildAtanRow(byte[] data, int base, int offset, int step) {
		int v = base;
		int k = 16;
		int j = 7;
		for (int i = 0; i < 64; i++) {
			atanTable[i + offset] = (byte) v;
			// Each bit of the step mask adds one step to the value
			if ((data[k] & (1 << j)) != 0) {
				v += step;
			}
			if (--j < 0) {
				j = 7;
				k++;
			}
		}
	}

	/**
	 * Approximate inverse tangent of a/b from the atan table, angle is 0-255.
	 **/
	public static int atan2Approx(int a, int b) {
		int res = 0;

		try {
			// Extract signs
			int signs = 0;
			if (a < 0) {
				signs |= 0x100;
				a = -a;
			}
			if (b < 0) {
				signs |= 0x80;
				b = -b;
			}

			if (a == b) {
				// signs>>6 is 0..7 and selects one of the eight a==b entries.
				res = atanTable[512 + (signs >> 6)] & 0xff;

			} else {
				// If b<a, swap
				if (b < a) {
					signs |= 0x40;
					int t = a;
					a = b;
					b = t;
				}

				// Check if divisor is zero
				if (b == 0) {
					res = atanTable[signs] & 0xff;

				} else {
					// Because a<b here, (a<<6)/b is 0..63. For a=1, b=2 this gives index 32 in the
					// row chosen by the sign bits.
					res = atanTable[((a << 6) / b) + signs] & 0xff;
				}
			}

		} catch (Exception exc) {

		}

		return res;
	}

	/** Load a sine table **/
	public static int[] loadSinTable() {
		// Create buffers
		int[] table = new int[256];
		byte[] data = loadResource("/sintab.bin", 128);

		int i, j, k, v, f, s;
		for (i = 0, j = 0, f = 0; f < 2; f++) {
			// First quarter reads forward, second quarter reads backward
			for (k = 0, s = 2, j = 0; k < 128; j += s, k++) {
				if (k == 64) {
					v = 65536;
					s = -s;
				} else {
					v = (data[j + 0] & 0xff) | ((data[j + 1] & 0xff) << 8);
				}
				if (f == 1) {
					// The second half repeats the first half negated.
					v = -v;
				}

				table[i++] = v;
			}
		}

		data = null;
		System.gc();

		return table;
	}

	/** Calculate the intersection between two lines **/
	public static boolean lineIntersection(int[][] v, int[] vout) {
		/* Calculate line intersection */
		int t1 = (v[3][0] - v[2][0]) * (v[0][1] - v[2][1]) - (v[3][1] - v[2][1])
				* (v[0][0] - v[2][0]);
		int t2 = (v[3][1] - v[2][1]) * (v[1][0] - v[0][0]) - (v[3][0] - v[2][0])
				* (v[1][1] - v[0][1]);
		if (t2 == 0) {
			// Parallel lines return false and leave vout unchanged.
			return false;
		}
		// t is the position along v[0]-v[1] in 1/256 units. t1 must still fit in an int after the
		// shift.
		int t = (t1 << 8) / t2;

		/* Return intersection point */
		vout[0] = v[0][0] + ((t * (v[1][0] - v[0][0])) >> 8);
		vout[1] = v[0][1] + ((t * (v[1][1] - v[0][1])) >> 8);
		return true;
	}

	/** Create an image from a buffer, patched with a data chunk **/
	public static Image loadImageFromBuffer(byte[] dst, byte[] data, int size, int start) {
		// Get chunk size
		int chunkSize = data[4] & 0xff | ((data[5] & 0xff) << 8);

		// Copy chunk into the buffer
		System.arraycopy(data, 8 + chunkSize * start, dst, data[0] & 0xff | ((data[1] & 0xff) << 8),
				chunkSize);

		// Create image
		return Image.createImage(dst, 0, size);
	}

	/** Insertion sort by z, moving d along, from index 1 **/
	public static void insertionSort(int max, int[] z, int[] d) {
		int i, j;
		int tempZ;
		int tempD;

		// Sort by depth
		for (i = 2; i < max; i++) {
			// Get data
			tempZ = z[i];
			tempD = d[i];

			// Move higher depth items up
			j = i - 1;
			// j>0 keeps index 0 out of the sort; strict > leaves equal depths in their original
			// order.
			while (j > 0 && z[j] > tempZ) {
				z[j + 1] = z[j];
				d[j + 1] = d[j];
				j--;
			}

			// Store data
			z[j + 1] = tempZ;
			d[j + 1] = tempD;
		}
	}

}
