/*
 * Runs MainActivity under Robolectric and checks what a user sees and what it starts: the portal
 * load, downloads, page errors, the rating dialog, menu actions, connectivity notices, the
 * back-press exit and page styling. setUp resets the launch counter and rating flag, launches the
 * activity and collects each child view added afterwards to its coordinator layout, where the
 * snackbars land; shownSnackbars runs the main looper forward and drains that list. nextStarted
 * skips permission requests to reach the intent a step started, and launch, shared with
 * ScreensTest, stops the internet-check timer so tests drive connectivity themselves.
 */
package br.jalvitra.boseduc;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The URL MainActivity loads on start when no fill-in settings are saved.
     */
    static final String SITE_URL = "https://www.seduc.pa.gov.br/portal/boletim_online/index.php";
    /**
     * The folder that refresh and the reconnect notice's action load.
     */
    static final String PORTAL_FOLDER = "https://www.seduc.pa.gov.br/portal/boletim_online/";
    private MainActivity activity;
    /**
     * Filled by the hierarchy listener set in setUp and emptied by shownSnackbars.
     */
    private final List<View> snackbars = new ArrayList<>();
    private View lastSnackbar;

    @Before
    public void setUp() {
        // Zeroing the counter and turning the flag on before launching makes this launch count as
        // the first, which the launch-count text and the third-start rating tests rely on.
        AppPreferences preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.resetLaunchCount();
        preferences.setAppRate(true);
        activity = launch();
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

    /** The next activity started, past the storage permission request that MainActivity makes. */
    static Intent nextStarted(Activity activity) {
        // MainActivity asks for storage permissions on start, which Robolectric records as a
        // started REQUEST_PERMISSIONS intent; the loop drops those and returns the next other
        // intent, or null once none are left.
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        return intent;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts MainActivity with its internet check stopped: the check has its own test. */
    static MainActivity launch() {
        // setup runs the activity through create, start and resume, so the launch counter is
        // incremented here.
        MainActivity started = Robolectric.buildActivity(MainActivity.class).setup().get();
        started.timer.cancel();
        return started;
    }

    /** Starts the app twice more after setUp's start: only the third start shows the rating dialog. */
    private AlertDialog ratingDialogOnThirdStart() {
        // setUp's launch made the count 1 with no dialog; the next launch makes it 2, still with
        // no dialog, and the one after makes it 3 and shows it.
        assertNull(ShadowDialog.getLatestDialog());
        launch();
        assertNull(ShadowDialog.getLatestDialog());
        launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.rate_app_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper lets the click's posted work, such as starting an activity or
        // closing the dialog, run before the asserts.
        idle();
    }

    /** The texts of the snackbars shown since the last call; the last one's view stays in lastSnackbar. */
    private List<String> shownSnackbars() {
        // Moving the main looper's clock five seconds lets queued snackbars appear in turn, so
        // each is added to the list before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        List<String> texts = new ArrayList<>();
        for (View snackbar : snackbars) {
            texts.add(((TextView) snackbar.findViewById(R.id.snackbar_text)).getText().toString());
            lastSnackbar = snackbar;
        }
        snackbars.clear();
        return texts;
    }

    private WebView web() {
        return activity.findViewById(R.id.mainWebView1);
    }

    @Test
    public void mainScreenShowsTitleLaunchCountAndPortal() {
        assertEquals("Aluno Online", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        // Count 1 comes from setUp's single launch after the reset.
        assertEquals(activity.getString(R.string.app_message, 1), ((TextView) activity.findViewById(R.id.launchCount)).getText().toString());
        assertEquals(SITE_URL, shadowOf(web()).getLastLoadedUrl());
        // The storage permissions requested on start are the reason nextStarted has to skip
        // permission intents.
        assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE },
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void downloadIsEnqueuedWithSessionHeadersAndToast() {
        String url = "https://www.seduc.pa.gov.br/portal/boletim_online/boletim.php";
        // The cookie saved for the URL must reach the download request as a header, so the request
        // runs in the same session as the WebView.
        CookieManager.getInstance().setCookie(url, "sessao=1");
        shadowOf(web()).getDownloadListener().onDownloadStart(url, "Navegador/1.0", "attachment; filename=boletim.pdf", "application/pdf", 100);

        ShadowDownloadManager downloads = shadowOf(activity.getSystemService(DownloadManager.class));
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertTrue(request.getRequestHeaders().contains(Pair.create("cookie", "sessao=1")));
        assertTrue(request.getRequestHeaders().contains(Pair.create("User-Agent", "Navegador/1.0")));
        // The expected MIME type differs from the one passed in by its first letter's case.
        assertEquals("Application/pdf", request.getMimeType());
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, request.getNotificationVisibility());
        // The file name comes from the content-disposition value "attachment;
        // filename=boletim.pdf" and is saved under a Meus Boletims folder inside Download.
        assertTrue(request.getDestination().getPath().endsWith("/Download/Meus Boletims/boletim.pdf"));
        assertEquals("Baixando boletim...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageErrorShowsDialogAndSnackbarThatReloads() {
        // A host lookup failure must open a dialog whose message is the error description passed
        // in.
        shadowOf(web()).getWebViewClient().onReceivedError(web(), WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", SITE_URL);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // A one-element array lets the anonymous listener set a value that the test reads
        // afterwards.
        final boolean[] cancelled = new boolean[1];
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                cancelled[0] = true;
            }
        });
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // The negative button cancels the dialog, which fires the cancel listener, and leaves one
        // snackbar whose action reloads the page through JavaScript.
        assertEquals(1, shownSnackbars().size());
        assertTrue(cancelled[0]);
        lastSnackbar.findViewById(R.id.snackbar_action).performClick();
        assertEquals("javascript:window.location.reload( true )", shadowOf(web()).getLastLoadedUrl());
    }

    @Test
    public void ratingOnThirdStartRateOpensStoreForGood() {
        click(ratingDialogOnThirdStart(), DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the store entry and turns the flag off, so no later start
        // offers the dialog again.
        assertEquals(Uri.parse("market://details?id=br.jalvitra.boseduc"), nextStarted(activity).getData());
        assertFalse(AppPreferences.getInstance(activity).getAppRate());
    }

    @Test
    public void ratingFeedbackSendsEmailChooserWithDeviceBlock() {
        // The negative button sends feedback by email through a chooser, and it turns the flag off
        // just as rating does.
        click(ratingDialogOnThirdStart(), DialogInterface.BUTTON_NEGATIVE);
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Escolha um cliente de email:", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("feedback@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Feedback Boletim Online Seduc/PA", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = email.getStringExtra(Intent.EXTRA_TEXT);
        // The body must carry the device lines in this order, each after a newline and a space, so
        // the check builds the same block from Build's values.
        assertTrue(text, text.contains("Device OS version: " + Build.VERSION.RELEASE + "\n App Version: 1.0\n Device Brand: " + Build.BRAND
                + "\n Device Model: " + Build.MODEL + "\n Device Manufacturer: " + Build.MANUFACTURER));
        assertFalse(AppPreferences.getInstance(activity).getAppRate());
    }

    @Test
    public void ratingLaterClosesAndRestartsCount() {
        AlertDialog dialog = ratingDialogOnThirdStart();
        // The neutral button only postpones: the count goes back to 0 and the flag stays on, so
        // the dialog comes back after three more starts.
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(dialog.isShowing());
        assertEquals(0, AppPreferences.getInstance(activity).getLaunchCount());
        assertTrue(AppPreferences.getInstance(activity).getAppRate());
    }

    @Test
    public void refreshLoadsPortalFolderWithNotice() {
        // Refresh loads the portal folder rather than reloading the current page, and shows one
        // notice.
        shadowOf(activity).clickMenuItem(R.id.refresh);
        assertEquals(PORTAL_FOLDER, shadowOf(web()).getLastLoadedUrl());
        assertEquals(Collections.singletonList("Recarregando..."), shownSnackbars());
    }

    private static void resolves(Intent intent) {
        // Registers a made-up activity for the intent so the package manager resolves it.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "viewer";
        info.activityInfo.name = "viewer.View";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void avaliarOpensStoreAppElseStoreWebPage() {
        // With checkActivities on, starting an intent that nothing resolves fails; at first only
        // the web page resolves, so the menu item must fall back to it, and once the store URI
        // resolves too the same item opens the store.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Uri page = Uri.parse("https://play.google.com/store/apps/details?id=br.jalvitra.boseduc");
        resolves(new Intent(Intent.ACTION_VIEW, page));
        shadowOf(activity).clickMenuItem(R.id.avaliar);
        assertEquals(page, nextStarted(activity).getData());

        Uri store = Uri.parse("market://details?id=br.jalvitra.boseduc");
        resolves(new Intent(Intent.ACTION_VIEW, store));
        shadowOf(activity).clickMenuItem(R.id.avaliar);
        assertEquals(store, nextStarted(activity).getData());
    }

    @Test
    public void vakinhaAsksThenOpensDonationPage() {
        shadowOf(activity).clickMenuItem(R.id.vakinha);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The donation link is opened from the dialog's negative button, not its positive one.
        assertEquals("FAZER DOAÇÃO!", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Uri.parse("http://doacao.example/campanha"), nextStarted(activity).getData());
    }

    @Test
    public void connectivityNoticesShowOnceEachAndAtualizarReloads() {
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // The current network is kept so it can be restored after being removed.
        NetworkInfo network = cm.getActiveNetworkInfo();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Two broadcasts with the same state must give one notice, so a notice appears only when
        // connectivity changes.
        activity.sendBroadcast(change);
        activity.sendBroadcast(change);
        assertEquals(Collections.singletonList("Conexão com a Internet perdida"), shownSnackbars());
        shadowOf(cm).setActiveNetworkInfo(network);
        activity.sendBroadcast(change);
        activity.sendBroadcast(change);
        assertEquals(Collections.singletonList("Internet Conectada"), shownSnackbars());

        // The action of the reconnect notice reloads the portal folder and shows the same notice
        // as refresh.
        lastSnackbar.findViewById(R.id.snackbar_action).performClick();
        assertEquals(PORTAL_FOLDER, shadowOf(web()).getLastLoadedUrl());
        assertEquals(Collections.singletonList("Recarregando..."), shownSnackbars());
    }

    @Test
    public void backShowsHintAndLeavesOnlyWithinASecond() throws Exception {
        List<String> hint = Collections.singletonList("Pressione novamente para sair.");
        // The first press only shows the exit hint.
        activity.onBackPressed();
        assertEquals(hint, shownSnackbars());
        // Waiting past one second makes the next press count as a first press again: it shows the
        // hint and does not finish.
        Thread.sleep(1100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // A press within a second of the previous one finishes the activity without another hint,
        // so the list holds the single hint from the second press.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(hint, shownSnackbars());
    }

    @Test
    public void pageLoadingZoomsReportOnlyAndShowsPageThreeSecondsAfter() throws Exception {
        WebViewClient client = shadowOf(web()).getWebViewClient();
        String report = PORTAL_FOLDER + "visualizaBoletim.php";
        web().loadUrl(report);
        // Starting the report page turns zoom on and hides the WebView behind the progress bar
        // while the page loads.
        client.onPageStarted(web(), report, null);
        assertTrue(web().getSettings().getBuiltInZoomControls() && web().getSettings().supportZoom());
        assertEquals(View.INVISIBLE, web().getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        // Finishing the report page injects a script that adds a stylesheet by link.
        client.onPageFinished(web(), report);
        String script = shadowOf(web()).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:") && script.contains("'https://styles.example/boletim.css"));
        // At 2.5 seconds the page must still be hidden; the loop then polls for up to four more
        // seconds for it to become visible and the progress bar to be gone.
        Thread.sleep(2500);
        idle();
        assertEquals(View.INVISIBLE, web().getVisibility());
        for (int i = 0; i < 40 && web().getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(View.VISIBLE, web().getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());

        web().loadUrl(SITE_URL);
        // Any page other than the report turns zoom off again.
        client.onPageStarted(web(), SITE_URL, null);
        assertFalse(web().getSettings().getBuiltInZoomControls() || web().getSettings().supportZoom());
        client.onPageFinished(web(), SITE_URL);
        // On the portal page the injected script works on the page's own portal.css link instead
        // of adding one.
        assertTrue(shadowOf(web()).getLastLoadedUrl().startsWith("javascript: document.querySelector('link[href=\"css/portal.css\"]')"));
    }

    @Test
    public void interstitialIsShownOnceLoaded() {
        // ShadowLog keeps the log lines; exactly one under this tag means setUp's launch showed
        // the full-screen ad once after it had loaded.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }
}
