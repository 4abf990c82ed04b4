/*
 * Hosts a WebView that loads SITE_URL, optionally with a query filled from saved settings, and
 * restyles each finished page by running a javascript: URL in it. A Timer checks the network every
 * second from its own thread and, on loss, opens NoInternetActivity and finishes this activity. A
 * broadcast receiver is registered between onResume and onPause and shows a snackbar once per
 * change between connected and lost. MainWebViewClient hides the WebView when a page starts and
 * reveals it three seconds after the page finishes. The class also loads banner and interstitial
 * ads, shows a rating dialog driven by the AppPreferences launch count, and hands downloads to
 * DownloadManager.
 */
package br.jalvitra.boseduc;

import adrt.ADRTLogCatReader;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {
    private TextView mlaunchCount;
    /**
     * CONFIG_NOME names the SharedPreferences file that getURL reads, and the other CONFIG_ keys
     * name the values in it. SITE_URL ends in index.php, and the refresh and retry paths strip
     * that part to load the bare path.
     */
    static final String CONFIG_NOME = "config_boletim_online", CONFIG_NOME_ALUNO = "aluno", CONFIG_NOME_MAE = "mae", CONFIG_ANO_ALUNO = "ano", CONFIG_DATA_ALUNO = "data", SITE_URL = "https://www.seduc.pa.gov.br/portal/boletim_online/index.php";
    private ProgressBar carregar;
    /**
     * Kept so that DownloadStartListener, an inner class, can pass this activity as the Context
     * for setDestinationInExternalFilesDir.
     */
    final Activity activity = this;
    /**
     * Drives InternetCheckTask and is cancelled both by testInternet on loss and by onDestroy. A
     * cancelled Timer cannot take new tasks, so the check runs only once per onCreate.
     */
    Timer timer;
    /**
     * Adds a stylesheet link to the document head. MainWebViewClient runs it after a page whose
     * URL ends in visualizaBoletim.php finishes loading.
     */
    private static String boletim = "javascript: var css = document.createElement('link'); css.setAttribute('rel', 'stylesheet'); css.setAttribute('href', 'https://styles.example/boletim.css?alt=media&token=YOUR_TOKEN_HERE'); document.head.appendChild(css);";
    private CoordinatorLayout coordinatorLayout;
    private Snackbar snackbar;
	private View sbView;
	private long lastPressedTime;
	/**
	 * Starts true, so the first "lost" status shows a snackbar while a first "connected" status
	 * shows nothing. setSnackbarMessage flips it each time it shows a bar.
	 */
	private boolean internetConnected = true ;
	/**
	 * Runs on every other finished page. It repoints the portal.css link and sets placeholder text
	 * on the birth-date, student-name and mother-name inputs.
	 */
	private static String site = "javascript: document.querySelector('link[href=\"css/portal.css\"]').setAttribute('href', 'https://styles.example/site.css?alt=media&token=YOUR_TOKEN_HERE' );" +
			"var data = document.querySelector('input[name = \"txtDataNascimento\"'); data.setAttribute('placeholder', 'Data de Nascimento; dd/mm/aaaa'); " +
			"var aluno = document.querySelector('input[name = \"txtNomeAluno\"'); aluno.setAttribute('placeholder', 'Nome do Aluno'); " +
			"var mae = document.querySelector('input[name = \"txtNomeMae\"'); mae.setAttribute('placeholder', 'Nome da Mãe'); ";
	/**
	 * The private mode passed to getSharedPreferences in getURL.
	 */
	private static final Integer MODO = MODE_PRIVATE;
	/**
	 * These are this class's own codes, returned by getConnectivityStatus and compared in
	 * getConnectivityStatusString. They are not ConnectivityManager's type values.
	 */
	public static int TYPE_WIFI = 1;
	public static int TYPE_MOBILE = 2;
	public static int TYPE_NOT_CONNECTED = 0;
	/**
	 * The same instance must be passed to registerReceiver in onResume and to unregisterReceiver
	 * in onPause.
	 */
	public BroadcastReceiver broadcastReceiver = new ConnectivityReceiver();
	private Toolbar toolbar;
	private static final int PERIOD = 2000;
	
	
	

/**
 * Builds the screen in a fixed order. It starts the connectivity timer, configures the WebView and
 * toolbar, asks for storage permission, requests ads and loads getURL(). Last, it counts this
 * launch and maybe shows the rating dialog.
 */
@Override
@SuppressLint("SetJavaScriptEnabled")
protected void onCreate(Bundle savedInstanceState) {
	ADRTLogCatReader.onContext(this, "com.aide.ui");
	super.onCreate(savedInstanceState);
		
	setContentView(R.layout.activity_main);
	
	timer = new Timer();
	// This runs testInternet at once and then every 1000 ms on the Timer's own thread, not the UI
	// thread, until testInternet or onDestroy cancels it.
	timer.schedule(new InternetCheckTask(), 0, 1000);
	mlaunchCount = (TextView) findViewById(R.id.launchCount);
	final WebView web = (WebView) findViewById(R.id.mainWebView1);
	carregar  = (ProgressBar) findViewById(R.id.progressBar);
	web.getSettings().setSupportMultipleWindows(true);
	web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	web.getSettings().setBuiltInZoomControls(false);
	coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
	web.getSettings().setPluginState(WebSettings.PluginState.ON);
	toolbar = (Toolbar) findViewById(R.id.toolbar);
	toolbar.setTitleTextColor(Color.WHITE);
	toolbar.setTitle("Aluno Online");
	setSupportActionBar(toolbar);
	// Limpa o cache do web browser
        
	web.clearCache(true);
        
	// Limpa a pilha de histórico de página
        
	web.clearHistory();
        
	// On API 23 and up, write and read storage are requested at runtime when write is not yet
	// granted. The user answers later and asynchronously, so the rest of onCreate goes on
	// regardless.
	if (Build.VERSION.SDK_INT >= 23) {
		if (ContextCompat.checkSelfPermission(this,
			Manifest.permission.WRITE_EXTERNAL_STORAGE) 
			!= PackageManager.PERMISSION_GRANTED){
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE }, 0);
			
		} 
					
	}
	
	// Cookies set by the site are kept, so DownloadStartListener can forward them with a download
	// request.
	CookieManager.getInstance().setAcceptCookie(true);
	web.setDownloadListener(new DownloadStartListener());
	AdView mAdView = (AdView) findViewById(R.id.adView);
	AdRequest adRequest = new AdRequest.Builder().build();
	mAdView.loadAd(adRequest);
	// InterstitialAdListener shows this ad as soon as it loads, so this request can put a
	// full-screen ad over the first page.
	mInterstitialAd = new InterstitialAd(this);
	mInterstitialAd.setAdUnitId(getResources().getString(R.string.ads_intersticial));
    AdRequest adRequest1 = new AdRequest.Builder().build();
    mInterstitialAd.setAdListener(new InterstitialAdListener());
    mInterstitialAd.loadAd(adRequest1);
    web.getSettings().setJavaScriptEnabled(true);
	web.setWebChromeClient(new MainChromeClient());
	// getURL decides between the prefilled query and the plain SITE_URL. It runs only here, so
	// settings saved after onCreate apply only when the activity is created again.
	web.loadUrl(getURL());
	web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
	web.setWebViewClient(new MainWebViewClient(web));
	// The count goes up before it is read back, so the text and showRateAppDialogIfNeeded both see
	// a value that includes this launch.
	AppPreferences.getInstance(getApplicationContext()).incrementLaunchCount();
        
	mlaunchCount.setText(getString(R.string.app_message, AppPreferences.getInstance(getApplicationContext()).getLaunchCount()));
	showRateAppDialogIfNeeded();
        
}

