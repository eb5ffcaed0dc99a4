// Stand-in for the cloud storage SDK's error, handed to a callback when a request fails.
package com.avos.avoscloud;

public class AVException extends Exception {
    public AVException(int code, String message) {
        super(code + ": " + message);
    }
}
