/*
 * Checks model helpers with no screen or backend: the thousands grouping of prices, the two login
 * shapes LoginInfo reads, and SettingStore's answers for keys the settings lack.
 */
package com.mivanix.tickets.Act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.mivanix.tickets.Module_Register.account.LoginInfo;
import com.mivanix.tickets.model.SettingStore;
import com.mivanix.tickets.model.TicketInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void formatPriceGroupsDigitsByThousands() {
        assertEquals("1,234,567", TicketInfo.formatPrice("1234567"));
        assertEquals("100", TicketInfo.formatPrice("100"));
    }

    @Test
    public void loginInfoReadsBothStoredShapes() throws JSONException {
        String customer = "{\"id\":7,\"bump\":3,\"account_key\":\"k7\"}";
        // In the first shape, customer and meta are the same object; the numeric id 7 is still
        // given as the text "7".
        LoginInfo info = new LoginInfo(new JSONObject("{\"customer\":" + customer + ",\"meta\":" + customer + "}"));
        assertEquals("7", info.getId());
        assertEquals("k7", info.getAccountKey());
        assertEquals(3, info.getData().getInt("bump"));

        // The second shape has no meta, and the bump of 0 can only come from the customer object,
        // since the top level has none. Without a customer object the constructor throws
        // JSONException.
        info = new LoginInfo(new JSONObject("{\"error\":1,\"customer\":{\"id\":\"8\",\"username\":\"u\",\"bump\":0},"
                + "\"id\":\"8\",\"username\":\"u\"}"));
        assertEquals("8", info.getId());
        assertEquals(0, info.getData().getInt("bump"));
        assertThrows(JSONException.class, () -> new LoginInfo(new JSONObject("{\"id\":\"8\"}")));
    }

    @Test
    public void settingStoreGivesEmptyTextForAbsentKeys() {
        SettingStore settings = new SettingStore("{\"app_setting\":{\"sticky_price\":\"100\"}}");
        assertEquals("100", settings.get(SettingStore.KEY_PRICE));
        // A missing key gives an empty string rather than null, so Boolean.valueOf reads an absent
        // in_app_purchase as false.
        assertEquals("", settings.get(SettingStore.KEY_CURRENCY));
        assertFalse(Boolean.valueOf(settings.get(SettingStore.KEY_IN_APP_PURCHASE)));
        assertFalse(settings.hasExtension());
    }
}
