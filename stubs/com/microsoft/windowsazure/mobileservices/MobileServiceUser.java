// Stand-in for the Azure Mobile Services client's MobileServiceUser: user id + auth token.
package com.microsoft.windowsazure.mobileservices;

public class MobileServiceUser {
    private final String userId;
    private String token;

    public MobileServiceUser(String userId) { this.userId = userId; }

    /** the user id ("Custom:<account id>") */
    public String getUserId() { return userId; }

    /** sets the authentication token */
    public void setAuthenticationToken(String token) { this.token = token; }

    /**
     * Package-private here; the real class exposes getAuthenticationToken().
     */
    String token() { return token; }
}
