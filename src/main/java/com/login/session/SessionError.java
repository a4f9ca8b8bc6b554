/*
 * Reason codes passed to SessionListener's close and error callbacks.
 */
package com.login.session;

//定义了连接错误的类别
public enum SessionError
{
    TIMEOUT, VERIFY_FAILED, FORCE_LOGOUT, NETWORK_DISCONNECT;
}
