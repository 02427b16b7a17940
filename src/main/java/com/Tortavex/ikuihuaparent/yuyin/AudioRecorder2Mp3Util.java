/*
 * Records mono 16-bit PCM at 8000 Hz from the microphone into the raw file on a background thread,
 * then encodes that file to MP3 at 32 kbps. startRecording opens the recorder and the output
 * stream, then starts the thread. The thread copies chunks and updates amplitude until the
 * volatile isRecording flag is cleared. stopRecordingAndConvertFile or close ends the thread and
 * releases the recorder; only the first of these converts the file.
 */
package com.Tortavex.ikuihuaparent.yuyin;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.Tortavex.ikuihuaparent.utils.StreamTool;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 录音并转成 MP3：录音时把麦克风的 PCM（8 kHz、16 位、单声道）写进 raw 文件，
 * 停止时用 LAME 的 Java 移植（jump3r）编码成 mp3 文件。
 */
public class AudioRecorder2Mp3Util {

	/** getFilePath / cleanFile 的参数：录音原始文件 */
	public static final int RAW = 1;
	/** getFilePath / cleanFile 的参数：mp3 文件 */
	public static final int MP3 = 2;

	/**
	 * The recorder and the PCM format given to the encoder share this rate, so the encoder reads
	 * the samples at the rate they were captured.
	 */
	private static final int SAMPLE_RATE = 8000;
	private static final int BIT_RATE = 32;

	private String rawPath;
	private String mp3Path;

	private AudioRecord audioRecord;
	private Thread recordThread;
	/**
	 * The caller's thread writes this flag and the recording loop reads it, which is why it is
	 * volatile. Clearing it is the only thing that ends the loop.
	 */
	private volatile boolean isRecording = false;
	/** 最近一段录音的音量（样本绝对值的最大值 / 100，0～327） */
	private volatile int amplitude = 0;

	/**
	 * 没有文件名：只用来停止、关闭（activity 调用处传入，录音用不到）。
	 */
	public AudioRecorder2Mp3Util(Activity activity) {
	}

	public AudioRecorder2Mp3Util(Activity activity, String rawFilePath, String mp3FilePath) {
		this.rawPath = rawFilePath;
		this.mp3Path = mp3FilePath;
	}

	/**
	 * 开始录音到 raw 文件，开始了返回 true（没有文件名、麦克风不可用或已在录时为 false）。
	 */
	public boolean startRecording() {
		// The constructor that takes no paths leaves rawPath null, so such an instance can never
		// start recording.
		if (isRecording || rawPath == null) {
			return false;
		}
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		if (bufferSize <= 0) {
			// A non-positive result from getMinBufferSize is an error code. The fallback is 8000
			// samples/s × 2 bytes / 10 = 1600 bytes, a tenth of a second of audio.
			bufferSize = SAMPLE_RATE * 2 / 10;
		}
		final OutputStream out;
		try {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
			// An uninitialised recorder is released at once and reported as false, with no file
			// opened.
			if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				audioRecord.release();
				audioRecord = null;
				return false;
			}
			out = new BufferedOutputStream(new FileOutputStream(rawPath));
			// The output is opened before recording starts, so a file error leaves nothing
			// running.
			audioRecord.startRecording();
		} catch (IOException e) {
			e.printStackTrace();
			audioRecord.release();
			audioRecord = null;
			return false;
		} catch (SecurityException e) {
			// 没有录音权限
			e.printStackTrace();
			return false;
		}
		// The flag is set before the thread starts. Otherwise the loop condition could be false on
		// its first check and the thread would close the file at once.
		isRecording = true;
		final byte[] buffer = new byte[bufferSize];
		recordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (isRecording) {
						int read = audioRecord.read(buffer, 0, buffer.length);
						if (read > 0) {
							out.write(buffer, 0, read);
							// Example: a chunk whose loudest sample is -12000 gives 12000 / 100 =
							// 120.
							amplitude = maxAmplitude(buffer, read) / 100;
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						// The thread owns the raw stream and closes it on every exit, so the file
						// is complete by the time join returns.
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
		recordThread.start();
		return true;
	}

	/**
	 * 当前音量，供界面显示。
	 */
	public int getAmplitude() {
		// While idle this returns 0, so the value from the last chunk of an earlier recording is
		// not shown.
		return isRecording ? amplitude : 0;
	}

