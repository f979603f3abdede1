package org.linphone.piper;

import java.util.ArrayList;

/** The contacts cache kept as JSON in SharedPreferences "contactlist", key "contact". */
public class SelectUserList {
    private ArrayList<SelectUser> selectUsers;

    public SelectUserList(ArrayList<SelectUser> selectUsers) {
        this.selectUsers = selectUsers;
    }

    public ArrayList<SelectUser> getSelectUsers() {
        return selectUsers;
    }
}
