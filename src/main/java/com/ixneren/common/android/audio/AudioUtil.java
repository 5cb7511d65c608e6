package com.ixneren.common.android.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.ixneren.common.IntRange;
import com.ixneren.common.android.RemoteLogger;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public abstract class AudioUtil {

	private static final byte[] RIFF_ID = {'R', 'I', 'F', 'F'};
	private static final byte[] WAVE_ID = {'W', 'A', 'V', 'E'};
	private static final byte[] FMT_ID = {'f', 'm', 't', ' '};
	private static final byte[] DATA_ID = {'d', 'a', 't', 'a'};
	
	private static int sampleRate = 0;
	private static int bufferSize = 0;
	private static boolean sampleRateFound = false;

	/**
	 * Probes once for a sample rate at which the microphone can record mono 16-bit audio, caching
	 * the rate and a buffer size of eight times the minimum.
	 */
	public static int getSampleRate() {
		if (sampleRate == 0) {
			int[] sampleRatesToTry = new int[]{11025, 22050, 44100, 8000, 16000};

			for (int rate : sampleRatesToTry) {
				int minBufferSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
				int recBufSize = 0;

				AudioRecord recorder = null;
				if (minBufferSize != AudioRecord.ERROR_BAD_VALUE) {
					recBufSize = minBufferSize *8;

					try {
						recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
								AudioFormat.ENCODING_PCM_16BIT, recBufSize);
					} catch (IllegalArgumentException e) {
						//this will happen if the sample rate is not supported

					}
				}

				if (recorder != null && recorder.getState() == AudioRecord.STATE_INITIALIZED) {
					//sample rate with for which recording is initialized is found
					sampleRate = rate;
					bufferSize = recBufSize;
					sampleRateFound = true;
					recorder.release();
					break;
				} else {
					if (recorder != null) {
						recorder.release();
					}
				}

			}

			// If no rate works, this falls back to 11025 Hz with a buffer of 22050 bytes. The
			// deeper scan only logs which combination would work and does not change the result.
			if (sampleRate == 0) {
				sampleRate = 11025;
				bufferSize = sampleRate * 2;
				RemoteLogger.logMessage("R5 No sample rate matched");

				//do deeper scan
				boolean foundOne = false;
				int[] channelConfigOptions = {AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO};
				int[] encodingOptions = {AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT};
				for (int rate : sampleRatesToTry) {
					if (foundOne) {
						break;
					}
					
					for (int channelConfig : channelConfigOptions) {
						if (foundOne) {
							break;
						}
						
						for (int encoding : encodingOptions) {
							if (foundOne) {
								break;
							}
							
							int minBufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, encoding);
							int recBufSize = minBufferSize * 4;
							AudioRecord recorder = null;
							try {
								recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, channelConfig,
										encoding, recBufSize);
							} catch (IllegalArgumentException e) {
								//this will happen if the sample rate is not supported

							}
							
							if (recorder != null && recorder.getState() == AudioRecord.STATE_INITIALIZED) {
								foundOne = true;
								//sample rate with for which recording is initialized is found
								RemoteLogger.logMessage("R5 Deeper scan matched " + rate + " / " + channelConfig +" / "+ encoding + " buf "+recBufSize);

							}

							if (recorder != null) {
								recorder.release();
							}
						}
					}
				}
			}
		}
		
		return sampleRate;
	}

	public static int getBufferSize() {
		if (sampleRate == 0) {
			getSampleRate();
		}

		return bufferSize;
	}

	/**
	 * Two bytes per sample: for example, 22050 bytes at 11025 Hz gives 1000 ms.
	 */
	public static int getDurationMs(File pcmFile) {
		int sampleRate = AudioUtil.getSampleRate();		
		return (int) (pcmFile.length() * 1000 / 2 / sampleRate);
	}
	
	/**
	 * Normalize the PCM so that the maximum sound is at the full power. 
	 * @throws IOException 
	 */
	public static void normalizePcm(File input, File output) throws IOException {
		FileChannel inputChannel = new FileInputStream(input).getChannel();
		ByteBuffer buf = ByteBuffer.allocate(8192);

		//Pass 1: get the power level
		int maxLevel = 0;
		while (true) {
			buf.rewind();
			int count = inputChannel.read(buf);
			buf.rewind();
			if (count > 0) {
				// An odd trailing byte in a read is ignored.
				int samples = count / 2;
				for (int i = 0; i < samples; i++) {
					short s = buf.getShort();
					int level = Math.abs(s);
					if (level > maxLevel) {
						maxLevel = level;
					}
				}
			} else {
				break;
			}
		}

		final int maxAllowedLevel = 28000;
		float powerScale;
		if (maxLevel < maxAllowedLevel) {
			// For example, a peak of 7000 gives a scale of 4, and a peak of 14000 gives 2. A peak
			// of 0 gives an infinite scale, which is then clamped to 4.
			powerScale = maxAllowedLevel / (float) maxLevel;
			float maxScale = 4;
			if (powerScale > maxScale) {
				powerScale = maxScale;
			}
		} else {
			//no need to scale, volume is already high enough
			powerScale = 1.0f;
		}

		//Pass 2: write the file, add fade in / out at the begining and end of voice,
		// and amplify the volume
		inputChannel.position(0);
		DataOutputStream outputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(output)));
		final int silenceThr = 1000;
		short[] farSamples = new short[501];
		short[] fadeInSamples = new short[101];
		int farSamplesFill = 0;
		int fadeInFill = 0;
		int fadeInPos = 0;
		boolean inSilence = true;

		while (true) {
			buf.rewind();
			int count = inputChannel.read(buf);
			buf.rewind();
			if (count > 0) {
				int samples = count / 2;
				float fade;


				for (int i = 0; i < samples; i++) {
					short s = buf.getShort();
					if (inSilence) {
						//haven't reached voice yet

						if (Math.abs(s) < silenceThr) {
							//this can be the begining of a fade block
							fadeInFill++;
							fadeInSamples[fadeInPos] = s;
							fadeInPos++;
							fadeInPos %= 100;
						} else {
							//exiting the silence state
							inSilence = false;

							//write far silence buffer
							for (int j = 0; j < farSamplesFill; j++) {
								outputStream.writeShort((int) (farSamples[j] * powerScale));
							}
							farSamplesFill = 0;

							//write the fade-in block
							if (fadeInFill > 0) {
								//Write the fade block

								//write 0s for the begining of the block, the fade covers its last 100 samples
								for (int j = 0; j < fadeInFill - 100; j++) {
									outputStream.writeShort(0);
								}
								for (int j = 0; j < 100; j++) {
									fade = j/100.0f;
									outputStream.writeShort((int) (fade * fadeInSamples[fadeInPos]));
									fadeInPos++;
									fadeInPos %= 100;
								}
								fadeInFill = 0;
							}

							//write voice
							outputStream.writeShort((int) (s * powerScale));
						}

					} else {
						//not in silence state
						if (Math.abs(s) >= silenceThr) {
							//still playing
							if (farSamplesFill > 0) {
								//flush the buffered quiet samples
								for (int j = 0; j < farSamplesFill; j++) {
									outputStream.writeShort((int) (farSamples[j] * powerScale));
								}
								farSamplesFill = 0;
							}

							//write voice
							outputStream.writeShort((int) (s * powerScale));
						} else if (farSamplesFill < 500) {
							//hit a long quite block
							farSamples[farSamplesFill] = s;
							farSamplesFill++;
						} else {
							//fade out
							inSilence = true;

							//write fade
							for (int j = 0; j < 100; j++) {
								fade = 1.0f - j/100.0f;
								outputStream.writeShort((int)(fade * s));
							}

							//copy last 100 samples of far silence into fade-in
							int start = farSamplesFill - 100;
							for (int j = 0; j < 100; j++) {
								fadeInSamples[j] = farSamples[start + j];
							}

							//reset far silence block
							fadeInFill = farSamplesFill - 100 + 1;
							farSamplesFill = 0;
							fadeInSamples[0] = s;

							fadeInPos = 1;
						}
					}
				}



			} else {
				break;
			}
		}

		//write far silence
		for (int j = 0; j < farSamplesFill; j++) {
			outputStream.writeShort((int) (farSamples[j] * powerScale));
		}

		//write 0s for the remaining silence
		for (int j = 0; j < fadeInFill; j++) {
			outputStream.writeShort(0);
		} 

		outputStream.close();
		inputChannel.close();
	}
	
	/**
	 * Speed up or slow down the sound by pitch factor. Doing this by repeating / not repeating samples. This will make the files tempo up / down as well. 
	 * @param input The pcm file to be used as input
	 * @param output The wav file to save the output
	 * @param pitchPreset The pitch change preset.
	 * @throws IOException
	 */
	public static void writePitchedWav(File input, File output, PitchPreset pitchPreset) throws IOException {
		//Set-up the header
		int inputSamples = (int) (input.length() / 2);
		int totalSamples = inputSamples;
		if (pitchPreset != PitchPreset.NO_CHANGE) {
			totalSamples *= pitchPreset.getSpeedFactor();
		}
		
		int sampleRate = getSampleRate();
		
		BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(output));
		
		//write header
		outputStream.write(RIFF_ID, 0, 4);
		// The RIFF size is the data length plus the 36 header bytes that follow the size field.
		writeInt(outputStream, totalSamples * 2 + 36);
		outputStream.write(WAVE_ID, 0, 4);
		outputStream.write(FMT_ID, 0, 4);
		writeInt(outputStream, 16); //sub block size
		writeShort(outputStream, (short) 1); //PCM Format
		writeShort(outputStream, (short) 1); //Channel count
		writeInt(outputStream, sampleRate); //Sample rate
		writeInt(outputStream, sampleRate * /*channel count*/1 * /*bytes per sample*/2);
		writeShort(outputStream, (short) (/*bytes per sample*/2 * /*channel count*/1));
		writeShort(outputStream, (short) 16); //bits per sample
		outputStream.write(DATA_ID, 0, 4);
		writeInt(outputStream, totalSamples * 2);

		FileChannel inputChannel = new FileInputStream(input).getChannel();
		ByteBuffer buf = ByteBuffer.allocate(8192);
		
		int interval = pitchPreset.interval;
		// Every (interval+1)-th sample is either dropped (speed up) or doubled (slow down).
		boolean addOrSkip = pitchPreset.speedsUp ? /*remove every interval*/ false :  /*add every interval*/true;
		int countDown = interval;

		while (true) {
			buf.rewind();
			int count = inputChannel.read(buf);
			buf.rewind();
			if (count > 0) {
				int samples = count / 2;
				
				for (int i = 0; i < samples; i++) {
					short s = buf.getShort();
					
					countDown--;
					if (countDown < 0) {
						if (addOrSkip) {
							writeShort(outputStream, s);
							writeShort(outputStream, s);
							countDown = interval;
						} else {
							//skip this sample
							countDown = interval;
						}
					} else {
						writeShort(outputStream, s);
					}
				}
			
			} else {
				break;
			}
		}

		outputStream.close();
		inputChannel.close();
	}
	
	/**
	 * WAV header fields are little-endian.
	 */
	private static void writeInt(OutputStream out, int i) throws IOException {
		out.write(i & 0xFF);
		out.write((i>>8) & 0xFF);
		out.write((i>>16) & 0xFF);
		out.write((i>>24) & 0xFF);
	}
	
	private static void writeShort(OutputStream out, short s) throws IOException {
		out.write(s & 0xFF);
		out.write((s>>8) & 0xFF);
	}
	
	
	/**
	 * Splits the file into 50 ms blocks and returns runs of silent blocks as millisecond ranges. A
	 * block counts as loud if any sample exceeds 2000; only positive samples are tested.
	 */
	public static ArrayList findSilentSegments(File pcmFile) throws IOException {
		ArrayList segments = new ArrayList();
		
		DataInputStream inputStream = new DataInputStream(new FileInputStream(pcmFile));
		int sampleCount = (int) (pcmFile.length() / 2);
		int blockSize = getSampleRate() / 20;
		int blockCount = sampleCount / blockSize + 1;
		
		boolean[] loudBlocks = new boolean[blockCount];
		int threshold = 2000;
		
		
		for (int sampleNum = 0; sampleNum < sampleCount; sampleNum++) {
			short sample = inputStream.readShort();
			
			if (sample > threshold) {
				//this block has something interesting - don't check rest of it
				int block = sampleNum / blockSize;
				
				loudBlocks[block] = true;
				
				// Once a block is known to be loud, the rest of it is skipped. For example, with a
				// block size of 551, sample 10 skips 540 samples.
				int blockRem = (block + 1) * blockSize - sampleNum - 1;
				
				sampleNum += blockRem;
				inputStream.skipBytes(blockRem * 2);
			}
		}
		
		inputStream.close();
		
		int currBlock = 0;
		while (currBlock < blockCount) {
			while (currBlock < blockCount && loudBlocks[currBlock]) {
				currBlock++;
			}
			
			if (currBlock < blockCount) {
				//hit a silent block. See how much silence
				int silenceEnd = currBlock;
				while (silenceEnd < blockCount && !loudBlocks[silenceEnd]) {
					silenceEnd++;
				}
				
				int segmentStart = currBlock * 50;
				// Each block is 50 ms because blockSize is sampleRate/20.
				int segmentEnd = silenceEnd * 50; 
				IntRange segment = new IntRange(segmentStart, segmentEnd);
				segments.add(segment);
				
				currBlock = silenceEnd;
			}
		}

		return segments;
	}
	
}
