package com.alrerix.clogic.in.sdknet.opengame;

/**
 * The mini-game answer, gson-parsed: "1" in miniGameStatus means the game is on, "1" in
 * miniGameShow means its page is opened.
 */
public class MiniGameListResponse {
    private String miniGameStatus;
    private String miniGameShow;

    public String getMiniGameStatus() {
        return miniGameStatus;
    }

    public String getMiniGameShow() {
        return miniGameShow;
    }
}
