package org.linphone.piper;

import android.graphics.Bitmap;

/**
 * One phone contact of the lists. The email field carries the contact id. The thumbnail is
 * transient, so the cached JSON list holds no pictures.
 */
public class SelectUser {
    private transient Bitmap thumb;
    private String name;
    private String phone;
    private String email;
    private boolean checkedBox;

    public Bitmap getThumb() {
        return thumb;
    }

    public void setThumb(Bitmap thumb) {
        this.thumb = thumb;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean getCheckedBox() {
        return checkedBox;
    }

    public void setCheckedBox(boolean checkedBox) {
        this.checkedBox = checkedBox;
    }
}
