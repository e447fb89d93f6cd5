/*
 * Empty view model with no state for the purchase screen.
 */
package com.welsatro.loadsheddingnotifier.ui.iappurchase;

import android.arch.lifecycle.ViewModel;

public class IapPurchaseViewModel extends ViewModel {
}
