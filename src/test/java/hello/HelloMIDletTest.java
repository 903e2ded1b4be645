package hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs HelloMIDlet in MicroEmulator with no display, as the host starts it.
 */
public class HelloMIDletTest {

    /** Six clips of 0.2 s, in milliseconds. */
    private static final long SIX_CLIPS = 1200;

    private HelloMIDlet midlet;
    /**
     * Label.start can be called off the test thread, so the list is synchronized for the reads
     * below.
     */
    private final List<String> said = Collections.synchronizedList(new ArrayList<String>());

    /** A label player of the given length that notes when it is started. */
    private class Label implements Player {

        private final String name;
        private final long duration;

        Label(String name, long duration) {
            this.name = name;
            this.duration = duration;
        }

        public void prefetch() {
        }

        public void start() {
            said.add(name);
        }

        public long getDuration() {
            return duration;
        }

        public void close() {
        }
    }

    /**
     * The label players are replaced as soon as startApp returns. The spoken hour lasts 0.2 s, so
     * the labels of the time spoken at the start are heard only if startApp doesn't wait for them.
     */
    @Before
    public void startMIDlet() {
        // The cast below only works if the MIDlet class comes from the same class loader as this
        // test.
        Headless.main(new String[] {"--appclassloader", "system", "hello.HelloMIDlet"});
        midlet = (HelloMIDlet) MIDletBridge.getCurrentMIDlet();
        // 200000 microseconds is 0.2 s, one clip; a spoken time is six clips, SIX_CLIPS.
        midlet.p[2997] = new Label("ora", 200000);
        midlet.p[2998] = new Label("perc", 200000);
        midlet.p[2999] = new Label("mperc", 200000);
    }

    /** The host shows a displayable a moment after setCurrent: waits for one other than before. */
    private Form shownAfter(Form before) throws InterruptedException {
        Display display = Display.getDisplay(midlet);
        // At most 100 waits of 20 ms, 2 s, after which the old form may still be returned.
        for (int i = 0; i < 100 && display.getCurrent() == before; i++) {
            Thread.sleep(20);
        }
        return (Form) display.getCurrent();
    }

    private Form current() throws InterruptedException {
        // With null, this waits for the first form to be shown at all.
        return shownAfter(null);
    }

    /** Waits for the labels of the given number of spoken times, and a clip longer. */
    private void assertLabelsSpoken(int times) throws InterruptedException {
        List<String> expected = new ArrayList<String>();
        for (int i = 0; i < times; i++) {
            expected.addAll(Arrays.asList("ora", "perc", "mperc"));
        }
        // Example: 3 times gives 3 * 1200 + 2000 = 5600 ms before giving up.
        long end = System.currentTimeMillis() + times * SIX_CLIPS + 2000;
        while (said.size() < expected.size() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // The extra clip lets a label spoken past the expected ones reach the list and fail the
        // comparison.
        Thread.sleep(SIX_CLIPS / 6);
        assertEquals(expected, said);
    }

    private static int secondOfDay(int hour, int minute, int sec) {
        return hour * 3600 + minute * 60 + sec;
    }

    private int shownSecondOfDay() {
        return secondOfDay(midlet.hour, midlet.minute, midlet.sec);
    }

    /** Checks that the form shows the fields and that they hold the clock read moments ago. */
    private void assertShowsClock(Form form) {
        assertEquals("Welcome", form.getTitle());
        assertEquals(1, form.size());
        assertEquals(midlet.hour + " Óra " + midlet.minute + " Perc " + midlet.sec + " Mp",
                ((StringItem) form.get(0)).getText());
        Calendar now = Calendar.getInstance();
        int clock = secondOfDay(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
        // Adding a day handles midnight: clock 0 and shown 86399 give 1. A shown time ahead of the
        // clock gives about 86399 and fails.
        assertTrue((clock - shownSecondOfDay() + 86400) % 86400 <= 3);
    }

    @Test
    public void startShowsTheClockAndSpeaksIt() throws Exception {
        assertShowsClock(current());
        assertLabelsSpoken(1);
    }

    /** A second refresh, pressed while the first is spoken, is spoken after it. */
    @Test
    public void refreshShowsTheClockReadAgainAndSpeaksIt() throws Exception {
        // Without this, the refresh could read the same second and fail the inequality below.
        Thread.sleep(1000); // for the clock to show another second
        Form before = current();
        int shownBefore = shownSecondOfDay();
        long begin = System.currentTimeMillis();
        midlet.commandAction(midlet.getScreenCommand(), before);
        // Under 600 ms, so commandAction must not wait for the speech.
        assertTrue(System.currentTimeMillis() - begin < SIX_CLIPS / 2);
        Form after = shownAfter(before);
        assertNotSame(before, after);
        assertShowsClock(after);
        assertTrue(shownSecondOfDay() != shownBefore);
        midlet.commandAction(midlet.getScreenCommand(), after);
        // One time from the start plus two refreshes, in that order.
        assertLabelsSpoken(3);
    }

    @Test
    public void exitEndsTheMIDlet() throws Exception {
        midlet.commandAction(midlet.getExitCommand(), current());
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void resumeKeepsTheFormAndTheLabelPlayers() throws Exception {
        Form form = current();
        Player ora = midlet.p[2997];
        Player perc = midlet.p[2998];
        Player mperc = midlet.p[2999];
        MIDletAccess host = MIDletBridge.getMIDletAccess(midlet);
        host.pauseApp();
        host.startApp();
        assertSame(form, current());
        assertSame(ora, midlet.p[2997]);
        assertSame(perc, midlet.p[2998]);
        assertSame(mperc, midlet.p[2999]);
    }

    @Test
    public void taskReloadsTheLabelPlayers() {
        Player[] before = {midlet.p[2997], midlet.p[2998], midlet.p[2999]};
        midlet.getTask().run();
        for (int i = 0; i < 3; i++) {
            assertNotNull(midlet.p[2997 + i]);
            assertNotSame(before[i], midlet.p[2997 + i]);
        }
    }

    @Test
    public void aMissingClipIsReportedAndTheProgramGoesOn() {
        // Precondition: there is no clip "60", so felolvas gets a null player.
        assertNull(midlet.pref("60"));
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed));
        try {
            midlet.felolvas("60", null);
        } finally {
            // Restored even if felolvas throws, so later tests still print to the real stream.
            System.setErr(err);
        }
        assertTrue(printed.size() > 0);
    }

    @Test(timeout = 5000)
    public void aClipOfUnknownLengthIsNotWaitedForForever() {
        // -1 is an unknown length; the timeout fails the test if felolvas waits on it.
        midlet.felolvas("ora", new Label("ora", -1));
    }
}
