package hello;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.netbeans.microedition.util.Executable;
import org.netbeans.microedition.util.SimpleCancellableTask;

/**
 * Shows the current time on a form and reads it aloud from .wav resources. The refresh command
 * repeats this with the time at that moment.
 */
public class HelloMIDlet extends MIDlet implements CommandListener {

    private boolean midletPaused = false;

    //<editor-fold defaultstate="" desc=" Generated Fields ">//GEN-BEGIN:|fields|0|
    private Command exitCommand;
    private Command screenCommand;
    private Form form;
    private SimpleCancellableTask task;
    private Image image1;
    //</editor-fold>//GEN-END:|fields|0|
    
    private Object lock = new Object();
    
    /**
     * Only indexes 2997, 2998 and 2999 are filled, by initialize, with the "ora", "perc" and
     * "mperc" players. p[h] is passed for numbers, but felolvas replaces it with its own player.
     */
    Player[] p = new Player[3000];
    
    /**
     * These hold the construction time until startMIDlet or the refresh command reads the clock
     * again. getForm prints them, so they must be updated before it is called.
     */
    Calendar now = Calendar.getInstance();
    int sec = now.get(Calendar.SECOND);
    int hour = now.get(Calendar.HOUR_OF_DAY);
    int minute = now.get(Calendar.MINUTE);
    
    /**
     * Never changed, so p[h] is always p[0].
     */
    int h = 0;
    
/**
 * The HelloMIDlet constructor.
 */
    public HelloMIDlet() {
    }

//<editor-fold defaultstate="" desc=" Generated Methods ">//GEN-BEGIN:|methods|0|
//</editor-fold>//GEN-END:|methods|0|

//<editor-fold defaultstate="" desc=" Generated Method: initialize ">//GEN-BEGIN:|0-initialize|0|0-preInitialize
    /**
     * Initializes the application. It is called only once when the MIDlet is started. The method is called before the <code>startMIDlet</code> method.
     */
    private void initialize() {//GEN-END:|0-initialize|0|0-preInitialize
        // insert pre-init code here
        p[2997] = pref("ora");
        p[2998] = pref("perc");
        p[2999] = pref("mperc");
    }//GEN-BEGIN:|0-initialize|1|0-postInitialize
    //</editor-fold>//GEN-END:|0-initialize|1|0-postInitialize

    //<editor-fold defaultstate="" desc=" Generated Method: startMIDlet ">//GEN-BEGIN:|3-startMIDlet|0|3-preAction
    /**
     * Performs an action assigned to the Mobile Device - MIDlet Started point.
     */
    public void startMIDlet() {//GEN-END:|3-startMIDlet|0|3-preAction
        // insert pre-action code here
        now = Calendar.getInstance();
        sec = now.get(Calendar.SECOND);
        hour = now.get(Calendar.HOUR_OF_DAY);
        minute = now.get(Calendar.MINUTE);
        // The form is built after the fields are refreshed, so it shows the same time that is
        // spoken next: hour, "ora", minute, "perc", second, "mperc", in that order.
        switchDisplayable(null, getForm());//GEN-LINE:|3-startMIDlet|1|3-postAction
        // insert post-action code here
        final String hourText = inTo(hour), minuteText = inTo(minute), secText = inTo(sec);
        // Spoken on a thread of its own, so the system's thread is free to show the form and take
        // commands. The sequence holds p, so the next one is spoken after it.
        new Thread(new Runnable() {
            public void run() {
                synchronized (p) {
                    felolvas(hourText, p[h]);
                    felolvas("ora", p[2997]);
                    felolvas(minuteText, p[h]);
                    felolvas("perc", p[2998]);
                    felolvas(secText, p[h]);
                    felolvas("mperc", p[2999]);
                }
            }
        }).start();
    }//GEN-BEGIN:|3-startMIDlet|2|
    //</editor-fold>//GEN-END:|3-startMIDlet|2|

