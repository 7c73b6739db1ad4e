/*
 * Fetches the questionnaire open to the logged-in user; UserRequest adds the user id and cached
 * role, and this class supplies only the path.
 */
package com.alrerix.xiaomi.questionnaire;

import android.app.Activity;

import com.alrerix.xiaomi.request.UserRequest;

/**
 * The questionnaire open to the user ("questionnaire").
 */
public class QuestionnaireRequest extends UserRequest {

    public QuestionnaireRequest(Activity activity) {
        super(activity);
    }

    @Override
    public String getRequestPath() {
        return getUrl().concat("ct=questionnaire&ac=info");
    }
}