	/**
	 * 停止录音并把 raw 文件编码成 mp3，成功返回 true；没有在录音时返回 false。
	 */
	public boolean stopRecordingAndConvertFile() {
		if (!isRecording) {
			return false;
		}
		// Clearing the flag and stopping the recorder let the loop exit. join then waits until the
		// thread has closed the raw file, which convertToMp3 reads next.
		isRecording = false;
		audioRecord.stop();
		try {
			recordThread.join();
		} catch (InterruptedException e) {
			// The interrupt status is restored and the conversion still runs.
			Thread.currentThread().interrupt();
		}
		audioRecord.release();
		audioRecord = null;
		recordThread = null;
		amplitude = 0;
		return convertToMp3();
	}

	/** 把 raw 文件（8 kHz、16 位、单声道、小端）编码成 mp3 文件 */
	private boolean convertToMp3() {
		javax.sound.sampled.AudioFormat pcmFormat = new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1,
				true, false);
		LameEncoder encoder = new LameEncoder(pcmFormat, BIT_RATE, LameEncoder.CHANNEL_MODE_MONO,
				LameEncoder.QUALITY_MIDDLE, false);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new BufferedInputStream(new FileInputStream(rawPath));
			out = new BufferedOutputStream(new FileOutputStream(mp3Path));
			byte[] pcm = new byte[encoder.getPCMBufferSize()];
			byte[] mp3 = new byte[encoder.getMP3BufferSize()];
			int read;
			// readFully fills the whole buffer except at end of file, so only the last chunk can
			// be short. A return of 0 ends the loop, which is the only case for an empty file.
			while ((read = readFully(in, pcm)) > 0) {
				int encoded = encoder.encodeBuffer(pcm, 0, read, mp3);
				out.write(mp3, 0, encoded);
			}
			// encodeFinish flushes the frames the encoder still holds; without it the end of the
			// recording would be missing from the mp3.
			int encoded = encoder.encodeFinish(mp3);
			out.write(mp3, 0, encoded);
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// This runs after success and after failure alike, and closes both streams even if
			// only one was opened.
			encoder.close();
			StreamTool.closeQuietly(in);
			StreamTool.closeQuietly(out);
		}
	}

	/**
	 * 文件路径：RAW(1) 为录音原始文件，MP3(2) 为 mp3 文件。
	 */
	public String getFilePath(int fileType) {
		// Any type other than RAW or MP3 gives null, which cleanFile treats as nothing to delete.
		return fileType == RAW ? rawPath : fileType == MP3 ? mp3Path : null;
	}

	/**
	 * 删除文件：RAW(1) 录音原始文件，MP3(2) mp3 文件。
	 */
	public void cleanFile(int fileType) {
		String path = getFilePath(fileType);
		if (path != null) {
			new File(path).delete();
		}
	}

	/**
	 * 释放录音资源（还在录音就直接停掉，不转换）。
	 */
	public void close() {
		// This stops the recorder and waits for the thread, like stopRecordingAndConvertFile, but
		// skips conversion, so the raw file stays as written.
		if (isRecording) {
			isRecording = false;
			audioRecord.stop();
			try {
				recordThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
	}

	/** 16 位小端 PCM 里样本绝对值的最大值 */
	private static int maxAmplitude(byte[] pcm, int length) {
		int max = 0;
		// A trailing odd byte is skipped, because i + 1 must stay below length.
		for (int i = 0; i + 1 < length; i += 2) {
			// Samples are stored low byte first. Masking the low byte stops sign extension, and
			// the cast to short restores the sign. Example: bytes 0x18, 0xFC give 0xFC18, which is
			// -1000.
			int sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
			max = Math.max(max, Math.abs(sample));
		}
		return max;
	}

	private static int readFully(InputStream in, byte[] buffer) throws IOException {
		int total = 0;
		// Short reads are repeated until the buffer is full or the stream ends. The return value
		// is the number of bytes read, or 0 at end of file.
		while (total < buffer.length) {
			int read = in.read(buffer, total, buffer.length - total);
			if (read == -1) {
				break;
			}
			total += read;
		}
		return total;
	}
}
