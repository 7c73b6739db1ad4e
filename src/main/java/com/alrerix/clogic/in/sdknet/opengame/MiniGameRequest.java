package com.alrerix.clogic.in.sdknet.opengame;

import android.app.Activity;

import com.alrerix.xiaomi.activation.PrefsStore;
import com.alrerix.xiaomi.request.BaseRequest;
import com.alrerix.xiaomi.request.RequestParams;

/**
 * Mini-game switches for the user's role; the answer is a {@link MiniGameListResponse}.
 */
public class MiniGameRequest extends BaseRequest {

    private final boolean needOpenGame;

    public MiniGameRequest(Activity activity, boolean needOpenGame) {
        super(activity);
        this.needOpenGame = needOpenGame;
    }

    @Override
    protected RequestParams buildBaseParams() {
        RequestParams requestMap = super.buildBaseParams();
        String userId = PrefsStore.getUserId(context);
        requestMap.putParam("userid", userId);
        // "1" when the game asks to open the page, else "0".
        requestMap.putParam("needopengame", needOpenGame ? "1" : "0");
        return appendRoleInfo(requestMap, userId);
    }

    @Override
    public String getRequestPath() {
        return getUrl().concat("ct=minigame&ac=info");
    }
}
