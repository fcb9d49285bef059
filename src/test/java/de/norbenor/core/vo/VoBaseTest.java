package de.norbenor.core.vo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** VoBase dates: the backend's timestamps in the app's local format, unreadable ones as empty text. */
public class VoBaseTest {

    @Test
    public void formattedCreatedAt() {
        VoBase vo = new VoBase();
        vo.created_at = "2024-03-05 14:07:09";
        assertEquals("05.03.2024 14:07", vo.getFormattedCreatedAt("dd.MM.yyyy HH:mm"));
        vo.created_at = "2024-03-05T14:07:09.000000Z";
        assertEquals("05.03.2024 14:07", vo.getFormattedCreatedAt("dd.MM.yyyy HH:mm"));
        for (String unreadable : new String[] {null, " ", "gestern", "2024-02-30 10:00:00"}) {
            vo.created_at = unreadable;
            assertEquals("", vo.getFormattedCreatedAt("dd.MM.yyyy HH:mm"));
        }
    }
}
