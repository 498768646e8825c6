// Stand-in for the streaming SDK's user roles (com.gensee.common.RoleType): bit flags.
package com.gensee.common;

public class RoleType {
    public static final int ROLE_HOST = 1;
    public static final int ROLE_PRESENTOR = 2;
    public static final int ROLE_PANELIST = 4;
    public static final int ROLE_ATTENDEE = 8;

    public static boolean isHost(int role) {
        return (role & ROLE_HOST) == ROLE_HOST;
    }
}
