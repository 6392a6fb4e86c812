package com.activity.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.AppHost;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingRfidActivityTest {
    @Test
    public void changeACardsCode() {
        Activity menu = PanelSettingHost.openSettings("Alarm panel");
        Activity cards = PanelSettingHost.open(menu, "RFID");
        Activity card = PanelSettingHost.open(cards, "0A1B2C3D");
        List<String> listText = PanelSettingHost.rows(card);
        // the card's function code is shown by its local name
        assertTrue(listText.toString(), listText.contains("Card A") && listText.contains("Arm"));
        card = PanelSettingHost.edit(card, "0A1B2C3D", "5E6F7A8B");
        card.findViewById(R.id.btn_right).performClick();
        PanelSettingHost.awaitToast("Operation succeeded");
        assertTrue(PanelSettingHost.rows(cards).toString(), PanelSettingHost.rows(cards).contains("5E6F7A8B"));
        PanelSettingHost.back();
        cards = PanelSettingHost.open(menu, "RFID");
        assertTrue(PanelSettingHost.rows(cards).toString(), PanelSettingHost.rows(cards).contains("5E6F7A8B"));
    }
}
