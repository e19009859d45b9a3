/*
 * Settings screen for the smart welcome feature: it inflates a layout of checkboxes, seeds two of
 * them from preferences held by the ServiceData singleton, and writes every later toggle back to
 * that singleton through one shared listener. View setup runs in onCreateView, while onViewCreated
 * sets the screen title and starts a background task. The RSSI and SSID debug rows are revealed
 * only when ServiceData reports debug mode. On releases before Lollipop the main switch is hidden
 * and the title text is replaced.
 */
package kr.co.renlavel.otoride.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.renlavel.otoride.R;
import kr.co.renlavel.otoride.ServiceData;
import kr.co.renlavel.otoride.gateway.WebPageURLGateway;
import kr.co.renlavel.otoride.util.LOG;

/**
 * A simple {@link Fragment} subclass.
 */
public class SmartWelcomeFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    View view;
    private BluetoothAdapter btAdapter;
    private CheckBox cbSWSetting;
    private CheckBox cbSWDebugRSSI;
    private CheckBox cbSWDebugSSID;
    private CheckBox cbSWDebugFirstPage;
    private TextView tvSWSettingTitle;
    private LinearLayout layoutDebugRSSI;
    private LinearLayout layoutDebugSSID;
    private static long targetReservationId;

    /**
     * Request code passed to requestPermissions so the permission result can be matched to this
     * location request.
     */
    private static final int PERMISSIONS_REQUEST_LOCATION = 1000;

    public SmartWelcomeFragment() {
        // Required empty public constructor
    }


    /**
     * Asks for fine and coarse location at runtime on Marshmallow and later when fine location is
     * currently denied; both branches return true, so the result never reflects whether the user
     * grants it, which arrives later through the permission callback.
     */
    private boolean requestPermission() {
        LOG.d(":");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,}, PERMISSIONS_REQUEST_LOCATION);
            }
            return true;
        } else {
            return true;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // One listener serves all four checkboxes, and identity comparison picks the target; the
        // main and first-page switches go through preference setters, while the two debug flags
        // are written straight to public fields on ServiceData.
        if (buttonView == cbSWSetting) {
            ServiceData.getInstance().setSmartWelcomPref(isChecked);
        } else if (buttonView == cbSWDebugRSSI) {
            ServiceData.getInstance().bDebugRSSI =isChecked;
        } else if (buttonView == cbSWDebugSSID) {
            ServiceData.getInstance().bDebugSSID =isChecked;
        } else if (buttonView == cbSWDebugFirstPage) {
            ServiceData.getInstance().setFirtPagePref(isChecked);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_smart_welcome_setting_layout, null);
        btAdapter = BluetoothAdapter.getDefaultAdapter();
        tvSWSettingTitle = view.findViewById(R.id.fg_smart_welcome_setting_sw_setting_title_tv);
        cbSWSetting = view.findViewById(R.id.fg_smart_welcome_setting_cbsw_setting_checkbox);
        cbSWSetting.setOnCheckedChangeListener(this);
        cbSWDebugRSSI = view.findViewById(R.id.fg_smart_welcome_setting_cbsw_debug_rssi_checkboxc);
        cbSWDebugRSSI.setOnCheckedChangeListener(this);
        cbSWDebugSSID=view.findViewById(R.id.fg_smart_welcome_setting_cbsw_debug_ssid_checkboxc);
        cbSWDebugSSID.setOnCheckedChangeListener(this);


        cbSWDebugFirstPage=view.findViewById(R.id.fg_smart_welcome_setting_cbsw_debug_first_page_checkboxc);
        cbSWDebugFirstPage.setOnCheckedChangeListener(this);
        // The listener is attached before the stored values are applied, so if a stored value
        // differs from the layout's initial state, setChecked fires onCheckedChanged and writes
        // that same value back.
        cbSWDebugFirstPage.setChecked(ServiceData.getInstance().getFirstPagePref());

        cbSWSetting.setChecked(ServiceData.getInstance().getSmartWelcomPref());

        // Before Lollipop the switch is hidden and the title swapped for a message text, but the
        // stored preference is still loaded above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cbSWSetting.setVisibility(View.GONE);
            tvSWSettingTitle.setText(getResources().getString(R.string.smart_welcome_setting_title_noversion));
        }

        // Outside debug mode these two rows keep whatever visibility the layout declares.
        if (ServiceData.getInstance().isDebug())
        {
            view.findViewById(R.id.fg_smart_welcome_setting_cbsw_debug_rssi_ll).setVisibility(View.VISIBLE);
            view.findViewById(R.id.fg_smart_welcome_setting_cbsw_debug_ssid_ll).setVisibility(View.VISIBLE);
        }
        return this.view;
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        setTitleTheme(new WebPageURLGateway.Theme(getResources().getString(R.string.smart_welcome_setting)));

        (new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

            }
        }).execute();
    }
}
