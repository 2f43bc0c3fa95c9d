/*
 * Stand-in for Amazon's in-app purchasing SDK v1 (com.amazon.inapp.purchasing): the Appstore's side. The
 * catalogue is what a test or example adds; a purchase is paid only after the test's own call to
 * pay(sku), else it fails. Entitlements and subscriptions stay owned and come back in purchase
 * updates. Every answer reaches the registered observer on the main looper.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PurchasingManager {

	public static boolean sandboxMode = true;
	public static String userId = "amzn1.account.user";

	private static final Map<String, Item> catalogue = new HashMap<String, Item>();
	private static final Set<String> paid = new HashSet<String>();
	private static final List<Receipt> owned = new ArrayList<Receipt>();
	private static BasePurchasingObserver observer;
	private static int requests = 0;

	private PurchasingManager() {
	}

	/** The Appstore's state back to empty, for a new test. */
	public static void reset() {
		catalogue.clear();
		paid.clear();
		owned.clear();
		observer = null;
	}

	public static void addItem(Item item) {
		catalogue.put(item.getSku(), item);
	}

	/** A test's own call: the user pays for the next purchase of sku. */
	public static void pay(String sku) {
		paid.add(sku);
	}

	/** Posts the answer to the main looper; with no observer registered nobody gets it. */
	private static String answer(Runnable response) {
		if (observer != null)
			new Handler(Looper.getMainLooper()).post(response);
		return "request-" + (++requests);
	}

	/** The observer registered now gets the answer of a request made now. */
	private static BasePurchasingObserver target() {
		return observer;
	}

	public static void registerObserver(final BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
		answer(new Runnable() {
			public void run() {
				purchasingObserver.onSdkAvailable(sandboxMode);
			}
		});
	}

	public static String initiateGetUserIdRequest() {
		final BasePurchasingObserver to = target();
		return answer(new Runnable() {
			public void run() {
				// Always SUCCESSFUL here; the real SDK can answer FAILED.
				to.onGetUserIdResponse(new GetUserIdResponse(GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, userId));
			}
		});
	}

	public static String initiateItemDataRequest(Set<String> skus) {
		final BasePurchasingObserver to = target();
		final Map<String, Item> items = new HashMap<String, Item>();
		for (String sku : skus) {
			if (catalogue.containsKey(sku))
				items.put(sku, catalogue.get(sku));
		}
		// Never FAILED here, whatever is asked; the real SDK can answer FAILED.
		final ItemDataResponse.ItemDataRequestStatus status = items.size() == skus.size()
				? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL : ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS;
		return answer(new Runnable() {
			public void run() {
				to.onItemDataResponse(new ItemDataResponse(status, items));
			}
		});
	}

	public static String initiatePurchaseRequest(String sku) {
		final String requestId = "request-" + (requests + 1);
		final BasePurchasingObserver to = target();
		Item item = catalogue.get(sku);
		PurchaseResponse.PurchaseRequestStatus status;
		Receipt receipt = null;
		if (item == null) {
			status = PurchaseResponse.PurchaseRequestStatus.INVALID_SKU;
		} else if (item.getItemType() != Item.ItemType.CONSUMABLE && ownedReceipt(sku) != null) {
			status = PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED;
		} else if (paid.remove(sku)) {
			status = PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL;
			SubscriptionPeriod period = item.getItemType() == Item.ItemType.SUBSCRIPTION ? new SubscriptionPeriod(new Date(), null) : null;
			receipt = new Receipt(sku, item.getItemType(), period, "token-" + requestId);
			if (item.getItemType() != Item.ItemType.CONSUMABLE)
				owned.add(receipt);
		} else {
			status = PurchaseResponse.PurchaseRequestStatus.FAILED;
		}
		final PurchaseResponse response = new PurchaseResponse(requestId, userId, status, receipt);
		return answer(new Runnable() {
			public void run() {
				to.onPurchaseResponse(response);
			}
		});
	}

	private static Receipt ownedReceipt(String sku) {
		for (Receipt receipt : owned)
			if (receipt.getSku().equals(sku))
				return receipt;
		return null;
	}

	public static String initiatePurchaseUpdatesRequest(Offset offset) {
		final BasePurchasingObserver to = target();
		int from = Integer.parseInt(offset.toString());
		Set<Receipt> receipts = new LinkedHashSet<Receipt>(owned.subList(Math.min(from, owned.size()), owned.size()));
		// Always SUCCESSFUL with isMore false, so every receipt comes in one answer; the real SDK
		// can answer FAILED and can split receipts over several answers with isMore true.
		final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(userId,
				PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, receipts, Offset.fromString(String.valueOf(owned.size())), false);
		return answer(new Runnable() {
			public void run() {
				to.onPurchaseUpdatesResponse(response);
			}
		});
	}
}
