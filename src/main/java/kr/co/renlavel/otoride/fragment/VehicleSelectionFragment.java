/*
 * Screen listing the vehicles free for the pending reservation. When its view is created, and on
 * each refresh call, it queries the server on a background thread using the type and time range
 * stored in GlobalData.beforeMakeReservationRequest. On success it rebuilds the list adapter from
 * GlobalData.availableVehiclesResponse and reattaches it to the ListView. On failure it posts the
 * server's detail message to the main handler and leaves the list unchanged.
 */
package kr.co.renlavel.otoride.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import kr.co.renlavel.otoride.R;
import kr.co.renlavel.otoride.gateway.WebPageURLGateway;
import kr.co.renlavel.otoride.lib.Constants;
import kr.co.renlavel.otoride.lib.GlobalData;
import kr.co.renlavel.otoride.lib.HTTPController;
import kr.co.renlavel.otoride.model.VehicleItem;
import kr.co.renlavel.otoride.util.LOG;

/**
 * A simple {@link Fragment} subclass.
 */
public class VehicleSelectionFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private ListView listView;
    private VehicleSelectionListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_reservation_vehicle_selection_layout, null);

        listView = view.findViewById(R.id.fg_reservation_vehicle_lv);
        refreshLayout = view.findViewById(R.id.fg_reservation_vehicle_refresh);
        refreshLayout.setOnRefreshListener(this);
        // Swipe-to-refresh starts disabled, so the pull gesture cannot trigger onRefresh while it
        // stays disabled.
        refreshLayout.setEnabled(false);
        adapter = new VehicleSelectionListAdapter(getActivity());


        return view;
    }
    @Override
    public void onRefresh() {
        requsterData();
        // The spinner is stopped right after the task is started, not when the reload finishes.
        refreshLayout.setRefreshing(false);
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleTheme(new WebPageURLGateway.Theme(getString(R.string.main_reservation)));

        requsterData();
    }




    @SuppressLint("StaticFieldLeak")
    public void requsterData()
    {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Runs off the main thread; on a false result the failure text is taken from
                // GlobalData.availableVehiclesResponse and sent to the main screen as a
                // notification.
                if (!HTTPController.DPCSA_InquireAvailableVehicle(GlobalData.beforeMakeReservationRequest.ResType,
                        GlobalData.beforeMakeReservationRequest.StartDateTime, GlobalData.beforeMakeReservationRequest.EndDateTime)) {
                    LOG.d("FAILURE: HTTPController.DPCSA_InquireAvailableVehicle(ServiceData.beforeMakeReservationRequest.ResType, ServiceData.beforeMakeReservationRequest.StartDateTime, ServiceData.beforeMakeReservationRequest.EndDateTime):" + GlobalData.availableVehiclesResponse.Common.ResponseDetail);
                    Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, GlobalData.availableVehiclesResponse.Common.ResponseDetail);
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // A failure has already been reported from the background step, so the current
                // list is kept as is.
                if (!result) {
                    return;
                }

                LOG.d("SUCCESS: HTTPController.DPCSA_InquireAvailableVehicle(ServiceData.beforeMakeReservationRequest.ResType, ServiceData.beforeMakeReservationRequest.StartDateTime, ServiceData.beforeMakeReservationRequest.EndDateTime):" + GlobalData.availableVehiclesResponse.Common.ResponseDetail);

                // The adapter is cleared and refilled in place, and each addItem also builds that
                // row's view.
                adapter.setListClear();
                for (VehicleItem myItem : GlobalData.availableVehiclesResponse.List) {
                    adapter.addItem(myItem);
                }

                // Setting the adapter again is what makes the ListView reload, because this
                // adapter ignores data set observers and never notifies changes.
                listView.setAdapter(adapter);
            }
        }.execute();
    }

}