/**
 * Shows the dialog only when the stored rate flag is true and the count is exactly 3. With the
 * flag true, launches 1, 2, 4 and later show nothing. Rate and Feedback set the flag false for
 * good, while Later calls resetLaunchCount so the count can reach 3 again.
 */
private void showRateAppDialogIfNeeded() {
        
	/*
        
* Retrieve app rate "single instance" from AppPreferences class
        
*/
    boolean shouldShowRateAppDialog = AppPreferences.getInstance(getApplicationContext()).getAppRate();
    
    /*
    
* Retrieve app "launch" count from AppPreferences class
    
*/
    
    int launchCount = AppPreferences.getInstance(getApplicationContext()).getLaunchCount();
    
    /*
    
* Validate if the app should display the dialog
    
*/
    
    if (shouldShowRateAppDialog) {
            
    	// The test is equality, so a count already past 3 never shows the dialog, even while the
    	// flag is still true.
    	if (launchCount == 3) {
                
    		createAppRatingDialog(getString(R.string.rate_app_title), getString(R.string.rate_app_message)).show();
                
    	}
        
    }
    
}

/**
 * The positive button opens the store page, the negative button opens the feedback email, and both
 * clear the rate flag. The neutral button dismisses the dialog and resets the count.
 */
private AlertDialog createAppRatingDialog(String title, String message) {
        
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
	builder.setPositiveButton(getString(R.string.dialog_app_rate), new RateClickListener());
        
	builder.setNegativeButton(getString(R.string.dialog_your_feedback), new FeedbackClickListener());
        
	builder.setNeutralButton(getString(R.string.dialog_ask_later), new LaterClickListener());
        
	builder.setMessage(message);
        
	builder.setTitle(title);
        
	return builder.create();
    
}

