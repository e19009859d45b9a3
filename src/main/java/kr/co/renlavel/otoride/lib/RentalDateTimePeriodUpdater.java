package kr.co.renlavel.otoride.lib;

/**
 * 예약기간 변경 후 처리를 위한 인터페이스.
 */
public interface RentalDateTimePeriodUpdater {
    /**
     * Called after the rental period has been changed.
     */
    public void updateRentalDateTimePeriod();
}
