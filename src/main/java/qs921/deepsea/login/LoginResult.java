package qs921.deepsea.login;

/**
 * What the host's login callback receives: the player's uid, the login time (milliseconds, as a
 * string), the token id and the user name. The empty one goes with a failed login.
 */
public class LoginResult {

    private String uid = "";
    private String timestamp = "";
    private String tokenId = "";
    private String uname = "";

    public LoginResult() {
    }

    public LoginResult(String uid, String timestamp, String tokenId, String uname) {
        this.uid = uid;
        this.timestamp = timestamp;
        this.tokenId = tokenId;
        this.uname = uname;
    }

    public String getUid() {
        return uid;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getTokenId() {
        return tokenId;
    }

    public String getUname() {
        return uname;
    }
}
