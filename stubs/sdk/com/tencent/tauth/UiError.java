/*
 * Stand-in for the Tencent QQ SDK's com.tencent.tauth.UiError: not the vendor's code. The app only
 * names the type in IUiListener.onError; the stand-ins never report an error.
 */
package com.tencent.tauth;

public class UiError {
}
