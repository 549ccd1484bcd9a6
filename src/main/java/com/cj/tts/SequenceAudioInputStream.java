package com.cj.tts;

import java.io.SequenceInputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

public class SequenceAudioInputStream extends AudioInputStream {

	// reads the listed AudioInputStreams one after the other; closing it closes them all
	public SequenceAudioInputStream(AudioFormat format, List streams) {
		super(new SequenceInputStream(Collections.enumeration(streams)),
			format,
			frameLength(streams));
	}

	// the sum of the parts' frame lengths, so that writers know the length
	private static long frameLength(List streams) {
		long length = 0;
		Iterator iterator = streams.iterator();
		while (iterator.hasNext()) {
			length += ((AudioInputStream) iterator.next()).getFrameLength();
		}
		return length;
	}
}
