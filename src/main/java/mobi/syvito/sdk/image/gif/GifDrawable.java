/*
 * Plays an animated GIF as a Drawable. decode buffers the whole data, Frames parses it and
 * composes each frame onto a shared canvas, and every composed frame becomes one ARGB bitmap.
 * Animation runs through the Drawable callback: start schedules run, run advances index,
 * invalidates and schedules the next step, and stop or a hidden setVisible cancel the pending
 * step. index and running are the only mutable state, read by draw and by every scheduling method.
 */
package mobi.syvito.sdk.image.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A drawable that plays the frames of an animated GIF. The GIF is decoded in plain Java into
 * fully composed frames (one Bitmap each), which are drawn scaled into the bounds. Call
 * {@link #start()} to animate; each step shows the next frame and schedules the following one.
 */
public class GifDrawable extends Drawable implements Animatable, Runnable {

	/** Delays shorter than this (0 is common) are raised to it, in milliseconds. */
	static final int MIN_DELAY = 20;

	/**
	 * frames and delays have the same length, and index stays within it because it only changes
	 * through the modulo in run.
	 */
	private final Bitmap[] frames;
	private final int[] delays;
	private final int width;
	private final int height;
	/**
	 * The filter flag smooths the bitmap when draw scales it to bounds of a different size.
	 */
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private int index;
	private boolean running;

	private GifDrawable(Bitmap[] frames, int[] delays, int width, int height) {
		this.frames = frames;
		this.delays = delays;
		this.width = width;
		this.height = height;
	}

	/** Decodes a GIF file. Returns null when it cannot be read or is not a GIF. */
	public static GifDrawable decode(File file) {
		if (file == null) return null;
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			return decode(in);
		} catch (IOException e) {
			return null;
		} finally {
			// Only the stream opened here is closed; decode(InputStream) leaves closing to its
			// caller.
			if (in != null) try { in.close(); } catch (IOException ignored) { }
		}
	}

	/**
	 * Decodes GIF data from a stream, which is read to its end but not closed. Returns null when
	 * it holds no readable GIF frame.
	 */
	public static GifDrawable decode(InputStream in) {
		if (in == null) return null;
		Frames f;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// The whole input is buffered first because the parser indexes directly into one byte
			// array.
			for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
			f = Frames.read(out.toByteArray());
		} catch (IOException e) {
			return null;
		}
		if (f == null) return null;
		// Each frame costs width*height*4 bytes, so a 200x200 GIF with 25 frames holds about 4 MB
		// of bitmaps.
		Bitmap[] bitmaps = new Bitmap[f.pixels.length];
		try {
			for (int i = 0; i < bitmaps.length; i++) {
				bitmaps[i] = Bitmap.createBitmap(f.pixels[i], f.width, f.height, Bitmap.Config.ARGB_8888);
				f.pixels[i] = null; // free each frame's pixels once copied
			}
		} catch (OutOfMemoryError e) {
			// Running out of memory on any frame drops the whole drawable, including the bitmaps
			// already made.
			return null;
		}
		return new GifDrawable(bitmaps, f.delays, f.width, f.height);
	}

	public int getFrameCount() { return frames.length; }

	public Bitmap getFrame(int index) { return frames[index]; }

	/** The time the frame stays on screen, in milliseconds. */
	public int getFrameDelay(int index) { return delays[index]; }

	public int getCurrentIndex() { return index; }

	@Override
	public void draw(Canvas canvas) {
		// A null source rectangle draws the whole frame, stretched to fill the bounds.
		canvas.drawBitmap(frames[index], null, getBounds(), paint);
	}

	@Override public int getIntrinsicWidth() { return width; }

	@Override public int getIntrinsicHeight() { return height; }

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override public int getAlpha() { return paint.getAlpha(); }

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }

	/** Starts the animation from the current frame. A single-frame GIF never runs. */
	@Override
	public void start() {
		// Starting twice would post a second chain of steps, so a running animation is left alone.
		if (running || frames.length < 2) return;
		running = true;
		// The current frame keeps its own delay before the first step. Scheduling only works once
		// the drawable has a callback, usually the view it is set on.
		scheduleSelf(this, SystemClock.uptimeMillis() + delays[index]);
	}

	@Override
	public void stop() {
		running = false;
		unscheduleSelf(this);
	}

	@Override public boolean isRunning() { return running; }

	/** Shows the next frame and schedules the one after it. */
	@Override
	public void run() {
		// A step already posted when stop ran does nothing and schedules nothing more.
		if (!running) return;
		// Wraps to the first frame: with 3 frames, index 2 becomes 0.
		index = (index + 1) % frames.length;
		invalidateSelf();
		scheduleSelf(this, SystemClock.uptimeMillis() + delays[index]);
	}

	/** Pauses the scheduling while hidden; a running animation resumes when shown again. */
	@Override
	public boolean setVisible(boolean visible, boolean restart) {
		boolean changed = super.setVisible(visible, restart);
		if (changed && running) {
			unscheduleSelf(this);
			// After being shown again, the current frame restarts its full delay.
			if (visible) scheduleSelf(this, SystemClock.uptimeMillis() + delays[index]);
		}
		return changed;
	}

	/**
	 * The pure-Java part: parses GIF data and composes every frame onto the full canvas as ARGB
	 * pixels. Truncated or corrupt data ends the decoding, keeping the frames read so far.
	 */
	static final class Frames {
		/**
		 * Set only by a successful parse: pixels and delays hold one entry per frame, and each
		 * pixel array is width*height long.
		 */
		int width, height;
		int[][] pixels;
		int[] delays;

		/**
		 * d is the whole GIF and p the read position; reading past the end throws, which parse
		 * treats as truncated data.
		 */
		private final byte[] d;
		private int p;

		private Frames(byte[] data) { d = data; }

		/** Returns the frames, or null when the data is not a GIF or holds no frame. */
		static Frames read(byte[] data) {
			Frames f = new Frames(data);
			return f.parse() ? f : null;
		}

		private int u8() { return d[p++] & 0xFF; }

		/**
		 * Little-endian: the bytes 0x40 0x01 read as 320.
		 */
		private int u16() { return u8() | u8() << 8; }

		private boolean parse() {
			// Needs the 6-byte signature, "GIF87a" or "GIF89a", plus the 7-byte screen descriptor
			// that follows it.
			if (d.length < 13 || d[0] != 'G' || d[1] != 'I' || d[2] != 'F' || d[3] != '8'
					|| (d[4] != '7' && d[4] != '9') || d[5] != 'a') return false;
			p = 6;
			width = u16();
			height = u16();
			int packed = u8();
			p += 2; // background colour index and pixel aspect ratio
			if (width <= 0 || height <= 0) return false;
			List<int[]> frames = new ArrayList<int[]>();
			List<Integer> frameDelays = new ArrayList<Integer>();
			try {
				// The table size is 2 << (packed & 7), so low bits 3 give 16 entries. Without a
				// global table every index maps to 0, which is fully transparent.
				int[] global = (packed & 0x80) != 0 ? colorTable(2 << (packed & 7)) : new int[256];
				// The canvas carries over between frames, because a frame may cover only part of
				// the image.
				int[] canvas = new int[width * height], saved = null;
				int delay = 0, dispose = 0, transparent = -1; // from the graphic control extension
				int lastDispose = 0, lx = 0, ly = 0, lw = 0, lh = 0; // the previous frame
				// Reads blocks until the trailer byte 0x3B; data that ends before it throws, which
				// the catch below handles.
				for (int b = u8(); b != 0x3B; b = u8()) {
					if (b == 0x21) { // extension
						if (u8() == 0xF9) { // graphic control extension
							int size = u8(), flags = u8();
							// The delay is stored in hundredths of a second, so 5 becomes 50 ms.
							delay = u16() * 10;
							int t = u8();
							// Skips whatever the block holds past the four bytes already read, so
							// a longer block does not shift the parse.
							p += size - 4;
							dispose = (flags >> 2) & 7;
							transparent = (flags & 1) != 0 ? t : -1;
						}
						// For a graphic control extension this reads only the terminator; any
						// other extension is skipped whole.
						subBlocks();
					} else if (b == 0x2C) { // image descriptor
						int x = u16(), y = u16(), w = u16(), h = u16(), flags = u8();
						// A local table replaces the global one for this frame only.
						int[] colors = (flags & 0x80) != 0 ? colorTable(2 << (flags & 7)) : global;
						int minCodeSize = u8();
						// Above 11 the codes would grow past 12 bits and the 4096-entry table, so
						// decoding stops, keeping the earlier frames.
						if (minCodeSize < 1 || minCodeSize > 11) break;
						byte[] indices = new byte[w * h];
						// n can be less than w*h when the data is short; only the pixels actually
						// decoded are drawn.
						int n = lzw(subBlocks(), minCodeSize, indices);
						// Undo the previous frame's disposal, then draw this frame over the canvas.
						if (lastDispose == 2) fill(canvas, lx, ly, lw, lh);
						else if (lastDispose == 3 && saved != null) System.arraycopy(saved, 0, canvas, 0, canvas.length);
						// The canvas is saved before this frame draws, so the next frame can
						// restore it.
						if (dispose == 3) saved = canvas.clone();
						int[] rows = rows(h, (flags & 0x40) != 0);
						for (int i = 0; i < n; i++) {
							// Indices are stored row by row: with w = 10, index 23 is column 3 of
							// stored row 2, which lands on image line rows[2].
							int c = indices[i] & 0xFF, cx = x + i % w, cy = y + rows[i / w];
							// Transparent pixels keep what the canvas already holds, and pixels
							// past the canvas edge are dropped.
							if (c != transparent && cx < width && cy < height) canvas[cy * width + cx] = colors[c];
						}
						// Cloned because the following frames keep drawing onto the same canvas.
						frames.add(canvas.clone());
						frameDelays.add(Math.max(delay, MIN_DELAY));
						lastDispose = dispose; lx = x; ly = y; lw = w; lh = h;
						// A frame without its own graphic control extension gets no delay, no
						// disposal and no transparency.
						delay = 0; dispose = 0; transparent = -1;
					} else {
						break; // unknown block
					}
				}
			} catch (RuntimeException | OutOfMemoryError e) {
				// Truncated, corrupt or too large: keep the frames read so far.
			}
			if (frames.isEmpty()) return false;
			pixels = frames.toArray(new int[frames.size()][]);
			delays = new int[frameDelays.size()];
			for (int i = 0; i < delays.length; i++) delays[i] = frameDelays.get(i);
			return true;
		}

		/** Reads a colour table of the given size into 256 opaque ARGB entries. */
		private int[] colorTable(int size) {
			int[] table = new int[256];
			// Three bytes per entry, red, green and blue, made opaque; entries past size stay 0,
			// which is transparent.
			for (int i = 0; i < size; i++) table[i] = 0xFF000000 | u8() << 16 | u8() << 8 | u8();
			return table;
		}

		/** Reads data sub-blocks up to the terminator, joined together. */
		private byte[] subBlocks() {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int size = u8(); size > 0; size = u8()) {
				// A size that runs past the data ends decoding as truncated.
				if (p + size > d.length) throw new IndexOutOfBoundsException("truncated");
				out.write(d, p, size);
				p += size;
			}
			return out.toByteArray();
		}

		/** Restores a rectangle of the canvas to transparent. */
		private void fill(int[] canvas, int x, int y, int w, int h) {
			for (int cy = y; cy < Math.min(y + h, height); cy++) {
				for (int cx = x; cx < Math.min(x + w, width); cx++) canvas[cy * width + cx] = 0;
			}
		}

		/** Maps the order rows are stored in to their line in the image (passes for interlacing). */
		private static int[] rows(int h, boolean interlaced) {
			// Interlaced rows are stored in four passes; for h = 5 the map is [0, 4, 2, 1, 3].
			int[] rows = new int[h], start = {0, 4, 2, 1}, step = {8, 8, 4, 2};
			if (!interlaced) { start = new int[] {0}; step = new int[] {1}; }
			int i = 0;
			for (int pass = 0; pass < start.length; pass++) {
				for (int y = start[pass]; y < h; y += step[pass]) rows[i++] = y;
			}
			return rows;
		}

		/** Decodes LZW data into colour indices and returns how many were decoded. */
		static int lzw(byte[] data, int minCodeSize, byte[] out) {
			// minCodeSize 8 gives clear code 256, end code 257 and 258 as the first free table
			// entry.
			int clear = 1 << minCodeSize, end = clear + 1;
			short[] prefix = new short[4096];
			// A string can chain through all 4096 entries plus one extra byte, hence the 4097
			// slots.
			byte[] suffix = new byte[4096], stack = new byte[4097];
			for (int i = 0; i < clear; i++) suffix[i] = (byte) i;
			// Codes start one bit wider than minCodeSize, so 9 bits for 8.
			int codeSize = minCodeSize + 1, mask = (1 << codeSize) - 1, avail = clear + 2;
			int old = -1, first = 0, bits = 0, datum = 0, n = 0;
			for (int i = 0; i < data.length && n < out.length; i++) {
				// Codes are packed least significant bit first, so each new byte goes above the
				// bits still waiting in datum.
				datum |= (data[i] & 0xFF) << bits;
				bits += 8;
				while (bits >= codeSize && n < out.length) {
					int code = datum & mask;
					datum >>>= codeSize;
					bits -= codeSize;
					if (code == clear) { // restart with an empty table
						codeSize = minCodeSize + 1; mask = (1 << codeSize) - 1; avail = clear + 2; old = -1;
						continue;
					}
					// Stops at the end code, at a code beyond the next free entry, or when the
					// first code after a clear is not a plain colour.
					if (code == end || code > avail || (old == -1 && code >= clear)) return n;
					if (old == -1) { // first code after a clear
						out[n++] = suffix[code];
						old = first = code;
						continue;
					}
					int in = code, sp = 0;
					// A code equal to the next free entry stands for the previous string plus that
					// string's first byte.
					if (code == avail) { // the string of the previous code plus its first byte
						stack[sp++] = (byte) first;
						code = old;
					}
					// Walks the prefix chain from the last byte back, so the stack holds the
					// string reversed and is then popped in order.
					for (; code >= clear; code = prefix[code]) stack[sp++] = suffix[code];
					first = suffix[code] & 0xFF;
					stack[sp++] = (byte) first;
					// The table is capped at 4096 entries; past that, codes are still decoded but
					// no new entries are added.
					if (avail < 4096) {
						prefix[avail] = (short) old;
						suffix[avail] = (byte) first;
						// Widens when the next entry needs another bit: at 9 bits the mask is 511,
						// and avail reaching 512 makes it 10 bits with mask 511 + 512 = 1023.
						if ((++avail & mask) == 0 && avail < 4096) { codeSize++; mask += avail; }
					}
					// The code as received, not the one rewritten above, becomes the prefix of the
					// next entry.
					old = in;
					while (sp > 0 && n < out.length) out[n++] = stack[--sp];
				}
			}
			return n;
		}
	}
}
