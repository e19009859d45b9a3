/*
 * List adapter for the vehicle choice screen that builds every row view up front rather than on
 * demand. Each addItem stores the item and at once creates a VehicleCellViewHolder, filling its
 * image, name, plate, location and prices, so vehicleCells and vehicleItems grow in step and share
 * indexes. getView ignores convertView and returns the prebuilt cell for that position after
 * binding it with the reservation start and end times. Since observer registration does nothing, a
 * caller must set the adapter on the list again after changing its contents.
 */
package kr.co.renlavel.otoride.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;

import kr.co.renlavel.otoride.PicassoTrustAll;
import kr.co.renlavel.otoride.R;
import kr.co.renlavel.otoride.lib.GlobalData;
import kr.co.renlavel.otoride.model.VehicleItem;
import kr.co.renlavel.otoride.viewholder.VehicleCellViewHolder;

public class VehicleSelectionListAdapter implements ListAdapter {

    private ArrayList<VehicleItem> vehicleItems = new ArrayList<VehicleItem>();
    private ArrayList<VehicleCellViewHolder> vehicleCells = new ArrayList<VehicleCellViewHolder>();
    /**
     * Scratch holder shared by setupViewCache and getView; it holds whichever cell was last built
     * or returned.
     */
    VehicleCellViewHolder cell;
    WeakReference<Activity> activityWeakReference;
    private Context context;

    public VehicleSelectionListAdapter(Activity activity) {
        setActivity(activity);
        // Base context of the activity, used only to look up string resources for the unit
        // suffixes.
        this.context = activity.getBaseContext();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public int getCount() {
        return vehicleItems.size();
    }

    @Override
    public Object getItem(int position) {
        return vehicleItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Relies on each item having its cell at the same index, which addItem and setListClear
        // keep.
        cell = vehicleCells.get(position);
        final VehicleItem vehicleItem = vehicleItems.get(position);
        String startDate = GlobalData.beforeMakeReservationRequest.StartDateTime;
        String endDate = GlobalData.beforeMakeReservationRequest.EndDateTime;

        cell.bind(vehicleItem, startDate, endDate);
        return cell.view;
    }


    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return vehicleItems.isEmpty();
    }

    /**
     * Called by addItem for the newest index; the image loads asynchronously into the cell.
     */
    private void setupViewCache(int position) {
        cell = new VehicleCellViewHolder(activityWeakReference.get());
        cell.view.setTag(new WeakReference<>(cell));

        VehicleItem vehicleItem = vehicleItems.get(position);


        PicassoTrustAll.getInstance(activityWeakReference.get()).load(vehicleItem.VehicleImage).into(cell.TopImg);

        cell.vehicleId = vehicleItem.VehicleID;
        cell.carNameTV.setText(vehicleItem.VechicleModel);
        cell.carPlateNumTV.setText(vehicleItem.VehicleNumber);

        // If the app name contains WillSmart, floor and zone are joined by a space, e.g. floor B2
        // and zone A give "B2 A"; otherwise each value is followed by localized floor and area
        // suffix strings.
        if(GlobalData.getInstance().getAppName().contains("WillSmart")|GlobalData.getInstance().getAppName().contains("WillSmart")) {
            cell.locationTV.setText(vehicleItem.VechicleFloor + " " + vehicleItem.VechicleZone);
        }
        else
        {
            cell.locationTV.setText(vehicleItem.VechicleFloor
                    + context.getString(R.string.common_floor) + vehicleItem.VechicleZone
                    + context.getString(R.string.common_area));
        }

        // The default-locale number format adds grouping, so a rental price of 12000 shows as
        // 12,000 in a locale that groups with commas, followed by the currency unit string.
        NumberFormat nf = NumberFormat.getNumberInstance();
        cell.priceTV.setText(nf.format(vehicleItem.RentalPrice) + context.getString(R.string.common_money));
        cell.unitPriceTV.setText(nf.format(vehicleItem.FuelPrice) + context.getString(R.string.common_wonkm));
        vehicleCells.add(cell);
    }


    public void setActivity(Activity activity) {
        this.activityWeakReference = new WeakReference<>(activity);
    }

    public void addItem(VehicleItem item) {
        vehicleItems.add(item);
        setupViewCache(vehicleItems.size() - 1);
    }

    public void setListClear()
    {
        vehicleItems.clear();
        vehicleCells.clear();
    }
}
