package com.hihonor.mcs.intelligence.visionkit.data.imageeraser;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The erase calls of a client in progress, by client session id.
 */
public class SessionController {
    private final Map<String, SessionContext> sessions = new ConcurrentHashMap<>();

    /**
     * False for an empty id or one already in progress.
     */
    public boolean addSession(String sessionId, SessionContext context) {
        return !TextUtils.isEmpty(sessionId) && sessions.putIfAbsent(sessionId, context) == null;
    }

    public void removeSession(String sessionId) {
        if (sessionId != null) {
            sessions.remove(sessionId);
        }
    }

    /**
     * Cancels the session and wakes its caller: 0, or 3001 for an unknown session.
     */
    public int cancelSession(String sessionId) {
        SessionContext context = sessionId == null ? null : sessions.get(sessionId);
        if (context == null) {
            return 3001;
        }
        context.cancel();
        return 0;
    }

    public void cancelAllSession() {
        sessions.values().forEach(SessionContext::cancel);
    }

    public boolean isSessionCanceled(String sessionId) {
        SessionContext context = sessionId == null ? null : sessions.get(sessionId);
        return context != null && context.isCanceled();
    }
}
