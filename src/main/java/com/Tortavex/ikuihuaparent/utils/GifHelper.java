/*
 * Decodes a whole GIF from a stream into a list of full-canvas Bitmaps, a matching list of delays,
 * and cycles through them. read drives decode, which walks the block stream. A graphic-control
 * extension stores disposal, transparency and delay in fields; the next readFrame uses them and
 * then resets them. readFrame decompresses pixels with decodeLzw, paints them over the shared
 * canvas, captures the canvas as a Bitmap, and then prepares it for the next frame. data, pos and
 * canvas hold values only during read, and read and getImage both reset playback to the first
 * frame.
 */
package com.Tortavex.ikuihuaparent.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * GIF 解码：read 把整个 GIF 解成一帧帧完整画面（已按各帧的处置方式叠好），之后按顺序取帧和帧间隔。
 * 不是 GIF 或读不了时帧数为 0。
 */
public class GifHelper {

	/** 帧间隔为 0 的 GIF 按这个间隔播放（毫秒） */
	private static final int DEFAULT_DELAY = 100;
	/**
	 * Upper bound on LZW table entries; 12-bit codes address at most 4096 of them.
	 */
	private static final int MAX_CODES = 4096;

	private final ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
	private final ArrayList<Integer> delays = new ArrayList<Integer>();
	/**
	 * Index of the frame currently shown; nextBitmap advances it, and read and getImage set it
	 * back to zero.
	 */
	private int frameIndex;

	// 正在解析的数据
	private byte[] data;
	private int pos;
	private int width;
	private int height;
	private int[] globalColorTable;
	private int[] canvas;

	// 下一帧的图形控制扩展
	private int dispose;
	private boolean transparency;
	private int transIndex;
	private int delay;

	/**
	 * 读入并解码整个 GIF，读完关闭流。
	 */
	public void read(InputStream is) {
		frames.clear();
		delays.clear();
		frameIndex = 0;
		try {
			data = readAll(is);
			pos = 0;
			// readByte indexes past the array on truncated input, and the catch below turns that
			// into an early stop.
			decode();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			// 数据不完整：保留已解出的帧
		} finally {
			// The raw bytes and the canvas are released after decoding; only frames and delays
			// remain.
			data = null;
			canvas = null;
		}
	}

	public int getFrameCount() {
		return frames.size();
	}

	/**
	 * 第一帧，并回到第一帧。
	 */
	public Bitmap getImage() {
		frameIndex = 0;
		return frames.isEmpty() ? null : frames.get(0);
	}

	/**
	 * 往后移一帧（最后一帧之后回到第一帧）并返回它。
	 */
	public Bitmap nextBitmap() {
		// Wraps around with modulo; for example, with 3 frames, index 2 moves to 0.
		frameIndex = (frameIndex + 1) % frames.size();
		return frames.get(frameIndex);
	}

	/**
	 * 当前帧显示多久再换下一帧（毫秒）。
	 */
	public int nextDelay() {
		// Gives the delay of the frame at the current index, so call it after getImage or
		// nextBitmap to learn how long that frame stays up.
		return delays.get(frameIndex);
	}

