/*
 * Request with no fields of its own; the Common header is all it holds.
 */
package kr.co.renlavel.otoride.model;

public class VehicleReturnRequest extends CommonRequest {
}