public static void openAppInPlayStore(Context context) {
    
// The market: URI names this app's package id written out, not taken from getPackageName.
context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=br.jalvitra.boseduc")));

}

/**
 * Builds an ACTION_SEND email with a fixed address and subject. The body is left empty above a
 * separator, and device and app details go below it. Any exception, such as a failed
 * getPackageInfo or a failed startActivity, is only logged, so the user sees nothing.
 */
public static void openFeedback(Context context) {

	Intent chooserIntent, intent = new Intent(Intent.ACTION_SEND);

	intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
	
	intent.putExtra(Intent.EXTRA_CC, "");
	
	// No Feedback, pegamos o modelo, versão, etc.
	
	try{
		PackageManager manager = context.getPackageManager();
		PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
		String version = info.versionName;
			
		intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback Boletim Online Seduc/PA");

		intent.putExtra(Intent.EXTRA_TEXT, 
				"\n\n----------------------------------\n Device OS: Android \n Device OS version: " + Build.VERSION.RELEASE
				+ "\n App Version: " + version
				+ "\n Device Brand: " + Build.BRAND
				+ "\n Device Model: " + Build.MODEL
				+ "\n Device Manufacturer: " + Build.MANUFACTURER);
				
		// The message/rfc822 type limits the chooser to apps that declare they handle mail
		// messages.
		intent.setType("message/rfc822");
		
		// Wrapping the intent in a chooser shows the picker every time, even when the user has a
		// default mail app.
		chooserIntent = Intent.createChooser(intent,
				 "Escolha um cliente de email:");
		
		context.startActivity(chooserIntent);
	} catch (Exception e) {
		Log.d("OpenFeedback", e.getMessage());
	}

}

@Override

public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.

    getMenuInflater().inflate(R.menu.main_menu, menu);

    // Returning true makes the inflated menu visible.
    return true;
}

/**
 * Cases that break fall through to the final super call, while vakinha returns true on its own.
 * Ids with no case go to the default branch.
 */
