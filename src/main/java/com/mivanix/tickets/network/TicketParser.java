/*
 * Turns one ticket JSON text into a TicketInfo using the strict JSON getters.
 */
package com.mivanix.tickets.network;

import com.mivanix.tickets.model.TicketInfo;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the ticket JSON that screens hand on under Act_OrderAds.extJsonKey. */
public class TicketParser {
    /** Throws JSONException when the text is no ticket: no id, status or time limit. */
    public static TicketInfo parse(String json) throws JSONException {
        JSONObject ticket = new JSONObject(json);
        // For example, {"id":101,"status":"publish","time_limit":1900000000} gives ticket 101,
        // published, with that time limit.
        return new TicketInfo(ticket.getInt("id"), ticket.getString("status"), ticket.getLong("time_limit"));
    }
}
