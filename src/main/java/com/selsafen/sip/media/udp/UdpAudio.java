/*
 * Carries one call's audio as RTP over UDP, 8 kHz mono 16-bit. startStream builds the socket,
 * recorder, track and microphone effects, then starts a sender thread pacing one 160-sample packet
 * per 20 ms and a receiver thread feeding decoded packets to the track. sendDTMF queues keys for
 * the sender through the static current stream, and stopStream ends both loops and releases
 * everything.
 */
package com.selsafen.sip.media.udp;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.preference.PreferenceManager;

import com.selsafen.sip.codecs.Codecs;
import com.selsafen.sip.media.GenericAudio;
import com.selsafen.ui2.SettingsActivity;
import com.selsafen.ui2.SettingsPreferenceActivity;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

/** RTP audio over UDP: microphone to the remote side and the remote side to the earpiece. */
public class UdpAudio extends GenericAudio {

	/**
	 * 160 samples at 8 kHz are 20 ms; 101 is the telephone-event payload type.
	 */
	private static final int RATE = 8000, FRAME = 160, DTMF_TYPE = 101;
	private static final long PERIOD = 20000000L;
	/**
	 * Set only after setup succeeds and cleared by stopStream; sendDTMF reaches the running stream
	 * through it.
	 */
	private static volatile UdpAudio current;

	private final Context context;
	private final String remoteAddress;
	private final int remotePort, localPort;
	private final Codecs.Map codec;
	private final Queue<Integer> dtmf = new ConcurrentLinkedQueue<Integer>();
	private final AudioEffect[] effects = new AudioEffect[3];
	private DatagramSocket socket;
	private AudioRecord recorder;
	private AudioTrack track;
	private Thread sender, receiver;
	private volatile boolean running;
	private int seq, stamp, ssrc;

	public UdpAudio(Context context, String remoteAddress, int remotePort, int localPort, Codecs.Map codec) {
		this.context = context;
		this.remoteAddress = remoteAddress;
		this.remotePort = remotePort;
		this.localPort = localPort;
		this.codec = codec;
		Random r = new Random();
		seq = r.nextInt();
		stamp = r.nextInt();
		ssrc = r.nextInt();
	}

