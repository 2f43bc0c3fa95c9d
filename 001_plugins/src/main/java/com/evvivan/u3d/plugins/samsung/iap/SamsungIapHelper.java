/*
 * Wraps the Samsung IAP remote service for the plugin. It checks that the IAP package is installed
 * and signed as expected, binds to its service, and makes status, item-list, owned-item and
 * purchase requests through the bound connector. Most entry points only post a Runnable to the
 * Unity activity's UI thread. Those Runnables, and the async tasks they start, read and write this
 * object's package-private fields: connector, connection flags, product and purchase maps, pending
 * payloads and callbacks. Connector calls expect bindIapService to have connected first; purchase
 * and account results come back through onActivityResult, and verification data is posted over
 * HTTP as a form.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import com.sec.android.iap.IAPConnector;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

class SamsungIapHelper {

	/**
	 * Compared in isSignatureValid against hashCode() of the first signature of the installed IAP
	 * package.
	 */
	private final static int SIGNATURE_HASH = 2055122763;

	// request code
	final static int REQUEST_PURCHASE = 19768;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult ignores every other code,
	 * leaving it to the game.
	 */
	final static int REQUEST_ACCOUNT = 19769;
	final static int MIN_HONEYCOMB_SDK = 12;

	/**
	 * Connect and read timeouts, in milliseconds, applied to the verification POST.
	 */
	private static int CONNECT_TIMEOUT_MS = 30000;
	private static int SOCKET_TIMEOUT_MS = 30000;

	private static final int MODE_NONE = 0;
	/**
	 * Reported to the ConnectCallback when the bound binder yields no connector.
	 */
	static final int CONNECT_FAILED = 2;

	private static final int LIST_PAGE_SIZE = 32;
	private static final int MAX_RETRY_COUNT = 5;

	// intent bundle parameter
	private static final String EXTRA_THIRD_PARTY_NAME = "THIRD_PARTY_NAME";
	private static final String EXTRA_STATUS_CODE = "STATUS_CODE";
	private static final String EXTRA_ERROR_STRING = "ERROR_STRING";
	private static final String EXTRA_IAP_UPGRADE_URL = "IAP_UPGRADE_URL";
	private static final String EXTRA_ITEM_GROUP_ID = "ITEM_GROUP_ID";
	private static final String EXTRA_ITEM_ID = "ITEM_ID";
	private static final String EXTRA_RESULT_LIST = "RESULT_LIST";
	private static final String EXTRA_RESULT_OBJECT = "RESULT_OBJECT";
	private static final String EXTRA_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";

	// response parameter
	static final String STATE_00 = "00";
	static final String STATE_01 = "01";
	static final String STATE_02 = "02";
	static final String STATE_10 = "10";

	private static final String IAP_PACKAGE_NAME = "com.sec.android.iap";
	private static final String IAP_SERVICE_ACTION = "com.sec.android.iap.service.iapService";

	// API Result code
	static final int RESULT_OK = 0;
	static final int RESULT_PENDING = 1;
	// Error code
	static final int ERROR_UNKNOWN = -1000;
	static final int ERROR_NETWORK = -1001;
	static final int ERROR_INVALID_ARGUMENT = -1002;
	static final int ERROR_DUPLICATE_ITEM = -1003;
	static final int ERROR_NOT_SUPPORTED = -1004;
	static final int ERROR_PERMISSION = -1005;
	static final int ERROR_INVALID_RESPONSE = -1006;
	static final int ERROR_PURCHASE_BLOCKED = -1100;
	static final int ERROR_ACCOUNT = -1101;
	static final int ERROR_PAYMENT = -1102;
	static final int ERROR_CONNECT = -1103;
	static final int ERROR_SERVICE_DENIED = -1104;
	static final int ERROR_BIND = -1105;
	static final int ERROR_SERVICE_CRASH = -2000;

	// Samsung IAP API connector
	IAPConnector iapConnector = null;
	// Samsung IAP service connection
	private ServiceConnection serviceConnection = null;
	// Remote service status flag
	boolean connected = false;
	// service mode
	private boolean sandboxMode = false;

	// Activity reference
	Activity activity = UnityPlayer.currentActivity;
	/**
	 * Both fields are set from UnityPlayer.currentActivity when the object is built, so a helper
	 * created before Unity has an activity throws NullPointerException here.
	 */
	private Context appContext = activity.getApplicationContext();

	// asynchronous task for Load IAP item list.
	InitTask itemListTask = null;
	// asynchronous task for Load owned items.
	OwnedItemsTask purchaseListTask = null;

	OwnedItemsLoader ownedItemsTask = null;

	// Item & purchased item list.
	HashMap<String, OwnedProduct> products = new HashMap<String, OwnedProduct>();
	HashMap<String, OwnedItem> purchases = new HashMap<String, OwnedItem>();

	/**
	 * Maps an item ID to the developer payload of a purchase in progress; ActivityResultRunnable
	 * reads the entry for its callbacks and removes it afterwards.
	 */
	HashMap<String, String> pendingPayloads = new HashMap<String, String>();

	// Item list callback.
	ItemCallback listener = null;
	// Purchase result callback.
	PurchaseCallback callback = null;
	// Purchase verification url.
	String verifyUrl = null;
	// IAP Group Id
	String itemGroupId = null;
	// Loading prompt flag.
	private boolean showDialog = false;

	// Purchasing tag.
	boolean purchasing = false;
	// Restoring tag.
	boolean restoring = false;
	// Account validate flag.
	boolean accountLinked = false;
	boolean busy = false;
	// Item ID of pending request.
	String lastItemId = null;
	// Pending request.
	PurchaseFlow pendingRequest = null;
	// progress indicator
	ProgressDialog progressDialog = null;
	// Activity handler
	Handler handler = null;
	// loading tag
	boolean loading = false;

	/**
	 * Constructor
	 */
	SamsungIapHelper() {
	}

	/**
	 * Constructor
	 * 
	 * @param listener
	 * @param callback
	 * @param itemGroupId
	 * @param verifyUrl
	 * @param isDev
	 * @param showDialog
	 */
	SamsungIapHelper(ItemCallback listener, PurchaseCallback callback, String itemGroupId, String verifyUrl, boolean isDev, boolean showDialog) {
		// The group ID and verify URL are trimmed below, so later emptiness checks such as
		// verifyUrl.length() > 0 ignore surrounding whitespace.
		this.listener = listener;
		this.callback = callback;
		this.sandboxMode = isDev;
		this.itemGroupId = itemGroupId;
		this.showDialog = showDialog;

		if (this.itemGroupId != null) {
			this.itemGroupId = this.itemGroupId.trim();
		}

		this.verifyUrl = verifyUrl;

		if (this.verifyUrl != null) {
			this.verifyUrl = this.verifyUrl.trim();
		}

		// Further setup is posted to the UI thread through ConstructRunnable; when the constructor
		// is called off the UI thread, that setup runs after it returns.
		this.activity.runOnUiThread(new ConstructRunnable(this));

	}

	/**
	 * Create a purchase request and send it.
	 * 
	 * @param itemId
	 * @param groupId
	 * @param devPayload
	 */
	void enqueueRequest(String itemId, String groupId, String devPayload) {
		// A null item ID is dropped without any callback.
		if (itemId == null)
			return;
		if (groupId != null)
			groupId = groupId.trim();
		// A blank or missing group ID falls back to the one given at construction; for example, "
		// " trims to "" and is replaced by itemGroupId.
		if (groupId == null || groupId.length() == 0) {
			groupId = itemGroupId;
		}
		PurchaseFlow request = new PurchaseFlow(this, groupId, itemId, devPayload);
		sendPurchaseRequest(request);
	}

	/**
	 * Get purchased product.
	 * 
	 * @param itemId
	 * @return
	 */
	OwnedProduct findProduct(String itemId) {
		if (itemId == null)
			return null;
		// Lookups use the trimmed ID, so " abc " finds the entry stored under "abc".
		itemId = itemId.trim();
		return products.get(itemId);
	}

	/**
	 * Get owned item.
	 * 
	 * @param transactionId
	 * @return
	 */
	OwnedItem findPurchase(String transactionId) {
		if (transactionId == null)
			return null;
		// The key is trimmed before the lookup, as in findProduct.
		transactionId = transactionId.trim();
		return purchases.get(transactionId);
	}

	/**
	 * Is inventory initializing.
	 * 
	 * @return
	 */
	boolean isLoading() {
		return loading;
	}

	/**
	 * Account prompt
	 */
	void startAccountActivity() {
		ComponentName compName = new ComponentName(IAP_PACKAGE_NAME, "com.sec.android.iap.activity.AccountActivity");
		Intent itemIntent = new Intent();
		itemIntent.setComponent(compName);
		// ActivityResultRunnable handles the outcome once onActivityResult receives it with
		// REQUEST_ACCOUNT.
		activity.startActivityForResult(itemIntent, REQUEST_ACCOUNT);
	}

	void showMessage(final String msg) {
		if (msg == null)
			return;
		activity.runOnUiThread(new ShowMessageRunnable(this, msg));
	}

	/**
	 * Open Samsung Store to show IAP detail.
	 */
	void openSamsungApps() {
		this.activity.runOnUiThread(new OpenStoreDetailRunnable(this));
	}

	/**
	 * IAP installation check.
	 * 
	 * @return
	 */
	boolean isIapInstalled() {
		PackageManager pm = activity.getPackageManager();
		try {
			// Only whether the lookup succeeds matters; a NameNotFoundException means the IAP
			// package is not installed.
			pm.getApplicationInfo(IAP_PACKAGE_NAME, PackageManager.GET_META_DATA);

		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * IAP Signature check
	 * 
	 * @return
	 */
	boolean isSignatureValid() {
		boolean result = true;
		try {
			// Only the first signature is checked, and any exception, including a missing package,
			// counts as an invalid signature.
			PackageInfo info = activity.getPackageManager().getPackageInfo(IAP_PACKAGE_NAME, PackageManager.GET_SIGNATURES);
			Signature signature = info.signatures[0];
			int hashcode = signature.hashCode();
			if (hashcode != SIGNATURE_HASH) {
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Check service supported.
	 * 
	 * @return
	 */
	static boolean isIapServiceAvailable() {
		// Returns true when at least one service answers the IAP action. It reads
		// UnityPlayer.currentActivity directly because a static method has no helper instance.
		Intent serviceIntent = new Intent(IAP_SERVICE_ACTION);
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
		return !pm.queryIntentServices(serviceIntent, 0).isEmpty();
	}

	/**
	 * Bind to the IAP service, or report success at once if already bound.
	 */
	void bindIapService(ConnectCallback listener) {
		if (connected) {
			if (listener != null) {
				listener.onConnectResult(RESULT_OK);
			}
			return;
		}
		// The new connection is kept so disconnect can unbind it; the listener is called only when
		// the system delivers onServiceConnected.
		serviceConnection = new IapServiceConnection(this, listener);
		Intent serviceIntent = new Intent(IAP_SERVICE_ACTION);
		// Setting the package makes the service intent explicit, which newer Android versions
		// require for bindService.
		serviceIntent.setPackage(IAP_PACKAGE_NAME);
		appContext.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Get IAP Service Status.
	 * 
	 * @return
	 */
	final ErrorResult getIapStatus() {
		ErrorResult status = new ErrorResult();
		try {
			// Sandbox mode sends mode 1 instead of MODE_NONE (0); requestItemBundle makes the same
			// choice.
			int mode = MODE_NONE;
			if (sandboxMode) {
				mode = 1;
			}
			// Requires a bound connector, since iapConnector is dereferenced here without a null
			// check.
			Bundle bundle = iapConnector.a(mode);
			// A null bundle or a RemoteException leaves the returned ErrorResult at its defaults.
			if (bundle != null) {
				status.setCode(bundle.getInt(EXTRA_STATUS_CODE));
				status.setMessage(bundle.getString(EXTRA_ERROR_STRING));
				String iapUpdateUrl = bundle.getString(EXTRA_IAP_UPGRADE_URL);
				status.setDetail(iapUpdateUrl);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * requests item information
	 * 
	 * @return
	 */
	Bundle requestBundle(String itemGroupId, String itemType) {
		// Requests rows 1 through 5000 in a single call rather than page by page.
		return requestItemBundle(itemGroupId, 1, 5000, itemType);
	}

	/**
	 * requests one page item list.
	 * 
	 * @param itemGroupId
	 * @param fromRowNum
	 * @param endRowNum
	 * @param type
	 * @return
	 */
	private Bundle requestItemBundle(String itemGroupId, int fromRowNum, int endRowNum, String type) {
		int mode = MODE_NONE;
		if (sandboxMode) {
			mode = 1;
		}
		Bundle bundle = null;
		try {
			// Each request carries the app's own package name along with the mode, group, row
			// range and type; a RemoteException yields null.
			bundle = iapConnector.a(mode, appContext.getPackageName(), itemGroupId, fromRowNum, endRowNum, type);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return bundle;
	}

	/**
	 * get purchases of owned items.
	 * 
	 * @return
	 */
	final Bundle queryPurchases(String type) {
		Date until = new Date();
		String dateString = "yyyyMMdd";
		// Locale.US keeps the yyyyMMdd end date in the same form whatever the device locale is.
		String endDate = (new SimpleDateFormat(dateString, Locale.US)).format(until);
		// Owned purchases are requested from a fixed start date up to today, rows 1 through 5000.
		return requestPurchaseBundle(type, 1, 5000, "20130101", endDate);
	}

	/**
	 * @param type
	 * @param fromRowNum
	 * @param endRowNum
	 * @param fromDate
	 * @param endDate
	 * @return
	 */
	private Bundle requestPurchaseBundle(String type, int fromRowNum, int endRowNum, String fromDate, String endDate) {
		Bundle bundle = null;
		try {
			bundle = iapConnector.a(appContext.getPackageName(), type, fromRowNum, endRowNum, fromDate, endDate);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return bundle;
	}

	/**
	 * @param request
	 */
	void sendPurchaseRequest(PurchaseFlow request) {
		if (request == null)
			return;
		// Null fields become empty strings and all three are trimmed, so PurchaseRunnable never
		// receives null.
		String itemGroupId = "";
		if (request.itemGroupId != null) {
			itemGroupId = request.itemGroupId.trim();
		}
		String itemId = "";
		if (request.itemId != null) {
			itemId = request.itemId.trim();
		}
		String devPayload = "";
		if (request.developerPayload != null) {
			devPayload = request.developerPayload.trim();
		}
		activity.runOnUiThread(new PurchaseRunnable(this, itemId, devPayload, itemGroupId));
	}

	/**
	 * Show AlertDialog to user.
	 * 
	 * @param mContext
	 * @param title
	 * @param message
	 * @param exit
	 * @param runnable
	 */
	void showAlertDialog(Activity mContext, String title, String message, boolean exit, Runnable runnable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setMessage(message);
		// The OK button runs DialogClickListener with the runnable and exit flag; a cancel
		// listener is added only when exit is true.
		builder.setPositiveButton(android.R.string.ok, new DialogClickListener(this, runnable, exit, mContext));
		if (exit) {
			builder.setOnCancelListener(new DialogCancelListener(this, mContext));
		}
		builder.show();
	}

	/**
	 * Check network connection available or not.
	 * 
	 * @return
	 */
	final boolean isNetworkAvailable() {
		// When ManifestChecker.checkPermission returns false, the network is reported as available
		// without querying ConnectivityManager.
		if (!ManifestChecker.checkPermission("android.permission.ACCESS_NETWORK_STATE", false, "Network error prompt will show up")) {
			return true;
		}
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] networkInfos = manager.getAllNetworkInfo();
		boolean wifiAvailable = false;
		boolean mobileAvailable = false;
		// Only networks whose type name is WIFI or MOBILE, compared ignoring case, are counted;
		// one connected network of either type makes the result true.
		for (NetworkInfo info : networkInfos) {
			if (info.getTypeName().equalsIgnoreCase("WIFI")) {
				if (info.isConnected())
					wifiAvailable = true;
			}
			if (info.getTypeName().equalsIgnoreCase("MOBILE")) {
				if (info.isConnected())
					mobileAvailable = true;
			}
		}
		if (!mobileAvailable && !wifiAvailable) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Disconnect IAP connection.
	 */
	void disconnect() {
		// Acts only while a connection exists, so a second call does nothing; the connector and
		// connected flag are cleared together with the connection.
		if (serviceConnection != null) {
			if (appContext != null)
				appContext.unbindService(serviceConnection);
			serviceConnection = null;
			iapConnector = null;
			connected = false;
		}
	}

	/**
	 * @note package private
	 */
	void startAccountCheck() {
		activity.runOnUiThread(new ReadyCheckRunnable(this));
	}

	/**
	 * @note package private
	 */
	final void refreshOwnedItems() {
		activity.runOnUiThread(new RestoreRunnable(this));
	}

	/**
	 * Each of these start methods posts a Runnable that cancels an unfinished task of the same
	 * kind before starting a fresh one.
	 */
	final void startItemListTask() {
		activity.runOnUiThread(new StartItemListRunnable(this));
	}

	final void startPurchaseListTask() {
		activity.runOnUiThread(new StartPurchaseListRunnable(this));
	}

	void startOwnedItemsTask() {
		activity.runOnUiThread(new StartOwnedItemsRunnable(this));
	}

	/**
	 * Dismiss progress dialog.
	 * 
	 * @param progress
	 */
	void dismissDialog(ProgressDialog progress) {
		try {
			// Any exception thrown while dismissing is caught and only logged.
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Start verification server communication.
	 * 
	 * @param serverUrl url of the verification server
	 * @param purchaseData
	 * @param verifyUrl
	 * @return
	 */
	final String verifyPurchase(String serverUrl, String purchaseData, String verifyUrl) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The form has four fields; for example, purchaseData "x" and verifyUrl "u" post
		// store=samsung&platform=android&purchaseData=x&verifyUrl=u.
		params.add(new BasicNameValuePair("store", "samsung"));
		params.add(new BasicNameValuePair("platform", "android"));
		params.add(new BasicNameValuePair("purchaseData", purchaseData));
		params.add(new BasicNameValuePair("verifyUrl", verifyUrl));
		return postRequest(serverUrl, params);
	}

	/**
	 * @param url
	 * @param params
	 * @return
	 */
	private String postRequest(String url, List<NameValuePair> params) {
		// Returns the response body, or null on any protocol, encoding or I/O failure, without
		// checking the HTTP status. The call blocks, so it must run off the UI thread.
		String result = null;
		HttpPost httpPost = new HttpPost(url);
		try {
			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIMEOUT_MS);
			HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT_MS);
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(entity);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			result = EntityUtils.toString(httpEntity);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	final void showLoading() {
		// The progress dialog is used only when showDialog was set at construction.
		if (!showDialog)
			return;
		activity.runOnUiThread(new ShowProgressRunnable(this));
	}

	final void cancelLoading() {
		// loading is cleared even when no dialog is being shown.
		loading = false;
		if (!showDialog)
			return;
		activity.runOnUiThread(new HideProgressRunnable(this));
	}

	void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_PURCHASE && requestCode != REQUEST_ACCOUNT)
			return;
		activity.runOnUiThread(new ActivityResultRunnable(this, requestCode, data, resultCode));
	}
}
