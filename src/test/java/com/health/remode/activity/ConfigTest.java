/*
 * Presses LoginActivity's four hidden corner buttons to check the unlock sequence, then drives
 * ConfigActivity's save. Save must refuse an empty hospital id or an empty host with the
 * incomplete-configuration toast. Otherwise it writes App.HOSP_ID and App.HOST. ServerTest starts
 * each test with a local host and H001, which the config screen shows as its starting values.
 */
package com.health.remode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.RadioButton;

import com.health.remode.ServerTest;
import com.health.remode.activity.login.LoginActivity;
import com.health.remode.base.App;
import com.health.remode.play.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 2: hidden config screen behind Login's four corners; server and hospital id saved. */
public class ConfigTest extends ServerTest {

    @Test
    public void hiddenEntryOpensConfigThenSaves() {
        LoginActivity login = start(LoginActivity.class);
        // Order 4, 1, 2, 4: both presses of 4 come before any 3, so neither may open the config
        // screen.
        for (int id : new int[]{R.id.login_config_4, R.id.login_config_1, R.id.login_config_2, R.id.login_config_4}) {
            login.findViewById(id).performClick();
        }
        assertNull("4 opens nothing before 1, 2 and 3", nextStarted(login));
        login.findViewById(R.id.login_config_3).performClick();
        login.findViewById(R.id.login_config_4).performClick();
        // Only 1, 2, 3 in that order followed by 4 opens ConfigActivity.
        assertEquals(ConfigActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        login.findViewById(R.id.login_config_4).performClick();
        assertNull("the sequence starts over", nextStarted(login));

        ConfigActivity config = start(ConfigActivity.class);
        EditText hosp = config.findViewById(R.id.config_hosp_id);
        assertEquals("H001", hosp.getText().toString());
        // the local server matches neither choice
        assertFalse(((RadioButton) config.findViewById(R.id.config_host_test)).isChecked());
        assertFalse(((RadioButton) config.findViewById(R.id.config_host_formal)).isChecked());

        // An emptied hospital id makes save refuse, and App.HOSP_ID keeps H001.
        hosp.setText("");
        config.findViewById(R.id.config_save).performClick();
        assertEquals("配置信息不完整", ShadowToast.getTextOfLatestToast());
        assertEquals("H001", App.HOSP_ID);

        // Choosing the test radio button selects the staging base, which save writes into App.HOST
        // together with the new hospital id.
        config.findViewById(R.id.config_host_test).performClick();
        hosp.setText("H002");
        config.findViewById(R.id.config_save).performClick();
        assertEquals("H002", App.HOSP_ID);
        assertEquals("https://api-staging.example", App.HOST);
    }

    @Test
    public void noServerRefused() {
        // The hospital id is still H001 here, so the refusal comes from the empty host alone: both
        // fields are required.
        App.HOST = "";
        ConfigActivity config = start(ConfigActivity.class);
        config.findViewById(R.id.config_save).performClick();
        assertEquals("配置信息不完整", ShadowToast.getTextOfLatestToast());
        assertEquals("", App.HOST);
    }
}
