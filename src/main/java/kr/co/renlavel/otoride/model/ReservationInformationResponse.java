package kr.co.renlavel.otoride.model;

/**
 * Describes one reservation and its vehicle.
 */
public class ReservationInformationResponse extends CommonResponse {
    public long ReservationID;
    public int VehicleID;
    public String StartDateTime;
    public String EndDateTime;
    public String ResType;
    public String VehicleNumber;
    public String VehicleModel;
    public String VehicleImage;
    /**
     * Read KeypadCode only when IsKeypad is "Y"; otherwise ignore it.
     */
    public String IsKeypad; // 예약 확인시 Keypad 리스트 확인을 위한 추가 정보 Y 인 경우만 KeypadCode를 이용하고 아니면 이용하지않는다.
    public String KeypadCode;
}
