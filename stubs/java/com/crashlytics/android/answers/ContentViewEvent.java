/*
 * Stand-in for Answers' content view event (usage reporting is not served). Not the app's own
 * logic.
 */
package com.crashlytics.android.answers;

public class ContentViewEvent extends AnswersEvent<ContentViewEvent> {

    public ContentViewEvent putContentName(String name) {
        return put("contentName", name);
    }

    public ContentViewEvent putContentType(String type) {
        return put("contentType", type);
    }

    public ContentViewEvent putContentId(String id) {
        return put("contentId", id);
    }
}
