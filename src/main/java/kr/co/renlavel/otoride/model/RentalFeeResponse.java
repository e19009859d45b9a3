package kr.co.renlavel.otoride.model;

/**
 * Both amounts are ints, so fractional values cannot be represented.
 */
public class RentalFeeResponse extends CommonResponse {
    public int RentPrice;	//여기에 정상금액이 들어가 있다.
    public int DcPrice;		//여기에 할인 금액이 들어가 있다.

}
