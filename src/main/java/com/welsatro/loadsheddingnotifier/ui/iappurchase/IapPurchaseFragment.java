/*
 * Shows the in-app purchase screen by inflating its layout and obtaining an IapPurchaseViewModel
 * scoped to this fragment once the host activity exists.
 */
package com.welsatro.loadsheddingnotifier.ui.iappurchase;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welsatro.loadsheddingnotifier.R;

public class IapPurchaseFragment extends Fragment {

    private IapPurchaseViewModel mViewModel;

    public static IapPurchaseFragment newInstance() {
        return new IapPurchaseFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment manager.
        return inflater.inflate(R.layout.iap_purchase_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)  {
        super.onActivityCreated(savedInstanceState);
        // Scoping to this fragment returns the same instance after configuration changes.
        mViewModel = ViewModelProviders.of(this).get(IapPurchaseViewModel.class);
    }
}
