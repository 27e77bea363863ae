/*
 * Defines integer request-key constants, currently only the login key.
 */
package com.alrenor.live.http.apigatway;

public class RequestKey {

    //-------------------------------------------------入参-----------------------------------------------//

    //登录
    public static int KEY_LOGIN = 701;
}