    //<editor-fold defaultstate="" desc=" Generated Method: resumeMIDlet ">//GEN-BEGIN:|4-resumeMIDlet|0|4-preAction
    /**
     * Performs an action assigned to the Mobile Device - MIDlet Resumed point.
     */
    public void resumeMIDlet() {//GEN-END:|4-resumeMIDlet|0|4-preAction
        // write pre-action user code here
//GEN-LINE:|4-resumeMIDlet|1|4-postAction
        // write post-action user code here
    }//GEN-BEGIN:|4-resumeMIDlet|2|
    //</editor-fold>//GEN-END:|4-resumeMIDlet|2|

    //<editor-fold defaultstate="" desc=" Generated Method: switchDisplayable ">//GEN-BEGIN:|5-switchDisplayable|0|5-preSwitch
    /**
     * Switches a current displayable in a display. The <code>display</code> instance is taken from <code>getDisplay</code> method. This method is used by all actions in the design for switching displayable.
     * @param alert the Alert which is temporarily set to the display; if <code>null</code>, then <code>nextDisplayable</code> is set immediately
     * @param nextDisplayable the Displayable to be set
     */
    public void switchDisplayable(Alert alert, Displayable nextDisplayable) {//GEN-END:|5-switchDisplayable|0|5-preSwitch
        // write pre-switch user code here
        Display display = getDisplay();//GEN-BEGIN:|5-switchDisplayable|1|5-postSwitch
        if (alert == null) {
            display.setCurrent(nextDisplayable);
        } else {
            display.setCurrent(alert, nextDisplayable);
        }
    }//GEN-END:|5-switchDisplayable|1|5-postSwitch

    //<editor-fold defaultstate="" desc=" Generated Method: commandAction for Displayables ">//GEN-BEGIN:|7-commandAction|0|7-preCommandAction
    /**
     * Called by a system to indicated that a command has been invoked on a particular displayable.
     * @param command the Command that ws invoked
     * @param displayable the Displayable where the command was invoked
     */
    public void commandAction(Command command, Displayable displayable) {//GEN-END:|7-commandAction|0|7-preCommandAction
        // write pre-action user code here
        if (displayable == form) {//GEN-BEGIN:|7-commandAction|1|10-preAction
            if (command == exitCommand) {//GEN-END:|7-commandAction|1|10-preAction
                // write pre-action user code here
                exitMIDlet();//GEN-LINE:|7-commandAction|2|10-postAction
                // write post-action user code here
            } else if (command == screenCommand) {//GEN-LINE:|7-commandAction|3|12-preAction
                // write pre-action user code here
                now = Calendar.getInstance();
                // Same refresh as startMIDlet. Updating the fields before getForm keeps the text
                // and the speech in step.
                sec = now.get(Calendar.SECOND);
                hour = now.get(Calendar.HOUR_OF_DAY);
                minute = now.get(Calendar.MINUTE);
                // The spoken sequence follows on its own thread, as in startMIDlet, so this handler
                // returns at once.
                switchDisplayable(null, getForm());//GEN-LINE:|7-commandAction|4|12-postAction
                final String hourText = inTo(hour), minuteText = inTo(minute), secText = inTo(sec);
                new Thread(new Runnable() {
                    public void run() {
                        synchronized (p) {
                            felolvas(hourText, p[h]);
                            felolvas("ora", p[2997]);
                            felolvas(minuteText, p[h]);
                            felolvas("perc", p[2998]);
                            felolvas(secText, p[h]);
                            felolvas("mperc", p[2999]);
                        }
                    }
                }).start();
                // write post-action user code here
            }//GEN-BEGIN:|7-commandAction|5|
        }
        //</editor-fold>//GEN-END:|7-commandAction|5|
    //<editor-fold defaultstate="" desc=" Generated Method: commandAction for Displayables ">//GEN-BEGIN:|7-commandAction|6|
    //</editor-fold>//GEN-END:|7-commandAction|6|
        // write post-action user code here
    }//GEN-BEGIN:|7-commandAction|7|
    //</editor-fold>//GEN-END:|7-commandAction|7|

