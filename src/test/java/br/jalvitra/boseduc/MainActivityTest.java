package br.jalvitra.boseduc;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String SITE_URL = "https://www.seduc.pa.gov.br/portal/boletim_online/index.php";
    private MainActivity activity;
    private final List<View> snackbars = new ArrayList<>();

    @Before
    public void setUp() {
        AppPreferences preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.resetLaunchCount();
        preferences.setAppRate(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) activity.findViewById(R.id.coordinatorLayout)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                snackbars.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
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

    /** The texts of the snackbars shown since the last call; the last one's view stays in lastSnackbar. */
    private List<String> shownSnackbars() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        for (View snackbar : snackbars) {
            texts.add(((TextView) snackbar.findViewById(R.id.snackbar_text)).getText().toString());
            lastSnackbar = snackbar;
        }
        snackbars.clear();
        return texts;
    }

    private View lastSnackbar;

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

    @Test
    public void downloadIsEnqueuedWithSessionHeadersAndToast() {
        String url = "https://www.seduc.pa.gov.br/portal/boletim_online/boletim.php";
        CookieManager.getInstance().setCookie(url, "sessao=1");
        shadowOf(web()).getDownloadListener().onDownloadStart(url, "Navegador/1.0", "attachment; filename=boletim.pdf", "application/pdf", 100);

        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(DownloadManager.class));
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertTrue(request.getRequestHeaders().contains(Pair.create("cookie", "sessao=1")));
        assertTrue(request.getRequestHeaders().contains(Pair.create("User-Agent", "Navegador/1.0")));
        assertEquals("Application/pdf", request.getMimeType());
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, request.getNotificationVisibility());
        assertTrue(request.getDestination().getPath().contains("/Download/"));
        assertEquals("Baixando boletim...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageErrorShowsDialogAndSnackbarThatReloads() {
        shadowOf(web()).getWebViewClient().onReceivedError(web(), WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", SITE_URL);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        final boolean[] cancelled = new boolean[1];
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                cancelled[0] = true;
            }
        });
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        assertEquals(1, shownSnackbars().size());
        assertTrue(cancelled[0]);
        lastSnackbar.findViewById(R.id.snackbar_action).performClick();
        assertEquals("javascript:window.location.reload( true )", shadowOf(web()).getLastLoadedUrl());
    }
}
