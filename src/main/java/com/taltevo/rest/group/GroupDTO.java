/*
 * Group as Gson decodes it from replies and from the cache's JSON column; its id is the cache key.
 */
package com.taltevo.rest.group;

public class GroupDTO {
    private Long id;
    /** The logged-in user's membership, a GroupMemberStatus code; null when not a member. */
    private Byte memberStatus;

    public Long getId() {
        return id;
    }

    public Byte getMemberStatus() {
        return memberStatus;
    }
}
