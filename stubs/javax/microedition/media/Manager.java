/*
 * Stand-in for the phone's JSR-135 Manager, ahead of MicroEmulator's on the classpath: MicroEmulator
 * 2.0.4's own compares content types case-sensitively and its players can't replay a clip.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;

/**
 * Creates players for WAV clips.
 */
public final class Manager {

    /**
     * @param type a content type; MIME types are case-insensitive, and only audio/x-wav plays
     * @throws IOException when the stream can't be read, as when the clip isn't there
     */
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (!"audio/x-wav".equalsIgnoreCase(type)) {
            throw new MediaException("Unsupported content type: " + type);
        }
        // This gives IOException; JSR-135's Manager throws IllegalArgumentException for null.
        if (stream == null) {
            throw new IOException("No clip to play");
        }
        Player player = new ClipPlayer(stream);
        // The host closes the players that the MIDlet left open when it ends.
        MIDletBridge.addMediaPlayer(player);
        return player;
    }
}