    //<editor-fold defaultstate="" desc=" Generated Getter: exitCommand ">//GEN-BEGIN:|9-getter|0|9-preInit
    /**
     * Returns an initiliazed instance of exitCommand component.
     * @return the initialized component instance
     */
    public Command getExitCommand() {
        if (exitCommand == null) {//GEN-END:|9-getter|0|9-preInit
            // write pre-init user code here
            exitCommand = new Command("Exit", Command.EXIT, 0);//GEN-LINE:|9-getter|1|9-postInit
            // write post-init user code here
        }//GEN-BEGIN:|9-getter|2|
        return exitCommand;
    }
    //</editor-fold>//GEN-END:|9-getter|2|

    //<editor-fold defaultstate="" desc=" Generated Getter: form ">//GEN-BEGIN:|13-getter|0|13-preInit
    /**
     * Returns an initialized instance of form component.
     * @return the initialized component instance
     */
    public Form getForm() {
        // Both branches build a fresh Form, so every call shows the current field values. The
        // commands come from cached getters and are the same instances each time. That keeps the
        // == checks in commandAction valid.
        if (form == null) {//GEN-END:|13-getter|0|13-preInit
            // write pre-init user code here
            form = new Form("Welcome", new Item[] {//GEN-BEGIN:|13-getter|1|13-postInit
            });
            form.addCommand(getExitCommand());
            form.addCommand(getScreenCommand());
            form.setCommandListener(this);//GEN-END:|13-getter|1|13-postInit
            // write post-init user code here
            form.append(hour +" Óra "+ minute +" Perc "+ sec +" Mp");
        } else {//GEN-LINE:|13-getter|2|13-postInit
            // The previous form is dropped. commandAction only answers the form field, so this new
            // instance becomes the one it recognises.
            form = new Form("Welcome", new Item[] {
            });
            form.addCommand(getExitCommand());
            form.addCommand(getScreenCommand());
            form.setCommandListener(this);
            form.append(hour +" Óra "+ minute +" Perc "+ sec +" Mp");
        }//GEN-BEGIN:|13-getter|3|
        return form;
    }
    //</editor-fold>//GEN-END:|13-getter|3|

    //<editor-fold defaultstate="" desc=" Generated Getter: screenCommand ">//GEN-BEGIN:|11-getter|0|11-preInit
    /**
     * Returns an initiliazed instance of screenCommand component.
     * @return the initialized component instance
     */
    public Command getScreenCommand() {
        if (screenCommand == null) {//GEN-END:|11-getter|0|11-preInit
            // write pre-init user code here
            screenCommand = new Command("Frissítés", Command.SCREEN, 0);//GEN-LINE:|11-getter|1|11-postInit
            // write post-init user code here
        }//GEN-BEGIN:|11-getter|2|
        return screenCommand;
    }
    //</editor-fold>//GEN-END:|11-getter|2|

    //<editor-fold defaultstate="" desc=" Generated Getter: task ">//GEN-BEGIN:|21-getter|0|21-preInit
    /**
     * Returns an initiliazed instance of task component.
     * @return the initialized component instance
     */
    public SimpleCancellableTask getTask() {
        if (task == null) {//GEN-END:|21-getter|0|21-preInit
            // write pre-init user code here
            task = new SimpleCancellableTask();//GEN-BEGIN:|21-getter|1|21-execute
            // When this task executes it calls initialize, which creates and prefetches the three
            // label players again.
            task.setExecutable(new Executable() {

                public void execute() throws Exception {//GEN-END:|21-getter|1|21-execute
                    // enter pre-action user code here
                    initialize();//GEN-LINE:|21-getter|2|21-postInit
                    // enter post-action user code here
                }//GEN-BEGIN:|21-getter|3|21-postInit
            });//GEN-END:|21-getter|3|21-postInit
            // write post-init user code here
        }//GEN-BEGIN:|21-getter|4|
        return task;
    }
    //</editor-fold>//GEN-END:|21-getter|4|

    //<editor-fold defaultstate="" desc=" Generated Getter: image1 ">//GEN-BEGIN:|29-getter|0|29-preInit
    /**
     * Returns an initiliazed instance of image1 component.
     * @return the initialized component instance
     */
    public Image getImage1() {
        if (image1 == null) {//GEN-END:|29-getter|0|29-preInit
            // write pre-init user code here
            image1 = Image.createImage(1, 1);
        }//GEN-BEGIN:|29-getter|3|
        return image1;
    }
    //</editor-fold>//GEN-END:|29-getter|3|

