package kr.co.renlavel.otoride.lib;

/**
 * Callback for the latest reservation information lookup.
 */
public interface OnLatestReservationInfo {

    /**
     * Called when the latest reservation lookup succeeds.
     */
    public void onSuccess();

    /**
     * Called when the latest reservation lookup fails.
     */
    public void onFailure();
}
