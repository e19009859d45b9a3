/*
 * Web view screen that shows one vehicle's details by loading a server page whose address ends
 * with the chosen vehicle id.
 */
package kr.co.renlavel.otoride.fragment;

import android.os.Bundle;
import android.view.View;

import kr.co.renlavel.otoride.lib.Constants;
import kr.co.renlavel.otoride.gateway.WebPageURLGateway;

/**
 * A simple {@link Fragment} subclass.
 */
public class VehicleDetailViewFragment extends WebViewFragment {

    /**
     * Read only when the view is created, so callers set it first; left unset, it stays 0 and 0
     * ends the URL.
     */
    public int vehicleId;

    public VehicleDetailViewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setUrl(Constants.serverAddress + WebPageURLGateway.RESERVEATION_CARINFO_URL_PREFIX_STR_CKEY + this.vehicleId);
        super.onViewCreated(view, savedInstanceState);
    }
}