@Override
public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection

    switch (item.getItemId()) {

    	case R.id.refresh:
    		// loadAd is asynchronous, so isLoaded reports an ad from an earlier request. When one
    		// is ready it is shown in place of the reload, and the newly requested ad is shown
    		// later by InterstitialAdListener.
    		mInterstitialAd.loadAd(new AdRequest.Builder().build());
    		if (mInterstitialAd.isLoaded()) {
    			mInterstitialAd.show();
            } else {
    		WebView webView = (WebView) findViewById(R.id.mainWebView1);
    		// With index.php removed this loads the bare path. It drops any query that getURL had
    		// added.
    		webView.loadUrl(SITE_URL.replace("index.php", ""));
    		Snackbar snackbar = Snackbar
    				.make(coordinatorLayout, "Recarregando...", Snackbar.LENGTH_LONG);
    		sbView = snackbar.getView();
    		TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
    		textView.setTextColor(Color.WHITE);
    		snackbar.show();}
    		break;
    		
		case R.id.cnfg:
		// A new ad request is made as ConfigActivity opens. Because InterstitialAdListener shows
		// any ad that loads, the ad can appear once the user is back here.
		startActivity(new Intent(this, ConfigActivity.class));
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
		break;
		case R.id.avaliar:
    		String packageName = getPackageName();
    		// Tries the market: URI first. If no activity handles it, the resulting
    		// ActivityNotFoundException switches to the web page for the same package.
    		try { 
    			Uri uri = Uri.parse("market://details?id=" + packageName);
    			Intent playStore = new Intent(Intent.ACTION_VIEW, uri);
    			startActivity(playStore);
    			} catch (ActivityNotFoundException e) { 
    			Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
    			Intent browser = new Intent(Intent.ACTION_VIEW, uri);
    			startActivity(browser);
    		}
    				break;
    	case R.id.vakinha:
    		// The dialog has only a negative button, which DonateClickListener uses to open the
    		// donation page. Dismissing it by other means does nothing.
    		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
    		 
    		alert.setTitle("DESEJA FAZER UMA DOAÇÃO?");
    		String message = "Saiba para que usarei a doação; \n\n Olá, me chamo Rafael, tenho dois filhos pequenos, "
    				+ "Pedro e Ana. Sou desenvolvedor de aplicativos android, estou desempregado. Estou vivendo " + 
    				" disso, se quizer me ajudar com qual quer quantia é muito bem vindo! Muito obrigado, Deus os abençôe!!!." ;
    		alert.setMessage(message);
    				 
    		alert.setNegativeButton("FAZER DOAÇÃO!", new DonateClickListener());
    		alert.show();
    				// Returns at once, so this case skips the trailing super call that the break
    				// cases reach.
    				return true;

    	default:
    		return super.onOptionsItemSelected(item);
    }

    return super.onOptionsItemSelected(item);
}	

@Override
public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
}

/**
 * Holds the time of the last back press in milliseconds. It starts at 0, so the first press can
 * never exit.
 */
private long back_pressed;

@Override
public void onBackPressed() {
// Exits only when the previous press was under 1000 ms ago. Example: a press at 5000 shows the
// hint; a press at 5800 exits because 5000 + 1000 > 5800; a press at 6200 instead would show the
// hint again.
if (back_pressed + 1000 > System.currentTimeMillis()) super.onBackPressed();
else {
Snackbar snackbar = Snackbar
				.make(coordinatorLayout, "Pressione novamente para sair.", Snackbar.LENGTH_LONG);
		sbView = snackbar.getView();
		TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
		textView.setTextColor(Color.WHITE);
		snackbar.show();}
// Updated on every press, including the one that exits, so the window always runs from the latest
// press.
back_pressed = System.currentTimeMillis();
}

private void registerInternetCheckReceiver() 
{
	IntentFilter internetFilter = new IntentFilter();
	internetFilter.addAction("android.net.wifi.STATE_CHANGE");
	internetFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
	// Listens for both Wi-Fi state and general connectivity changes, so one network switch can
	// call ConnectivityReceiver more than once. setSnackbarMessage shows a bar only when the state
	// actually flips.
	registerReceiver(broadcastReceiver, internetFilter);
}

