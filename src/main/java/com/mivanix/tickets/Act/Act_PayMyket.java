/*
 * Runs the same store purchase and report, with "myket" as the store.
 */
package com.mivanix.tickets.Act;

/** Act_PayBazar's purchase through Myket's billing. */
public class Act_PayMyket extends Act_PayBazar {
    @Override
    protected String getStore() {
        return "myket";
    }
}
