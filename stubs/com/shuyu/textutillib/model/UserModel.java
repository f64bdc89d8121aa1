// Stand-in for textutillib's UserModel: a user that can be @-mentioned.
package com.shuyu.textutillib.model;

public class UserModel {
    private final String userName;
    private final String userId;

    public UserModel(String userName, String userId) {
        this.userName = userName;
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }
}