@Override
protected void onResume() 
{
	super.onResume();
	
	// Registration here pairs with unregistration in onPause. onPause always follows onResume, so
	// the receiver is registered whenever it is removed.
	registerInternetCheckReceiver();
}

@Override
protected void onPause() 
{
	super.onPause();
	
	unregisterReceiver(broadcastReceiver);
}

@Override
protected void onDestroy() 
{
	// The internet check ends with the activity, so an app that was left opens no
	// NoInternetActivity later.
	timer.cancel();
	super.onDestroy();
}

/**
 * Returns TYPE_NOT_CONNECTED when there is no active network. It also returns it for any active
 * type other than Wi-Fi or mobile, such as Ethernet.
 */
public static int getConnectivityStatus(Context context) 
{
	ConnectivityManager cm = (ConnectivityManager) context
	.getSystemService(Context.CONNECTIVITY_SERVICE);
	NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	if (null != activeNetwork) 
	{
		if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
		return TYPE_WIFI;
		
		if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
		return TYPE_MOBILE;
	}
	
	return TYPE_NOT_CONNECTED;
}

/**
 * getConnectivityStatus returns only 0, 1 or 2, so one of the three branches always sets status
 * and the result is not null here.
 */
public static String getConnectivityStatusString(Context context) 
{
	int conn = getConnectivityStatus(context);
	String status = null;
	if (conn == TYPE_WIFI) 
	{
		status = "Wifi ativado";
		
	} 
	else if (conn == TYPE_MOBILE) 
	{
		status = "Dados móveis ativado";
		
	} 
	else if (conn == TYPE_NOT_CONNECTED)
	{
		status = "Não conectado à Internet";
	}
	
	return status;
}

/**
 * Maps the two connected strings to "Internet Conectada" and any other status to "Conexão com a
 * Internet perdida". It shows the bar only when that differs from internetConnected. Example: flag
 * true and lost shows the bar and sets false; a second lost shows nothing; connected then sets
 * true and shows.
 */
