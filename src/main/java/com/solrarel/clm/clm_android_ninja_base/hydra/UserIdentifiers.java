package com.solrarel.clm.clm_android_ninja_base.hydra;

import android.text.TextUtils;

import com.solrarel.clm.clm_android_ninja_base.preferences.PreferencesManager;

import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserIdentifiers {

    private final long startTime;

    // Unique id to track a session.
    // It is used in case we set multiple session cookies in the long session
    private String  sessionLong;
    private Long    sessionLongCounter;

    // Unique id to track a session.
    // It is reset once the stored session has expired
    private String  session;
    private Long    sessionCounter;
    private Long    expiryTime;
    private SecureRandom random;

    // Regex pattern for sessions to capture the sessionLong, sessionId, etc..
    private static final Pattern sessionPattern = Pattern.compile("([a-z0-9]+)\\-([0-9]+)\\-([a-z0-9]+)\\-([0-9]+)\\-([0-9]+)\\-?(.*)?");

    // Session expiry
    private final static long SESSION_EXPIRY_TIME_IN_MILLIS = 10 * 60 * 1000; // 10 Minutes

    /**
     * Each instance reads and rewrites the stored session cookie, so constructing one per event is
     * what advances the counters.
     */
    public UserIdentifiers() {
        random = new SecureRandom();
        startTime = System.currentTimeMillis();

        String cookie = PreferencesManager.getSessionValue();

        // If there is some cookie for the session in the cache
        if (!TextUtils.isEmpty(cookie)) {
            Matcher sessionMatcher = sessionPattern.matcher(cookie);
            if (sessionMatcher.matches()) {
                sessionLong = sessionMatcher.group(1);
                // Long.valueOf cannot fail here because the pattern only lets digits into groups
                // 2, 4 and 5, though a very long digit run would still overflow a long.
                sessionLongCounter = Long.valueOf(sessionMatcher.group(2));
                session = sessionMatcher.group(3);
                sessionCounter = Long.valueOf(sessionMatcher.group(4));
                expiryTime = Long.valueOf(sessionMatcher.group(5));
                // A stored expiry still in the future keeps the same session and counts one more
                // use; otherwise the long session survives but gets a fresh session id and counter
                // 1.
                if (expiryTime > startTime) {
                    sessionCounter += 1; // increment 1
                } else {
                    sessionLongCounter += 1; // increment 1

                    session = generateSessionId();

                    sessionCounter = 1L; // reset counter to 1
                }
            } else {
                newSession();
            }
        } else {
            newSession();
        }

        // Expiry slides forward on every construction, so a session lasts while events keep
        // arriving less than ten minutes apart, e.g. start 1,000,000 gives expiry 1,600,000.
        expiryTime = startTime + SESSION_EXPIRY_TIME_IN_MILLIS;

        // create the new session cookie
        String newSessionCookie = sessionLong + "-" + sessionLongCounter + "-" + session + "-" + sessionCounter + "-" + expiryTime;

        PreferencesManager.saveCookie(newSessionCookie);
    }

    /**
     * Called when no valid session cookie is stored
     */
    private void newSession() {
        // reset both session long and session
        sessionLong = generateSessionId();
        session = sessionLong;

        // reset both session long and counters to 1 every time we have a new session
        sessionLongCounter = 1L;
        sessionCounter = sessionLongCounter;
    }

    /**
     * Generate random session id
     *
     * @return {@link String} The session "randomized"
     */
    private String generateSessionId() {
        // Produces lowercase hex, the x separator and lowercase hex, which the stored-cookie
        // pattern accepts; a negative int gives eight hex digits, never a minus sign.
        String firstPart = Long.toHexString(System.currentTimeMillis()) + "x";
        return firstPart + Integer.toHexString(random.nextInt());
    }

    public long getCurrentTimeMillis() {
        return startTime;
    }

    public String getSession() {
        return session;
    }

    public Long getSessionCounter() {
        return sessionCounter;
    }

    public String getSessionLong() {
        return sessionLong;
    }

    public Long getSessionLongCounter() {
        return sessionLongCounter;
    }
}
