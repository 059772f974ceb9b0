/*
 * Holds ticket values built by TicketParser, plus a static helper that groups price digits.
 */
package com.mivanix.tickets.model;

/** One ticket (classified ad). */
public class TicketInfo {
    /** Published. */
    public static final String STATUS_PRIMARY = "publish";
    /** Expired: the other status whose time limit may be extended. */
    public static final String STATUS_SECONDARY = "expired";

    private final int id;
    private final String status;
    private final long timeLimit;

    public TicketInfo(int id, String status, long timeLimit) {
        this.id = id;
        this.status = status;
        this.timeLimit = timeLimit;
    }

    public int getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    /** End of the listing, in seconds on the server's clock ("pref_time_server"). */
    public long getTimeLimit() {
        return timeLimit;
    }

    /** Groups the digits by thousands: "1500000" becomes "1,500,000". */
    public static String formatPrice(String price) {
        // A comma goes at each inner position followed by a multiple of three digits up to the end
        // of the digit run. For "1500000", that places commas before "500" and before "000". \B
        // stops a leading comma, so "300" is unchanged.
        return price.replaceAll("\\B(?=(\\d{3})+(?!\\d))", ",");
    }
}