private void setSnackbarMessage(String status, boolean showBar) 
{
	String internetStatus = "";
	// Depends on the exact text produced by getConnectivityStatusString, so a text changed there
	// must change here too.
	if(status.equalsIgnoreCase("Wifi ativado") || status.equalsIgnoreCase("Dados móveis ativado")){
		internetStatus = "Internet Conectada";
		} 
		
			else{
		internetStatus = "Conexão com a Internet perdida";
		
	}
	
		// Initializing SnackBar
	snackbar = Snackbar.make(coordinatorLayout, internetStatus, Snackbar.LENGTH_LONG)
	.setAction("Atualizar", new SnackbarRetryListener());
		
		// Changing action button text color
	snackbar.setActionTextColor(Color.WHITE);
		
		// Changing message text color
	  TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
	


	textView.setTextColor(Color.WHITE);
		
		
	if (internetStatus.equalsIgnoreCase("Conexão com a Internet perdida"))
	{
			// Mostra o aviso apenas uma vez por perda de conexão
			if (internetConnected) 
			{
				snackbar.show();
				internetConnected = false;
			}
		} 
			
			else 
		{
			if(!internetConnected)
			{
				internetConnected = true;
				snackbar.show();
			}
		}
	}
		
	private String getURL() {
		String url;
		SharedPreferences p = getSharedPreferences(CONFIG_NOME, MODO);
		String ano = p.getString(CONFIG_ANO_ALUNO, null), data = p.getString(CONFIG_DATA_ALUNO, null),
				aluno = p.getString(CONFIG_NOME_ALUNO, null), mae = p.getString(CONFIG_NOME_MAE, null);
		// The stored values go into the query encoded, and a missing key becomes the text
		// null. With ano "2020", the query starts "?txtAnoLetivo=2020&txtDataNascimento=". When
		// "preencher" is false, the plain SITE_URL is loaded.
		if(p.getBoolean("preencher", false))
		{
			// Uri.encode percent-encodes each value, so a value holding & or a space cannot break
			// the query. For example, "A&B" is sent as "A%26B".
			url = String.format(
				SITE_URL + "?txtAnoLetivo=%s" +
				"&txtDataNascimento=%s" +
				"&txtNomeAluno=%s" +
				"&txtNomeMae=%s",
				Uri.encode(ano), Uri.encode(data), Uri.encode(aluno), Uri.encode(mae));
			}
				else {url = SITE_URL;}
				return url;
	}

	/**
	 * Runs on the Timer thread. The new activity starts before this one finishes, and cancel stops
	 * later runs while this run completes.
	 */
	private void testInternet() {
		if (!internetAvailable()) {
			startActivity(new Intent(this, NoInternetActivity.class));
			timer.cancel();
			finish();
			}
		} 

	/**
	 * Adapts testInternet to TimerTask so that timer in onCreate can call it.
	 */
	class InternetCheckTask extends TimerTask {
		@Override
		public void run() {
			testInternet();
			}
		
class ShowWebTask extends TimerTask {
				private final WebView web;
			ShowWebTask(WebView web) {
				this.web = web;
			}
			
		@Override
			public void run() {
				runOnUiThread(new ShowWebRunnable(web));
			}
			
			class ShowWebRunnable implements Runnable {
				private final WebView web;
				ShowWebRunnable(WebView w) {
					web = w;
			}
	
	
				@Override
				public void run() {
					web.setVisibility(View.VISIBLE);
					carregar.setVisibility(View.GONE);
				}
			}	
		}
	}

	/**
	 * Counts a network that is still connecting as available. A link that is only being set up
	 * does not send the user to NoInternetActivity.
	 */
	public boolean internetAvailable() {
    ConnectivityManager cm =
        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
    return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}

	/**
	 * Recomputes the status from the system on each broadcast and ignores the intent's extras. A
	 * receiver registered with registerReceiver runs on the main thread, so it may touch the
	 * snackbar.
	 */
	class ConnectivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String status = getConnectivityStatusString(context);
			setSnackbarMessage(status, false);
		}
	}
    
/**
 * Does the same as the non-ad branch of the refresh menu item: it loads the bare site path and
 * shows a "Recarregando..." bar.
 */
private class SnackbarRetryListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		WebView webView = (WebView) findViewById(R.id.mainWebView1);
		webView.loadUrl(SITE_URL.replace("index.php", ""));
		Snackbar snackbar = Snackbar
				.make(coordinatorLayout, "Recarregando...", Snackbar.LENGTH_LONG);
		sbView = snackbar.getView();
	
		TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
		textView.setTextColor(Color.WHITE);
		snackbar.show();
	}
}

/**
 * Delegates alert handling to the default WebChromeClient. A WebView with no chrome client set
 * does not show JavaScript alert dialogs.
 */
private class MainChromeClient extends WebChromeClient {	
	@Override
public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
	return super.onJsAlert(view, url, message, result);
	}
        
	class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView running, int progress) {
	    super.onProgressChanged(running, progress);
        
		switch (progress) {
			case 80:
				((WebView)findViewById(R.id.mainWebView1)).loadUrl(boletim);
				break;
                }
            }
        }
		
class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
	@Override
	public void onRefresh() {
		runOnUiThread(new ReloadRunnable());
		}
                        
class ReloadRunnable implements Runnable {
	@Override
	public void run() {
		((WebView)findViewById(R.id.mainWebView1)).reload();
		}
		}
        }};

 /**
  * Created in onCreate. New loads are requested from onCreate, the refresh item and the settings
  * item.
  */
 InterstitialAd mInterstitialAd;

        /**
         * Shows the ad whenever a load completes, so every loadAd call can end in a full-screen ad
         * without further code.
         */
        class InterstitialAdListener extends AdListener {
                 @Override
                 public void onAdLoaded() {

                         mInterstitialAd.show();

                 }
                 
class ShowWebTask extends TimerTask {
				private final WebView web;
			ShowWebTask(WebView web) {
				this.web = web;
			}
			
		@Override
			public void run() {
				runOnUiThread(new ShowWebRunnable(web));
			}
			
			class ShowWebRunnable implements Runnable {
				private final WebView web;
				ShowWebRunnable(WebView w) {
					web = w;
			}
	
				@Override
				public void run() {
					web.setVisibility(View.VISIBLE);
					carregar.setVisibility(View.GONE);
				}
			}	
		}
         }

