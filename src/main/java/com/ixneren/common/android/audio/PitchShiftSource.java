/*
 * Wraps another source and changes pitch and tempo by dropping or doubling one sample in every
 * interval + 1, as the preset sets. countdown carries across calls, so the pattern continues over
 * buffer boundaries.
 */
package com.ixneren.common.android.audio;

public class PitchShiftSource implements AudioSource {

	private AudioSource source;
	private PitchPreset pitch;

	private short[] outSamples = new short[4096];
	private AudioBuffer outBuffer = new AudioBuffer(outSamples);
	
	private int countdown = 0;

	public PitchShiftSource(AudioSource source, PitchPreset pitch) {
		this.source = source;
		this.pitch = pitch;
		this.countdown = pitch.interval;
	}

	@Override
	public AudioBuffer nextBuffer() {
		AudioBuffer inBuffer = source.nextBuffer();


		// NO_CHANGE and empty end-of-data buffers are passed through unchanged.
		if (pitch == PitchPreset.NO_CHANGE || inBuffer.getLength() == 0) {
			return inBuffer;
		}

		int outSize = inBuffer.getLength();

		if (!pitch.speedsUp) {
			//slows down the source 
			outSize += (int) (inBuffer.getLength() / pitch.getSpeedFactor()) + 2;
		}

		// Grows the output array with 100 spare samples; for COW a 4096-sample input asks for 4096
		// + 3276 + 2 = 7374, so the array becomes 7474.
		if (outSize > outSamples.length) {
			outSize += 100;
			outSamples = new short[outSize];
			outBuffer = new AudioBuffer(outSamples);
		}

		int outLength = 0;

		short[] inputSamples = inBuffer.getSamples();
		for (int i = 0; i < inBuffer.getLength(); i++) {
			short sample = inputSamples[i];

			countdown--;
			// With DOG (interval 4) the counter reaches -1 on every fifth sample, which is
			// dropped; COW (interval 3) doubles every fourth sample.
			if (countdown < 0) {
				countdown = pitch.interval;

				if (!pitch.speedsUp) {
					//repeat the same sample
					outSamples[outLength++] = sample;
					outSamples[outLength++] = sample;
				}
			} else {
				outSamples[outLength] = sample;
				outLength++;
			}
		}

		outBuffer.setLength(outLength);

		return outBuffer;
	}
	
	@Override
	public void close() {
		source.close();
	}
}
