/*
 * Drives the settings and no-internet screens through MainActivity. Settings are opened from the
 * menu, saved, and checked by the URL the next launch loads; the launch and nextStarted helpers
 * come from MainActivityTest. The no-internet test instead starts MainActivity with its internet
 * check still running, removes the network and follows the handoff to NoInternetActivity and back.
 */
package br.jalvitra.boseduc;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static br.jalvitra.boseduc.MainActivityTest.SITE_URL;
import static br.jalvitra.boseduc.MainActivityTest.launch;
import static br.jalvitra.boseduc.MainActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The two screens that MainActivity opens: settings and no internet. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private static String urlLoadedOnStart() {
        // launch builds a fresh MainActivity, so the URL reflects whatever settings are saved at
        // that moment.
        return shadowOf((WebView) launch().findViewById(R.id.mainWebView1)).getLastLoadedUrl();
    }

    /** Opens the settings from MainActivity's menu, as a user does. */
    private static ConfigActivity openSettings() {
        MainActivity main = launch();
        // The menu starts ConfigActivity by intent; the test then builds that activity from the
        // same intent.
        shadowOf(main).clickMenuItem(R.id.cnfg);
        Intent intent = nextStarted(main);
        assertEquals(ConfigActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ConfigActivity.class, intent).setup().get();
    }

    @Test
    public void savedSettingsFillInThePortalUrlOnTheNextStart() {
        ConfigActivity config = openSettings();
        ((EditText) config.findViewById(R.id.ano)).setText("2020");
        ((EditText) config.findViewById(R.id.data)).setText("01/02/2010");
        ((EditText) config.findViewById(R.id.aluno)).setText("Pedro");
        ((EditText) config.findViewById(R.id.mae)).setText("Ana");
        ((CheckBox) config.findViewById(R.id.preencher)).setChecked(true);
        // Saving must close the screen and make the next start add the four values as query
        // parameters in the order ano, data, aluno, mae, URL-encoded, so "01/02/2010" becomes
        // 01%2F02%2F2010.
        config.findViewById(R.id.salvar).performClick();
        assertTrue(config.isFinishing());
        assertEquals(SITE_URL + "?txtAnoLetivo=2020&txtDataNascimento=01%2F02%2F2010&txtNomeAluno=Pedro&txtNomeMae=Ana", urlLoadedOnStart());

        // Reopening shows the saved values; with the fill-in flag cleared, the next start loads
        // the bare SITE_URL even though the values stay saved.
        config = openSettings();
        assertEquals("Pedro", ((EditText) config.findViewById(R.id.aluno)).getText().toString());
        CheckBox preencher = config.findViewById(R.id.preencher);
        assertTrue(preencher.isChecked());
        preencher.setChecked(false);
        config.findViewById(R.id.salvar).performClick();
        assertEquals(SITE_URL, urlLoadedOnStart());
    }

    @Test
    public void withoutNetworkMainOpensNoInternetAndTryAgainStartsMain() throws Exception {
        // This MainActivity is fully destroyed before the network goes away; the check near the
        // end makes sure it starts nothing afterwards.
        MainActivity left = Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy().get();
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Built without launch, so its internet-check timer keeps running and notices the missing
        // network.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The check runs on a timer, so the test polls for up to five seconds for the activity to
        // finish.
        for (int i = 0; i < 50 && !main.isFinishing(); i++) Thread.sleep(100);
        assertTrue(main.isFinishing());
        Intent intent = nextStarted(main);
        assertEquals(NoInternetActivity.class.getName(), intent.getComponent().getClassName());
        // After another second, the destroyed activity must still have started nothing.
        Thread.sleep(1100);
        assertNull(nextStarted(left));

        NoInternetActivity noInternet = Robolectric.buildActivity(NoInternetActivity.class, intent).setup().get();
        // Try again starts MainActivity anew and closes the no-internet screen.
        noInternet.findViewById(R.id.tentarNovamente).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(noInternet).getComponent().getClassName());
        assertTrue(noInternet.isFinishing());
    }
}