/**
 * Each navigation hides the page and shows the spinner. When the page finishes, a script matched
 * to the URL runs and the page is revealed after a delay, which keeps restyling out of view.
 */
private class MainWebViewClient extends WebViewClient {
        private AdView mAdView;
        private final WebView web;

        MainWebViewClient(WebView web) {
            this.web = web;
        }
        
@Override
public void onPageStarted(WebView view, String url, Bitmap favicon) {
	// The test is on the end of the URL, so a URL with a query or fragment after
	// visualizaBoletim.php gets the no-zoom settings.
	if (url.endsWith("visualizaBoletim.php")) {
	web.getSettings().setBuiltInZoomControls(true);
	web.getSettings().setSupportZoom(true);
	web.getSettings().setDisplayZoomControls(true);
	} else {             
	web.getSettings().setBuiltInZoomControls(false);
	web.getSettings().setSupportZoom(false);
	web.getSettings().setDisplayZoomControls(false);
	}
		
	// INVISIBLE keeps the WebView's layout space, so the page does not jump when it is shown
	// again.
	web.setVisibility(View.INVISIBLE);
	carregar.setVisibility(View.VISIBLE);
	}

@Override
	public void onPageFinished(WebView view, String url) {
		// Tests the WebView's current URL rather than the url argument, then chooses between the
		// two styling scripts.
		if (web.getUrl().endsWith("visualizaBoletim.php")) {
		// A javascript: URL runs in the current document without navigating away from it.
		web.loadUrl(boletim);
		} else
			web.loadUrl(site);
		main();
		}
		
		
	/**
	 * A new one-shot Timer runs 3000 ms after each page finish. Example: a finish at t=0 leaves
	 * the spinner up until about t=3000, giving the injected styles time to apply.
	 */
	void main() {
		Timer timer = new Timer();
		timer.schedule(new ShowWebTask(web), 3000);}
		
/**
 * Runs on the Timer thread and posts the view change to the UI thread, because views may only be
 * changed there.
 */
class ShowWebTask extends TimerTask {
		private final WebView web;
			ShowWebTask(WebView web) {
				this.web = web;
			}
			
	@Override
		public void run() {
			runOnUiThread(new ShowWebRunnable(web));
			}
			
/**
 * Reverses what onPageStarted did: the WebView becomes visible and the spinner is removed.
 */
class ShowWebRunnable implements Runnable {
			private final WebView web;
				ShowWebRunnable(WebView w) {
					web = w;
				}
	
				@Override
					public void run() {
						web.setVisibility(View.VISIBLE);
						carregar.setVisibility(View.GONE);
					}
				}	
			}

/**
 * Shows the error in a dialog and also in a snackbar that stays until dismissed. After cancelling
 * the dialog, the user can still retry from the bar.
 */
@Override
public void onReceivedError (WebView view, int errorCode, String description, final String failingUrl) {
	new AlertDialog.Builder(MainActivity.this).setTitle("Erro ao carregar a página").setMessage(description)
			.setNegativeButton("Cancelar", new CancelClickListener()).show();
	Snackbar.make(coordinatorLayout, "Não foi possível carregar a página.", Snackbar.LENGTH_INDEFINITE)
			.setAction("Recarregar", new ReloadClickListener(web)).show();
	}
        
class CancelClickListener implements DialogInterface.OnClickListener {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		}
        
class ReloadClickListener implements View.OnClickListener {
		private final WebView web;
        
