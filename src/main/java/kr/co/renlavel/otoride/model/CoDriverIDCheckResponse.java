/*
 * Response whose boolean Exist stays false until it is assigned.
 */
package kr.co.renlavel.otoride.model;

public class CoDriverIDCheckResponse extends CommonResponse {
    public boolean Exist;

}
