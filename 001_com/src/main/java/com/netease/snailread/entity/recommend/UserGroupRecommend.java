/*
 * Turns a user-group recommendation into a title and a list of UserItem entries, one per
 * recommended user wrapper and in the same order. UserItem.fromWrapper copies the user's uuid,
 * nickname, image URL and introduction, plus the wrapper's follow type. The uuid is fixed, while
 * the other fields can be replaced through setters that return the item for chaining.
 */
package com.netease.snailread.entity.recommend;

import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.entity.UserWrapper;
import com.netease.snailread.entity.readtrend.UserGroupRecommendWrapper;

import java.util.ArrayList;
import java.util.List;

public class UserGroupRecommend extends BaseRecommend {

    private List<UserItem> users;
    private String title;

    public UserGroupRecommend(UserGroupRecommendWrapper wrapper) {
        super(wrapper);
        List<UserWrapper> wrappers = wrapper.getRecommendUsers();
        // The list is presized to the wrapper count; an empty wrapper list leaves users empty but
        // not null.
        users = new ArrayList<>(wrappers.size());
        title = wrapper.getRecommend().getContent();
        for(UserWrapper w : wrappers) {
            users.add(UserItem.fromWrapper(w));
        }
    }

    public List<UserItem> getUsers() {
        return users;
    }

    public String getTitle() {
        return title;
    }

    public static class UserItem {

        private final String userId;
        private String avatar;
        private String nickname;
        private String signature;
        /**
         * Holds the wrapper's follow type exactly as given, with no mapping applied.
         */
        private int relation;

        public UserItem(String userId) {
            this.userId = userId;
        }

        public static UserItem fromWrapper(UserWrapper wrapper) {
            final UserInfo user = wrapper.getUser();
            // The uuid becomes the item's fixed id. Nickname, avatar, signature and relation
            // follow through chained setters, each of which returns the same item.
            UserItem item = new UserItem(user.getUuid());
            item.setNickname(user.getNickName())
                    .setAvatar(user.getImageUrl())
                    .setSignature(user.getIntroduction())
                    .setRelation(wrapper.getFollowType());
            return item;
        }

        public String getUserId() {
            return userId;
        }

        public int getRelation() {
            return relation;
        }

        public UserItem setRelation(int relation) {
            this.relation = relation;
            return this;
        }

        public String getNickname() {
            return nickname;
        }

        public UserItem setNickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public String getAvatar() {
            return avatar;
        }

        public UserItem setAvatar(String avatar) {
            this.avatar = avatar;
            return this;
        }

        public String getSignature() {
            return signature;
        }

        public UserItem setSignature(String signature) {
            this.signature = signature;
            return this;
        }
    }
}
