/*
 * Request carrying one CoDriverID string beside the Common header built at construction.
 */
package kr.co.renlavel.otoride.model;

public class CoDriverIDCheckRequest extends CommonRequest {
    public String CoDriverID;

}
