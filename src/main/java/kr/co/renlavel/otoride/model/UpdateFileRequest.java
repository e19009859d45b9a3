/*
 * Request carrying a Filename and its raw bytes in FileStream.
 */
package kr.co.renlavel.otoride.model;

public class UpdateFileRequest extends CommonRequest {
    public String    Filename;
    public byte[]    FileStream;
}
