/*
 * Plain holder for the IM login outcome; code is the SDK error code, and 0 on success.
 */
package garvavik.im;

/**
 * Outcome of IMUtils.login, sent on RxBus code 121.
 */
public class LoginData {
    public boolean loginSucceed;
    public int code;

    public LoginData(boolean loginSucceed, int code) {
        this.loginSucceed = loginSucceed;
        this.code = code;
    }
}
