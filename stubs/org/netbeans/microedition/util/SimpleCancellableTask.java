/*
 * Stand-in for the SimpleCancellableTask class of the NetBeans MIDP components library, which no
 * registry here serves: only the members that HelloMIDlet uses.
 */
package org.netbeans.microedition.util;

/**
 * A task that runs its Executable when it is run.
 */
public class SimpleCancellableTask implements Runnable {

    private Executable executable;

    public void setExecutable(Executable executable) {
        this.executable = executable;
    }

    public void run() {
        try {
            executable.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
