package com.tormelia.jni;

import android.content.Intent;

import com.tormelia.game.GameActivity;

/**
 * Java side of the engine's store. The engine calls the abstract methods; the natives report back to
 * it.
 */
public abstract class JNIStore {
	public enum eTransactionState {
		kTransactionState_Successful,
		kTransactionState_Cancelled,
		kTransactionState_Refunded,
	}

	protected GameActivity _activity;
	protected boolean _storeAvailable = false;
	protected boolean _storeInitialized = false;

	public JNIStore(GameActivity activity) {
		_activity = activity;
	}

	public abstract void initializeStore(String[] skus);
	public abstract void cleanup();
	public abstract void performNormalPurchase(String inItemID);
	public abstract void performDebugPurchase(String inItemID);
	public abstract boolean handleActivityResult(int requestCode, int resultCode, Intent data);

	/**
	 * A development build uses the debug store.
	 */
	public boolean getDebugMode() {
		return !JNIFactory.isDistribution();
	}

	public native void onPurchaseStateChanged(String inItemID, int inState);
	public native void onBillingItemsUpdated(String[] inItems);
	public native void onPurchaseFailed(String inItemID, String inError);
}
