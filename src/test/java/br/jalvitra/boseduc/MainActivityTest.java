package br.jalvitra.boseduc;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String SITE_URL = "https://www.seduc.pa.gov.br/portal/boletim_online/index.php";
    private MainActivity activity;

    @Before
    public void setUp() {
        AppPreferences preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.resetLaunchCount();
        preferences.setAppRate(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        activity.timer.cancel();
    }

    /** The next activity started, past the storage permission request that MainActivity makes. */
    static Intent nextStarted(Activity activity) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        return intent;
    }

    private WebView web() {
        return activity.findViewById(R.id.mainWebView1);
    }

    @Test
    public void mainScreenShowsTitleLaunchCountAndPortal() {
        assertEquals("Aluno Online", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertEquals(activity.getString(R.string.app_message, 1), ((TextView) activity.findViewById(R.id.launchCount)).getText().toString());
        assertEquals(SITE_URL, shadowOf(web()).getLastLoadedUrl());
        assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE },
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
