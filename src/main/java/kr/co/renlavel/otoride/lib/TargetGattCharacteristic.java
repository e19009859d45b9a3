/*
 * Holds a Bluetooth GATT connection, a service and a characteristic together so they can be passed
 * as one value; the three final fields are set once and only read after.
 */
package kr.co.renlavel.otoride.lib;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

public class TargetGattCharacteristic {

    private final BluetoothGatt gatt;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic characteristic;

    /**
     * Arguments are stored as given, with no null or consistency checks.
     */
    public TargetGattCharacteristic(BluetoothGatt gatt, BluetoothGattService service, BluetoothGattCharacteristic characteristic) {
        this.gatt = gatt;
        this.service = service;
        this.characteristic = characteristic;
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public BluetoothGattService getService() {
        return service;
    }


}
