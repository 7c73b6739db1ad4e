package com.alrerix.clogic.in.sdknet.opengame;

import android.app.Activity;

import com.alrerix.xiaomi.request.RequestParams;
import com.alrerix.xiaomi.request.UserRequest;

/**
 * Mini-game switches for the user's role; the answer is a {@link MiniGameListResponse}.
 */
public class MiniGameRequest extends UserRequest {

    private final boolean needOpenGame;

    public MiniGameRequest(Activity activity, boolean needOpenGame) {
        super(activity);
        this.needOpenGame = needOpenGame;
    }

    @Override
    protected RequestParams buildBaseParams() {
        RequestParams requestMap = super.buildBaseParams();
        // "1" when the game asks to open the page, else "0".
        requestMap.putParam("needopengame", needOpenGame ? "1" : "0");
        return requestMap;
    }

    @Override
    public String getRequestPath() {
        return getUrl().concat("ct=minigame&ac=info");
    }
}
