/*
 * Supplies, through the MIDI service-provider lookup, a Synthesizer that makes no sound: send
 * prints the key number of each note-on with non-zero velocity, and it has no instruments,
 * soundbanks or voices.
 */
import java.util.Collections;
import java.util.List;

import javax.sound.midi.*;
import javax.sound.midi.spi.MidiDeviceProvider;

/**
 * Stand-in for the phone's MIDI synthesizer, for machines with no sound device: a Synthesizer that
 * takes the messages it is sent and prints each note that starts ("note 60"). Its provider is
 * registered in META-INF/services and chosen with -Djavax.sound.midi.Synthesizer=SynthesizerStub.
 */
public class SynthesizerStub extends MidiDeviceProvider {
	static final MidiDevice.Info INFO = new MidiDevice.Info("Synthesizer stub", "FIFA Street 2",
			"Prints the notes it is sent", "1") {
	};

	public MidiDevice.Info[] getDeviceInfo() {
		return new MidiDevice.Info[] { INFO };
	}

	public MidiDevice getDevice(MidiDevice.Info info) {
		return new Synth();
	}

	static class Synth implements Synthesizer, Receiver {
		boolean open;

		public void send(MidiMessage message, long timeStamp) {
			if (message instanceof ShortMessage) {
				ShortMessage m = (ShortMessage) message;
				if (m.getCommand() == ShortMessage.NOTE_ON && m.getData2() > 0) {
					System.out.println("note " + m.getData1());
				}
			}
		}

		public MidiDevice.Info getDeviceInfo() { return INFO; }
		public void open() { open = true; }
		public void close() { open = false; }
		public boolean isOpen() { return open; }
		public long getMicrosecondPosition() { return -1; }
		public int getMaxReceivers() { return -1; }
		public int getMaxTransmitters() { return 0; }
		public Receiver getReceiver() { return this; }
		public List<Receiver> getReceivers() { return Collections.<Receiver>singletonList(this); }
		public Transmitter getTransmitter() throws MidiUnavailableException {
			throw new MidiUnavailableException("a synthesizer has no transmitters");
		}
		public List<Transmitter> getTransmitters() { return Collections.emptyList(); }
		public int getMaxPolyphony() { return 0; }
		public long getLatency() { return 0; }
		/**
		 * getChannels gives no channels, unlike the JDK's software synthesizer, which gives 16.
		 */
		public MidiChannel[] getChannels() { return new MidiChannel[0]; }
		public VoiceStatus[] getVoiceStatus() { return new VoiceStatus[0]; }
		public boolean isSoundbankSupported(Soundbank soundbank) { return false; }
		public boolean loadInstrument(Instrument instrument) { return false; }
		public void unloadInstrument(Instrument instrument) { }
		public boolean remapInstrument(Instrument from, Instrument to) { return false; }
		public Soundbank getDefaultSoundbank() { return null; }
		public Instrument[] getAvailableInstruments() { return new Instrument[0]; }
		public Instrument[] getLoadedInstruments() { return new Instrument[0]; }
		public boolean loadAllInstruments(Soundbank soundbank) { return false; }
		public void unloadAllInstruments(Soundbank soundbank) { }
		public boolean loadInstruments(Soundbank soundbank, Patch[] patchList) { return false; }
		public void unloadInstruments(Soundbank soundbank, Patch[] patchList) { }
	}
}
