package kr.co.renlavel.otoride;

/**
 * 하단 탭 구분. 탭 위치 0~3 이 HOME, RESERVE, SMART_KEY, MY_PAGE 순서이고,
 * NONE 은 탭에 속하지 않는 하위 화면이다.
 */
public enum Tabs {
    /**
     * NONE takes ordinal 0, so each tab's ordinal is one more than its tab position: HOME is 1 at
     * position 0. Reordering these constants changes every ordinal.
     */
    NONE,
    HOME,
    RESERVE,
    SMART_KEY,
    MY_PAGE
}
