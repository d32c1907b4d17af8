/*
 * A user account: identity, login token and its expiry, contact and profile fields. The
 * constructor sets userId 0, several text fields empty, verified false, expiresAt -1, gender NONE
 * and account type USER_REGISTRY. token, phone, email, avatar and the other strings stay null.
 * hasUserId treats userId 0 as having no id.
 */
package com.peltafen.sql.bo;

public class User {

    public enum Gender {
        NONE,
        MALE,
        FEMALE,
        ORTHER;

        /**
         * Maps by ordinal: 0 NONE, 1 MALE, 2 FEMALE, 3 ORTHER. Out of range, such as -1 or 9,
         * gives ORTHER rather than NONE.
         */
        public static Gender fromIndex(int index) {
            Gender[] types = Gender.values();
            return (index >= 0 && index < types.length) ? types[index] : Gender.ORTHER;
        }
    }

    public enum AccountType {
        USER_REGISTRY(1),
        FACEBOOK(2),
        GOOGLE(3);

        /**
         * Codes start at 1 and differ from the ordinals, which start at 0.
         */
        public int code;

        AccountType(int code) {
            this.code = code;
        }
    }

    public long userId;
    public AccountType accountType;
    public long expiresAt;
    public String token;
    public String phone;
    public String email;
    public String username;
    public String lastName;
    public String nickname;
    public String avatar;
    public String city;
    public String district;
    public boolean verified;
    public Gender gender;
    public short age;
    public String note;
    public String fullName;
    public String address;
    public long createdAt;
    public String identityNumber;
    public String password;
    public String occupation;
    public String workplace;
    /** Birth date as stored in the User table (BirthDay). */
    public long birthday;

    public User() {
        this.userId = 0;
        this.username = "";
        this.lastName = "";
        this.nickname = "";
        this.city = "";
        this.district = "";
        this.verified = false;
        this.note = "";
        // -1 marks an expiry that has not been set.
        this.expiresAt = -1;
        this.gender = Gender.NONE;
        this.accountType = AccountType.USER_REGISTRY;
    }

    public boolean isVerified() {
        return this.verified;
    }

    public boolean hasUserId() {
        // Only 0 counts as no id, so any other value, negative ones included, counts as an id.
        return this.userId != 0;
    }
}
