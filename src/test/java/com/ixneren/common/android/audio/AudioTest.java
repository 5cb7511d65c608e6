/*
 * Tests the audio helpers on 16-bit PCM: recording from a simulated microphone, normalising,
 * finding silence, writing pitched WAV files and playing through a pitch shift. pcm writes
 * big-endian samples as silence followed by a 440 Hz tone made by tone at AudioUtil's sample rate.
 * The recording test installs a ShadowAudioRecord source, and clearSource removes it after each
 * test so it cannot feed a later test. Waits on background threads use sleeps and bounded polling.
 */
package com.ixneren.common.android.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixneren.common.IntRange;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @After
  public void clearSource() {
    ShadowAudioRecord.clearSource();
  }

  static short tone(int i, int amplitude) {
    // Returns sample i of a 440 Hz sine scaled to the amplitude. The cast truncates toward zero,
    // so samples stay within ±amplitude.
    return (short) (amplitude * Math.sin(i * 2 * Math.PI * 440 / AudioUtil.getSampleRate()));
  }

  /** Writes big-endian PCM as the recorder does: silent samples, then a tone. */
  static File pcm(File file, int silentSamples, int toneSamples, int amplitude) throws IOException {
    try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
      // Each sample takes two bytes, so the file length is 2 × (silentSamples + toneSamples).
      for (int i = 0; i < silentSamples; i++) {
        out.writeShort(0);
      }
      for (int i = 0; i < toneSamples; i++) {
        out.writeShort(tone(i, amplitude));
      }
    }
    return file;
  }

  @Test
  public void recordsTheMicrophoneToAPcmFile() throws Exception {
    ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
      // The counter persists across reads, so the recorder receives one continuous sine however
      // the reads are split.
      int n;
      @Override
      public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
        for (int i = 0; i < sizeInShorts; i++) {
          audioData[offsetInShorts + i] = tone(n++, 8000);
        }
        return sizeInShorts;
      }
    });
    File out = tmp.newFile("rec.pcm");
    PcmAudioRecorder recorder = new PcmAudioRecorder();
    recorder.prepare(out);
    recorder.start();
    Thread.sleep(200);
    // An amplitude of 8000 should give a peak level above 7000 once the recording thread has read
    // a few buffers.
    assertTrue(recorder.getPeakLevel() > 7000);
    recorder.stop();
    // This polls for up to 50 × 20 ms = 1 s for data to appear after stop, then waits 100 ms more
    // for the writes to finish.
    for (int i = 0; i < 50 && out.length() == 0; i++) {
      Thread.sleep(20);
    }
    Thread.sleep(100);
    assertTrue(out.length() > 0);
    // An even length means the file holds only whole 16-bit samples.
    assertEquals(0, out.length() % 2);
    try (DataInputStream in = new DataInputStream(new FileInputStream(out))) {
      // The first sample is tone(0) = 0 and is skipped. The second must equal tone(1), which shows
      // the samples are written in order, big-endian, from the first read.
      in.readShort();
      assertEquals(tone(1, 8000), in.readShort());
    }
  }

  @Test
  public void normalizesPitchesAndFindsSilence() throws Exception {
    int rate = AudioUtil.getSampleRate();
    // The input is one second of silence followed by one second of tone at 7000, that is 2 × rate
    // samples.
    File quiet = pcm(tmp.newFile("quiet.pcm"), rate, rate, 7000);
    File loud = tmp.newFile("loud.pcm");
    AudioUtil.normalizePcm(quiet, loud);
    short peak = 0;
    try (DataInputStream in = new DataInputStream(new FileInputStream(loud))) {
      // The sample count is half the byte length; the largest sample is kept as the peak.
      for (long i = loud.length() / 2; i > 0; i--) {
        peak = (short) Math.max(peak, in.readShort());
      }
    }
    // The normaliser is expected to scale a peak of 7000 into the range (27000, 28000].
    assertTrue("peak " + peak, peak > 27000 && peak <= 28000);

    // One second of silence then one of speech: the silent second is found, the speech is not.
    ArrayList segments = AudioUtil.findSilentSegments(quiet);
    assertEquals("0-1000", segments.get(0).toString());
    assertFalse(IntRange.containsRange(segments, 1050, 1950));

    int samples = 2 * rate;
    for (PitchPreset preset : new PitchPreset[] {PitchPreset.DOG, PitchPreset.COW}) {
      File wav = tmp.newFile(preset + ".wav");
      AudioUtil.writePitchedWav(quiet, wav, preset);
      // WAV headers are little-endian. Offset 24 holds the sample rate, offset 40 the data size,
      // and offset 4 the RIFF size, which is the file length minus 8 for a 44-byte header.
      ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
      assertEquals("RIFF", new String(Files.readAllBytes(wav.toPath()), 0, 4, "US-ASCII"));
      assertEquals(rate, header.getInt(24));
      int dataSize = header.getInt(40);
      assertEquals(wav.length() - 44, dataSize);
      assertEquals(wav.length() - 8, header.getInt(4));
      // The output sample count is the input count times the speed factor, within one sample. For
      // example, 2 × rate samples with a factor of 0.5 would give rate samples.
      assertEquals(samples * preset.getSpeedFactor(), dataSize / 2, 1);
    }
  }

  @Test
  public void playsAFileThroughThePitchShift() throws Exception {
    int rate = AudioUtil.getSampleRate();
    File file = pcm(tmp.newFile("play.pcm"), 0, rate / 2, 8000);
    // A one-element array lets the anonymous source add to the count from inside its method.
    final int[] pulled = {0};
    final FileAudioSource fileSource = new FileAudioSource(file);
    AudioSource counting = new AudioSource() {
      public AudioBuffer nextBuffer() {
        AudioBuffer buffer = fileSource.nextBuffer();
        pulled[0] += buffer.getLength();
        return buffer;
      }
      public void close() {
        fileSource.close();
      }
    };
    PcmPlayer player = new PcmPlayer(new PitchShiftSource(counting, PitchPreset.MOUSE));
    player.start();
    // This polls for up to 100 × 20 ms = 2 s until half a second of samples has been pulled
    // through the pitch shift.
    for (int i = 0; i < 100 && pulled[0] < rate / 2; i++) {
      Thread.sleep(20);
    }
    player.release();
    // Exactly rate / 2 samples means the file was read once, to its end, without extra reads.
    assertEquals(rate / 2, pulled[0]);

    // Three minutes of recording, some megabytes at any of the rates tried.
    try (java.io.RandomAccessFile big = new java.io.RandomAccessFile(file, "rw")) {
      // The long literal keeps 180 s × 2 bytes × rate in long arithmetic.
      big.setLength(180L * 2 * rate);
    }
    FileAudioSource longer = new FileAudioSource(file);
    longer.close();
    // The duration is read after close, so it is computed when the source is created. It is 180000
    // ms for any rate, since the length scales with the rate.
    assertEquals(180000, longer.durationMs);
  }
}
