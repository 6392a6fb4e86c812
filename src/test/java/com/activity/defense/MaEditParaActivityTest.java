package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The one-parameter editor the settings screens open for a value "TYPE,attr|value". */
@RunWith(RobolectricTestRunner.class)
public class MaEditParaActivityTest {
    private MaEditParaActivity m_editor;

    private EditText open(String strPara) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaEditParaActivity.class);
        intent.putExtra("TITLE", "Value");
        intent.putExtra("PARA", strPara);
        m_editor = Robolectric.buildActivity(MaEditParaActivity.class, intent).setup().get();
        return (EditText) m_editor.findViewById(R.id.edt_content);
    }

    private Intent save(String strValue) {
        ((EditText) m_editor.findViewById(R.id.edt_content)).setText(strValue);
        m_editor.findViewById(R.id.btn_right).performClick();
        return m_editor.isFinishing() ? shadowOf(m_editor).getResultIntent() : null;
    }

    @Test
    public void textLongerThanItsByteLengthIsRefusedAndSavedWithItsNewLength() {
        open("STR,6|abc");
        // the limit shows before anything is typed
        assertEquals("Maximum length: 6", ((TextView) m_editor.findViewById(R.id.tv_tips)).getText().toString());
        // two Chinese characters take six UTF-8 bytes, one more is too long
        assertEquals(null, save("你好a"));
        assertEquals("Too long. Maximum length: 6", ShadowToast.getTextOfLatestToast());
        Intent result = save("你好");
        assertEquals(Activity.RESULT_OK, shadowOf(m_editor).getResultCode());
        assertEquals("STR,6|你好", result.getStringExtra("PARA"));
        assertEquals("STR,6|你好", result.getStringExtra("PARA_SAVE"));
    }

    @Test
    public void passwordKeepsItsHeaderAndSavesItsByteCount() {
        assertEquals("old", open("PWD,16|old").getText().toString());
        Intent result = save("abc");
        assertEquals("PWD,16|abc", result.getStringExtra("PARA"));
        assertEquals("PWD,3|abc", result.getStringExtra("PARA_SAVE"));
    }

    @Test
    public void numberNeedsItsDigitCount() {
        open("NUM,4,6|1234");
        assertEquals(null, save("123"));
        assertEquals("Invalid format", ShadowToast.getTextOfLatestToast());
        assertEquals("NUM,4,6|123456", save("123456").getStringExtra("PARA_SAVE"));
    }

    @Test
    public void utf8HexTextIsShownDecodedAndSavedEncoded() {
        assertEquals("你", open("UTF,6|E4BDA0").getText().toString());
        Intent result = save("好a");
        assertEquals("UTF,6|E5A5BD61", result.getStringExtra("PARA"));
        assertEquals("UTF,4|E5A5BD61", result.getStringExtra("PARA_SAVE"));
    }

    @Test
    public void macIsEditedDashedAndSavedDotted() {
        assertEquals("00-11-22-33-44-55", open("MAC,17|00.11.22.33.44.55").getText().toString());
        assertEquals(null, save("00-11-22-33-44"));
        assertEquals("Invalid format", ShadowToast.getTextOfLatestToast());
        assertFalse(m_editor.isFinishing());
        assertEquals("MAC,17|0a.1b.2c.3d.4e.5f", save("0a-1b-2c-3d-4e-5f").getStringExtra("PARA_SAVE"));
    }
}
