// Stand-in for the cloud storage SDK's user. Sign-in is not rebuilt: one local user stands for the
// signed-in user for the life of the process.
package com.avos.avoscloud;

public class AVUser extends AVObject {
    private static final AVUser CURRENT = new AVUser();

    private AVUser() {
        super("_User");
    }

    public static AVUser getCurrentUser() {
        // Never null here, unlike the SDK.
        return CURRENT;
    }
}
