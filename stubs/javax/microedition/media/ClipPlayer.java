/*
 * Stand-in for the phone's JSR-135 WAV player: hands the work to javax.sound.sampled.
 */
package javax.microedition.media;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.microemu.MIDletBridge;

/**
 * Plays a WAV clip from its first frame each time it is started.
 */
class ClipPlayer implements Player {

    private final AudioInputStream audio;
    private Clip clip;

    ClipPlayer(InputStream stream) throws IOException, MediaException {
        try {
            audio = AudioSystem.getAudioInputStream(new BufferedInputStream(stream));
        } catch (UnsupportedAudioFileException ex) {
            throw new MediaException(ex.getMessage());
        }
    }

    public void prefetch() throws MediaException {
        if (clip != null) {
            return;
        }
        try {
            Clip opened = AudioSystem.getClip();
            opened.open(audio);
            clip = opened;
        } catch (LineUnavailableException ex) {
            throw new MediaException(ex.getMessage());
        } catch (IOException ex) {
            throw new MediaException(ex.getMessage());
        }
    }

    /**
     * A clip at its end starts again from the beginning.
     */
    public void start() throws MediaException {
        prefetch();
        clip.setFramePosition(0);
        clip.start();
    }

    /**
     * Throws NullPointerException before prefetch; JSR-135's getDuration throws only once closed,
     * otherwise giving TIME_UNKNOWN.
     */
    public long getDuration() {
        return clip.getMicrosecondLength();
    }

    /**
     * Lets the clip finish first: a clip that isn't drained takes long to close on some devices.
     */
    public void close() {
        MIDletBridge.removeMediaPlayer(this);
        if (clip != null) {
            clip.drain();
            clip.close();
        }
    }
}