		ReloadClickListener(WebView web) {
				this.web = web;
			}
			public void onClick(View v) {
				// Asks the page to reload itself through JavaScript, using the WebView given to
				// the constructor.
				web.loadUrl("javascript:window.location.reload( true )");
				}
			}
	}

/**
 * Sets the rate flag false after opening the store, so showRateAppDialogIfNeeded never shows the
 * dialog again.
 */
class RateClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
       
		MainActivity.openAppInPlayStore(MainActivity.this);
                
		/*
                
* App rate dialog hasn't to appear again
                
*/
                
		AppPreferences.getInstance(getApplicationContext()).setAppRate(false);
                
	}
    
}

/**
 * Clearing the flag here means that sending feedback also ends the rating prompts.
 */
class FeedbackClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
                
		MainActivity.openFeedback(MainActivity.this);
                
		/*
                
* App rate dialog hasn't to appear again
                
*/
                
		AppPreferences.getInstance(getApplicationContext()).setAppRate(false);
	}
}

/**
 * Leaves the flag set and resets the count, so the dialog can come back once the count reaches 3
 * again.
 */
class LaterClickListener implements DialogInterface.OnClickListener {
        
	@Override
        
	public void onClick(DialogInterface dialog, int which) {
                
		// Close the dialog
                
		dialog.dismiss();
                
		/*
                
* Reseting the "launch" count to decrement the app launch and display the dialog later
                
*/
                
		AppPreferences.getInstance(getApplicationContext()).resetLaunchCount();
                
	}
}
            
public final void onClick_RefreshCurrent(View v) {}

public class MyUndoListener implements View.OnClickListener {

	public void onBackPressed() {
		Snackbar snackbar = Snackbar.make(findViewById(2131099740), "1", Snackbar.LENGTH_SHORT);
		snackbar.setAction("2", new MyUndoListener());
		snackbar.show();
	}

	@Override
	public void onClick(View v) {}
}

/* 
 * Este método abre a operação do gerenciador de download no smartphone.
 */

private class DownloadStartListener implements DownloadListener {
        
	/**
	 * Captured when the listener is created in onCreate, so it holds the intent that launched this
	 * activity.
	 */
	Intent intent = getIntent();
        
	@Override
	public void onDownloadStart(String url, String userAgent,
            
	String contentDisposition, String mimetype, long contentLength) {

		// Forwards the WebView's cookies and user agent, so the download request carries the same
		// session as the page.
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setMimeType(mimetype);
		String cookies = CookieManager.getInstance().getCookie(url);
		request.addRequestHeader("cookie", cookies);
		request.addRequestHeader("User-Agent", userAgent);
		request.setDescription("Baixando boletim...");
		// The guessed title is replaced below when the launch intent has a "Document_title" extra.
		request.setTitle(URLUtil.guessFileName("Boletim" + cookies, contentDisposition, mimetype));
		request.allowScanningByMediaScanner();
		request.setMimeType("Application/pdf");
		// A launch intent with a "Document_title" extra replaces the guessed title with it.
		if (intent.hasExtra("Document_title"))
			request.setTitle(intent.getStringExtra("Document_title"));
		request.setDescription("Diretório: Meus Boletims");
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// Saves to the app's external files directory under Downloads, in a "Meus Boletims"
		// folder, using a name guessed from the URL and headers.
		request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS,
		                                         "Meus Boletims/" + URLUtil.guessFileName(url, contentDisposition, mimetype));
		DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		// DownloadManager performs the transfer in a system service and shows a notification
		// during and after it. The enqueue id is not kept, so this class does not track the
		// download.
		dm.enqueue(request);
		Toast.makeText(getApplicationContext(), "Baixando boletim...", Toast.LENGTH_LONG) 
		.show();
        
    }

}
	
/**
 * Sends an ACTION_VIEW intent for the donation URL, so whichever app handles http links opens it.
 */
class DonateClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("http://doacao.example/campanha"));
		startActivity(intent);
	}
}
}
