// Stand-in for the Azure Mobile Services client's MobileServiceUser (obfuscated com.a.a.a.ad): user id + auth token.
package com.a.a.a;

public class ad {
    private final String userId;
    private String token;

    public ad(String userId) { this.userId = userId; }

    /** the user id ("Custom:<account id>") */
    public String getUserId() { return userId; }

    /** sets the authentication token */
    public void setAuthenticationToken(String token) { this.token = token; }

    String token() { return token; }
}