    /**
     * Plays the sound for the given text and waits about as long as it lasts.
     * Labels use the prefetched player passed in; other text is loaded from its own .wav resource.
     */
    public void felolvas(String str, Player p) {
        try {
            // Labels are recognised by reference, not by equals. Only the interned literals "ora",
            // "perc" and "mperc" take the prefetched path. inTo builds a new string, so numbers
            // always load "/<n>.wav" here, and the Player argument is replaced and ignored.
            if (str != "ora" && str != "perc" && str != "mperc") {
                InputStream is = getClass().getResourceAsStream("/" + str + ".wav");
                p = Manager.createPlayer(is, "audio/X-wav");
            }
            p.start();
            try {
                synchronized (lock) {
                    // getDuration is in microseconds, so dividing by 1000 gives the wait in
                    // milliseconds: 1,500,000 µs becomes 1500 ms. Any duration under 1000 µs,
                    // including TIME_UNKNOWN (-1), waits 1 ms, as nothing notifies lock and wait(0)
                    // would block for good. The calling thread is held for the clip, so consecutive
                    // calls play one after another.
                    lock.wait(Math.max(1, p.getDuration() / 1000));
                }
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            // Only per-call players are closed. The three prefetched label players stay open so
            // every refresh reuses them.
            if (str != "ora" && str != "perc" && str != "mperc") {
                p.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Returns null if the player cannot be created, and a created but unprefetched player if
     * prefetch fails. In both cases the exception is only printed.
     */
    public Player pref(String str) {
        Player p = null;
        try {
            InputStream is = getClass().getResourceAsStream("/" + str + ".wav");
            p = Manager.createPlayer(is, "audio/X-wav");
            p.prefetch();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
        return p;
    }
    
    /**
     * Plain decimal with no padding, so 7 gives "7" and the resource "/7.wav". Resources for 0 to
     * 59 are therefore looked up.
     */
    public String inTo(int i) {
        return i + "";
    }
    
    /**
     * Returns a display instance.
     * @return the display instance.
     */
    public Display getDisplay() {//GEN-BEGIN:|14-getDisplay|0|14-preDisplay
        return Display.getDisplay(this);
    }//GEN-END:|14-getDisplay|0|14-preDisplay

    //<editor-fold defaultstate="" desc=" Generated Method: exitMIDlet ">//GEN-BEGIN:|15-exitMIDlet|0|15-preAction
    /**
     * Called when MIDlet is about to be exited.
     */
    public void exitMIDlet() {//GEN-END:|15-exitMIDlet|0|15-preAction
        // enter pre-action user code here
        switchDisplayable(null, null);//GEN-LINE:|15-exitMIDlet|1|15-postAction
        // enter post-action user code here
        destroyApp(true);
        // destroyApp runs first, so cleanup there happens before the platform is told the MIDlet
        // has ended.
        notifyDestroyed();
    }//GEN-BEGIN:|15-exitMIDlet|2|
    //</editor-fold>//GEN-END:|15-exitMIDlet|2|

    //<editor-fold defaultstate="" desc=" Generated Method: startApp ">//GEN-BEGIN:|0-startMIDlet|0|0-preAction
    /**
     * Called by system to start the application.
     */
    public void startApp() {//GEN-END:|0-startMIDlet|0|0-preAction
        // initialize and startMIDlet run only on the first start. A resume after pauseApp neither
        // reloads the label players nor speaks the time.
        if (midletPaused) {
            resumeMIDlet();
        } else {
            initialize();
            startMIDlet();
        }
        midletPaused = false;//GEN-LINE:|0-startMIDlet|1|0-postAction
    }//GEN-BEGIN:|0-startMIDlet|2|
    //</editor-fold>//GEN-END:|0-startMIDlet|2|

    /**
     * Called by system to pause the application.
     */
    public void pauseApp() {
        // Marks that the next startApp is a resume rather than a first start.
        midletPaused = true;
    }

    /**
     * Called by system to destroy the application.
     * @param unconditional if <code>true</code>, then the application must exit unconditionally
     */
    public void destroyApp(boolean unconditional) {
    }

}