	private static byte[] readAll(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			is.close();
		}
	}

	private int readByte() {
		return data[pos++] & 0xff;
	}

	private int readShort() {
		int lo = readByte();
		// GIF stores 16-bit values little-endian, low byte first.
		return lo | (readByte() << 8);
	}

	private int[] readColorTable(int size) {
		int[] table = new int[size];
		for (int i = 0; i < size; i++) {
			int r = readByte();
			int g = readByte();
			int b = readByte();
			// Each entry is stored as fully opaque ARGB.
			table[i] = 0xff000000 | (r << 16) | (g << 8) | b;
		}
		return table;
	}

	/** 跳过一串数据子块（直到长度为 0 的块） */
	private void skipSubBlocks() {
		int size;
		while ((size = readByte()) > 0) {
			pos += size;
		}
	}

	private void decode() {
		// Requires the 6-byte signature and version plus the 7-byte logical screen descriptor;
		// only "GIF" is checked, and pos = 6 skips the version.
		if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
			return;
		}
		pos = 6;
		width = readShort();
		height = readShort();
		int packed = readByte();
		readByte(); // 背景色索引：处置为“恢复背景”时按透明处理
		readByte(); // 像素宽高比
		if ((packed & 0x80) != 0) {
			// The low three bits N give 2^(N+1) entries; for example, N = 7 gives 2<<7 = 256.
			globalColorTable = readColorTable(2 << (packed & 7));
		}
		canvas = new int[width * height];

		// 0x2C starts an image, 0x21 starts an extension and 0x3B ends the file; zero bytes are
		// skipped, and any other byte stops decoding.
		while (pos < data.length) {
			int code = readByte();
			if (code == 0x2C) {
				readFrame();
			} else if (code == 0x21) {
				int label = readByte();
				if (label == 0xF9) {
					readGraphicControl();
				} else {
					skipSubBlocks();
				}
			} else if (code == 0x3B) {
				return;
			} else if (code != 0x00) {
				return;
			}
		}
	}

	private void readGraphicControl() {
		readByte(); // 块长度，固定为 4
		int packed = readByte();
		dispose = (packed >> 2) & 7;
		transparency = (packed & 1) != 0;
		// The delay is stored in hundredths of a second; times 10 gives milliseconds, so 5 becomes
		// 50 ms.
		delay = readShort() * 10;
		transIndex = readByte();
		readByte(); // 块结束
	}

	private void readFrame() {
		int fx = readShort();
		int fy = readShort();
		int fw = readShort();
		int fh = readShort();
		int packed = readByte();
		boolean interlace = (packed & 0x40) != 0;
		int[] colors = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : globalColorTable;
		if (colors == null) {
			// A frame with neither a local nor a global table gets 256 zero entries, so each pixel
			// it paints becomes 0, which is transparent black.
			colors = new int[256];
		}
		int minCodeSize = readByte();
		byte[] pixels = decodeLzw(minCodeSize, readSubBlocks(), fw * fh);

		// 处置方式 3：画完这帧之后要恢复成画之前的样子
		int[] before = dispose == 3 ? canvas.clone() : null;

		int pass = 0;
		int step = interlace ? 8 : 1;
		int line = 0;
		for (int row = 0; row < fh; row++) {
			// When a pass runs past the frame height, decoding moves to the next pass, and the
			// do/while skips passes whose start row is already out of range; for example, with fh
			// = 3, source rows land at y offsets 0, 2 and 1.
			if (interlace && line >= fh) {
				// 隔行扫描的四遍：从第 0、4、2、1 行开始，步长 8、8、4、2
				do {
					pass++;
					line = pass == 1 ? 4 : pass == 2 ? 2 : 1;
					step = pass == 1 ? 8 : pass == 2 ? 4 : 2;
				} while (line >= fh);
			}
			int y = fy + (interlace ? line : row);
			line += step;
			// Rows and columns beyond the logical screen are skipped instead of written out of
			// range.
			if (y >= height) {
				continue;
			}
			for (int col = 0; col < fw; col++) {
				int x = fx + col;
				if (x >= width) {
					break;
				}
				int index = pixels[row * fw + col] & 0xff;
				// Transparent pixels keep whatever the canvas already holds from earlier frames.
				if (transparency && index == transIndex) {
					continue;
				}
				// An index beyond the table size paints 0.
				canvas[y * width + x] = index < colors.length ? colors[index] : 0;
			}
		}

		// Each frame Bitmap is made from the whole canvas, so it shows the combined result and not
		// only this frame's rectangle.
		frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
		// A zero delay is replaced with DEFAULT_DELAY.
		delays.add(delay > 0 ? delay : DEFAULT_DELAY);

		// 为下一帧准备画布
		if (dispose == 2) {
			// Disposal 2 clears only this frame's rectangle, clipped to the screen, to 0
			// (transparent) rather than to a background colour.
			for (int y = fy; y < Math.min(fy + fh, height); y++) {
				for (int x = fx; x < Math.min(fx + fw, width); x++) {
					canvas[y * width + x] = 0;
				}
			}
		} else if (dispose == 3) {
			canvas = before;
		}
		// Reset so that a frame without its own graphic-control block gets defaults instead of the
		// previous frame's values.
		dispose = 0;
		transparency = false;
		delay = 0;
	}

	/** 把一串数据子块拼成一个数组 */
	private byte[] readSubBlocks() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int size;
		while ((size = readByte()) > 0) {
			out.write(data, pos, size);
			pos += size;
		}
		return out.toByteArray();
	}

	/**
	 * GIF 的变长 LZW 解压，得到 count 个颜色索引（数据不够时其余为 0）。
	 */
	private static byte[] decodeLzw(int minCodeSize, byte[] input, int count) {
		byte[] out = new byte[count];
		// Example: minCodeSize 2 gives clear code 4, end code 5, first free code 6, and codes that
		// start at 3 bits.
		int clearCode = 1 << minCodeSize;
		int endCode = clearCode + 1;
		// prefix and suffix store each table string as a chain back to a single byte; first and
		// length cache that string's first byte and length so it can be written backwards in one
		// pass.
		int[] prefix = new int[MAX_CODES];
		byte[] suffix = new byte[MAX_CODES];
		byte[] first = new byte[MAX_CODES];
		int[] length = new int[MAX_CODES];
		for (int i = 0; i < clearCode; i++) {
			suffix[i] = (byte) i;
			first[i] = (byte) i;
			length[i] = 1;
		}
		int nextCode = clearCode + 2;
		int codeSize = minCodeSize + 1;
		int previous = -1;
		int outPos = 0;

		int bitBuffer = 0;
		int bitCount = 0;
		int inPos = 0;
		while (outPos < count) {
			// Bits are packed least-significant first, so each new byte is placed above the bits
			// already buffered.
			while (bitCount < codeSize && inPos < input.length) {
				bitBuffer |= (input[inPos++] & 0xff) << bitCount;
				bitCount += 8;
			}
			if (bitCount < codeSize) {
				break;
			}
			int code = bitBuffer & ((1 << codeSize) - 1);
			bitBuffer >>>= codeSize;
			bitCount -= codeSize;

			if (code == clearCode) {
				nextCode = clearCode + 2;
				codeSize = minCodeSize + 1;
				previous = -1;
				continue;
			}
			if (code == endCode) {
				break;
			}
			if (previous == -1) {
				if (code >= clearCode) {
					break;
				}
				out[outPos++] = suffix[code];
				previous = code;
				continue;
			}
			// A code above nextCode cannot be decoded, so decoding stops and the remaining indices
			// stay 0.
			if (code > nextCode) {
				break;
			}
			// code == nextCode：还没进表的串，等于前一个串加上它自己的第一个字节
			byte firstByte = code < nextCode ? first[code] : first[previous];
			// Once the table is full, no new entries are added, but existing codes still decode.
			if (nextCode < MAX_CODES) {
				prefix[nextCode] = previous;
				suffix[nextCode] = firstByte;
				first[nextCode] = first[previous];
				length[nextCode] = length[previous] + 1;
				nextCode++;
				// The code width grows when the next free code needs one more bit, up to 12 bits.
				if (nextCode == (1 << codeSize) && codeSize < 12) {
					codeSize++;
				}
			}
			// 从串尾沿前缀往回写
			int len = length[code];
			int c = code;
			for (int i = len - 1; i >= 0; i--) {
				// Bytes past count are dropped, but outPos still advances, so the outer loop ends.
				if (outPos + i < count) {
					out[outPos + i] = suffix[c];
				}
				c = prefix[c];
			}
			outPos += len;
			previous = code;
		}
		return out;
	}
}
