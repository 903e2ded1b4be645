/*
 * Stand-in for the phone's JSR-135 Player, ahead of MicroEmulator's on the classpath: only the
 * members that HelloMIDlet calls, and close, which MicroEmulator calls when the MIDlet ends.
 */
package javax.microedition.media;

/**
 * Plays one clip.
 */
public interface Player {

    void prefetch() throws MediaException;

    void start() throws MediaException;

    /**
     * @return the length of the clip in microseconds
     */
    long getDuration();

    void close();
}
