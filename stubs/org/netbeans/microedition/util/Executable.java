/*
 * Stand-in for the Executable interface of the NetBeans MIDP components library, which no
 * registry here serves: only the member that HelloMIDlet uses.
 */
package org.netbeans.microedition.util;

/**
 * Code that a task runs.
 */
public interface Executable {

    void execute() throws Exception;
}