	public void startStream() {
		try {
			socket = new DatagramSocket(localPort);
			// Both buffers are at least 8 frames: 1280 bytes, or 80 ms of 16-bit mono.
			recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(AudioRecord.getMinBufferSize(RATE,
							AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 8 * FRAME));
			track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(AudioTrack.getMinBufferSize(RATE,
							AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), 8 * FRAME), AudioTrack.MODE_STREAM);
			int s = recorder.getAudioSessionId();
			effects[0] = AcousticEchoCanceler.isAvailable() ? AcousticEchoCanceler.create(s) : null;
			effects[1] = NoiseSuppressor.isAvailable() ? NoiseSuppressor.create(s) : null;
			effects[2] = AutomaticGainControl.isAvailable() ? AutomaticGainControl.create(s) : null;
			// Without a context every available effect is enabled; otherwise each preference
			// defaults to on.
			SharedPreferences sp = context == null ? null : PreferenceManager.getDefaultSharedPreferences(context);
			String[] keys = { SettingsPreferenceActivity.PREF_ECHO, SettingsPreferenceActivity.PREF_NOISE,
					SettingsPreferenceActivity.PREF_GAINT };
			for (int i = 0; i < 3; i++)
				if (effects[i] != null)
					effects[i].setEnabled(sp == null || sp.getBoolean(keys[i], true));
			recorder.startRecording();
			track.play();
		} catch (Exception e) {
			// Any failure releases what was built and returns before running is set, so no threads
			// start.
			stopStream();
			return;
		}
		running = true;
		current = this;
		sender = new Thread(this::send, "rtp-send");
		receiver = new Thread(this::receive, "rtp-receive");
		sender.start();
		receiver.start();
	}

	/**
	 * Closing the socket makes a blocked receive throw so its loop sees running false; each join
	 * waits up to 1 s and is skipped for the calling thread.
	 */
	public synchronized void stopStream() {
		running = false;
		if (current == this)
			current = null;
		if (socket != null)
			socket.close();
		for (Thread t : new Thread[] { sender, receiver })
			try {
				if (t != null && t != Thread.currentThread())
					t.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		for (int i = 0; i < 3; i++)
			if (effects[i] != null)
				effects[i].release();
		if (recorder != null)
			recorder.release();
		if (track != null)
			track.release();
		effects[0] = effects[1] = effects[2] = null;
		socket = null;
		recorder = null;
		track = null;
		sender = receiver = null;
	}

	/** Sends a key (0-9, * or #) as an RFC 4733 telephone-event in the running stream. */
	public static void sendDTMF(String key) {
		UdpAudio u = current;
		// The event code is the key's index, 10 for * and 11 for #; anything else gives -1 and is
		// dropped.
		int event = key == null || key.length() != 1 ? -1 : "0123456789*#".indexOf(key);
		if (u != null && event >= 0)
			u.dtmf.add(event);
	}

	/**
	 * With boosting on, 20000 times 2.0 clamps to 32767.
	 */
	private static short gain(int s, boolean on, double factor) {
		return (short) (on ? Math.max(-32768, Math.min(32767, s * factor)) : s);
	}

	/**
	 * Deadlines count from the start, so a late pass shortens the next sleep instead of drifting.
	 */
	private void send() {
		byte[] p = new byte[12 + FRAME];
		short[] pcm = new short[FRAME];
		int frames = 0, eventStamp = 0;
		try {
			InetAddress to = InetAddress.getByName(remoteAddress);
			long next = System.nanoTime();
			while (running) {
				int n = recorder.read(pcm, 0, FRAME);
				Integer event = dtmf.peek();
				if (event != null) {
					// 5 packets of the event, then its end (E bit) 3 times, all at the event's timestamp
					if (frames == 0)
						eventStamp = stamp;
					p[12] = (byte) (int) event;
					// The end bit is set from the sixth packet on; volume 10 sits in the low bits.
					p[13] = (byte) ((frames >= 5 ? 0x80 : 0) | 10);
					// Duration grows 160, 320, ... 800, then stays 800 on the three end packets.
					int duration = Math.min(frames + 1, 5) * FRAME;
					p[14] = (byte) (duration >> 8);
					p[15] = (byte) duration;
					packet(p, 16, frames == 0, DTMF_TYPE, eventStamp, to);
					// After 8 packets the event is dequeued and the next one starts with a marker.
					if (++frames == 8) {
						frames = 0;
						dtmf.poll();
					}
				} else {
					// Samples past n, and all samples when isMute is false, are sent as 0.
					for (int i = 0; i < FRAME; i++)
						p[12 + i] = codec.codec.encode(i < n && isMute
								? gain(pcm[i], SettingsActivity.enable_mic_vol_boost, SettingsActivity.volume_boost)
								: 0);
					packet(p, p.length, false, codec.number, stamp, to);
				}
				stamp += FRAME;
				next += PERIOD;
				long wait = next - System.nanoTime();
				if (wait > 0)
					Thread.sleep(wait / 1000000, (int) (wait % 1000000));
			}
		} catch (Exception e) {
		}
	}

	/** Fills in the RFC 3550 header and sends the packet. */
	private void packet(byte[] p, int length, boolean marker, int type, int time, InetAddress to) {
		// Version 2, marker, payload type and 16-bit sequence, then timestamp and SSRC, written
		// big-endian into bytes 0 to 11.
		int[] words = { (0x80 << 24) | (marker ? 0x800000 : 0) | type << 16 | (seq++ & 0xFFFF), time, ssrc };
		for (int i = 0; i < 12; i++)
			p[i] = (byte) (words[i / 4] >> (24 - 8 * (i % 4)));
		try {
			socket.send(new DatagramPacket(p, length, to, remotePort));
		} catch (IOException e) {
		}
	}

	/**
	 * Drops packets of other versions or payload types, DTMF included, strips CSRCs, extension and
	 * padding, and decodes each byte to two bytes, low byte first.
	 */
	private void receive() {
		byte[] buf = new byte[1500], out = new byte[3000];
		DatagramPacket p = new DatagramPacket(buf, buf.length);
		while (running) {
			try {
				p.setLength(buf.length);
				socket.receive(p);
				// The payload starts after the 12-byte header and 4 bytes per CSRC: a count of 2
				// gives 20.
				int off = 12 + 4 * (buf[0] & 0x0F), end = p.getLength();
				if ((buf[0] & 0xC0) != 0x80 || (buf[1] & 0x7F) != codec.number)
					continue;
				// The extension takes 4 bytes plus its length field times 4.
				if ((buf[0] & 0x10) != 0 && end >= off + 4)
					off += 4 + 4 * ((buf[off + 2] & 0xFF) << 8 | buf[off + 3] & 0xFF);
				if ((buf[0] & 0x20) != 0)
					end -= buf[end - 1] & 0xFF;
				int k = 0;
				for (int i = off; i < end; i++) {
					short s = gain(codec.codec.decode(buf[i]), SettingsActivity.enable_spk_vol_boost,
							SettingsActivity.spk_volume_boost);
					out[k++] = (byte) s;
					out[k++] = (byte) (s >> 8);
				}
				if (k > 0)
					track.write(out, 0, k);
			} catch (Exception e) {
			}
		}
	}
}
