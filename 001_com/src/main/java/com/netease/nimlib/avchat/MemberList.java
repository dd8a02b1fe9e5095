/*
 * Wraps the member list returned by sendKeepCallingNotifyToIOS; hasMembers is false for both a
 * null list and an empty one.
 */
package com.netease.nimlib.avchat;

import java.io.Serializable;
import java.util.List;

public final class MemberList implements Serializable {
    private List<String> members;

    public MemberList(List<String> members) {
        this.members = members;
    }

    public final List<String> getMembers() {
        return this.members;
    }

    public final boolean hasMembers() {
        return this.members != null && this.members.size() > 0;
    }
}
