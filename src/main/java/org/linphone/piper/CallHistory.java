package org.linphone.piper;

/**
 * One call in the history databases: the contact's name and photo, the number, the start time in
 * epoch milliseconds as text, and the duration text.
 */
public class CallHistory {
    private String name;
    private String date;
    private String number;
    private String imgurl;
    private String duration;

    public CallHistory() {
    }

    public CallHistory(String name, String date, String number, String imgurl) {
        this.name = name;
        this.date = date;
        this.number = number;
        this.imgurl = imgurl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
