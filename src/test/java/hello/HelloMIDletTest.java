package hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Calendar;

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
    private long startMillis;

    @Before
    public void startMIDlet() {
        long begin = System.currentTimeMillis();
        Headless.main(new String[] {"--appclassloader", "system", "hello.HelloMIDlet"});
        startMillis = System.currentTimeMillis() - begin;
        midlet = (HelloMIDlet) MIDletBridge.getCurrentMIDlet();
    }

    private Form current() {
        return (Form) Display.getDisplay(midlet).getCurrent();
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
        assertTrue((clock - shownSecondOfDay() + 86400) % 86400 <= 3);
    }

    @Test
    public void startShowsTheClockAndSpeaksIt() {
        assertShowsClock(current());
        assertTrue("startApp took " + startMillis + " ms", startMillis >= SIX_CLIPS);
    }

    @Test
    public void refreshShowsTheClockReadAgainAndSpeaksIt() {
        Form before = current();
        int shownBefore = shownSecondOfDay();
        long begin = System.currentTimeMillis();
        midlet.commandAction(midlet.getScreenCommand(), before);
        assertTrue(System.currentTimeMillis() - begin >= SIX_CLIPS);
        assertNotSame(before, current());
        assertShowsClock(current());
        assertTrue(shownSecondOfDay() != shownBefore);
    }

    @Test
    public void exitEndsTheMIDlet() {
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
        assertNull(midlet.pref("60"));
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed));
        try {
            midlet.felolvas("60", null);
        } finally {
            System.setErr(err);
        }
        assertTrue(printed.size() > 0);
    }
}
