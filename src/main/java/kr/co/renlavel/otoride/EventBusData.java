/*
 * One event object: a fixed message plus a smart key command that stays Constants.SmartKey.Init
 * until setSmartkey replaces it.
 */
package kr.co.renlavel.otoride;

import kr.co.renlavel.otoride.lib.Constants;

/**
 * EventBus 로 전달하는 데이터 (디버그용 스마트키 명령).
 */
public class EventBusData {
    public final String message;
    public Constants.SmartKey smartkey = Constants.SmartKey.Init;

    public EventBusData(String message) {
        this.message = message;
    }

    public void setSmartkey(Constants.SmartKey smartkey) {
        this.smartkey = smartkey;
    }
}
