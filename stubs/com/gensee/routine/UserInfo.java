// Stand-in for the streaming SDK's room user: id, name and role.
package com.gensee.routine;

public class UserInfo {
    private long id;
    private String name;
    private int role;

    public UserInfo() {
    }

    public UserInfo(long id, String name, int role) {
        this.id = id;
        this.name = name;
        this.role = role;
    }

    /** getId and getUserId read the same field. */
    public long getId() {
        return id;
    }

    public long getUserId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }
}
