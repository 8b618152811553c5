/*
 * Per-forum state that ForumManager creates once per module id and fills in: config from the
 * forum's config answer and user from its user answer. Both start null, and every flag check
 * returns false until a config is loaded. A flag is on only for the exact string "1", so "true" or
 * "01" count as off.
 */
package com.wellaren.entity.forum;

/**
 * A forum module's state: the forum's config flags ("1" for on) and the signed-in user.
 */
public final class ForumModule {
    public final long id;
    /**
     * Taken from the module's url in app.json; ForumManager appends "/" and a path to it for each
     * request.
     */
    public String url;
    public Config config;
    public User user;

    public ForumModule(long id, String url) {
        this.id = id;
        this.url = url;
    }

    public static final class Config {
        public String guestMemberList;
        public String signUpEnabled;
        public String guestAccess;
        public String restricted;
        public String messageEnabled;
        public String conversationEnabled;
    }

    public static final class User {
        public String userName;
        public long userId;
        public String avatarUrl;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isGuestAccessAllowed() {
        return config != null && "1".equals(config.guestAccess);
    }

    public boolean isRestricted() {
        return config != null && "1".equals(config.restricted);
    }

    public boolean isMessageEnabled() {
        return config != null && "1".equals(config.messageEnabled);
    }

    public boolean isConversationEnabled() {
        return config != null && "1".equals(config.conversationEnabled);
    }
}
