/*
 * Keeps the login answer and persists it in preferences. save writes the whole object as JSON
 * under one key, load reads it and parses it back, and clear writes null to that key. A second key
 * holds only the last login name; clear leaves it alone. Data carries the student's fields under
 * the server's own names, which Gson fills by field name.
 */
package com.alrenor.live.response.account;

import com.alrenor.live.base.APP;
import com.alrenor.live.response.BaseResponse;
import com.alrenor.live.util.UtilGson;

import alvirix.util.PreferencesUtil;

/**
 * The signed-in student. The whole login answer is kept in preferences as JSON.
 */
public class UserAccount extends BaseResponse {
    /**
     * KEY_ACCOUNT holds the JSON of the whole answer; KEY_LAST_ACCOUNT holds a plain login name.
     */
    private static final String KEY_ACCOUNT = "PRE_ACCOUNT";
    private static final String KEY_LAST_ACCOUNT = "PRE_LAST_ACCOUNT";

    private Data data;

    public Data getData() {
        return data;
    }

    public static UserAccount load() {
        String json = PreferencesUtil.getInstance(APP.mContext).getString(KEY_ACCOUNT);
        // A missing or empty stored value gives null, so callers must check for null before
        // calling getData.
        return json == null || json.isEmpty() ? null : UtilGson.getInstance().convertJsonStringToObject(json, UserAccount.class);
    }

    public static void save(UserAccount account) {
        PreferencesUtil.getInstance(APP.mContext).putString(KEY_ACCOUNT, UtilGson.getInstance().convertObjectToJsonString(account));
    }

    public static void clear() {
        PreferencesUtil.getInstance(APP.mContext).putString(KEY_ACCOUNT, null);
    }

    public static void saveLastAccount(String loginName) {
        PreferencesUtil.getInstance(APP.mContext).putString(KEY_LAST_ACCOUNT, loginName);
    }

    public static String lastAccount() {
        return PreferencesUtil.getInstance(APP.mContext).getString(KEY_LAST_ACCOUNT);
    }

    public static class Data {
        /**
         * Capitalised names match the JSON keys, since Gson maps by field name and no annotations
         * are used here.
         */
        private int StudentId;
        private String LoginName;
        private String Identifier;
        private String Sig;
        private String Photo;
        private String Name;
        private String NickName;
        private String Gender;
        private String GradeId;
        private String GradeName;
        private String SchoolName;

        public int getStudentId() {
            return StudentId;
        }

        public String getLoginName() {
            return LoginName;
        }

        public String getIdentifier() {
            return Identifier;
        }

        public String getSig() {
            return Sig;
        }

        public String getPhoto() {
            return Photo;
        }

        /**
         * The only setter; a changed photo lasts past a restart only after the account is passed
         * to save again.
         */
        public void setPhoto(String photo) {
            Photo = photo;
        }

        public String getName() {
            return Name;
        }

        public String getNickName() {
            return NickName;
        }

        public String getGender() {
            return Gender;
        }

        public String getGradeId() {
            return GradeId;
        }

        public String getGradeName() {
            return GradeName;
        }

        public String getSchoolName() {
            return SchoolName;
        }
    }
}
