/*
 * Persists the app's settings as one Realm object: a password plus two parallel exam time slots,
 * suffixed 1 and 2, each with a count, a notification value, an interval and a start time held as
 * a String. Every field is a plain getter and setter pair with no checks or conversions.
 */
package com.alvara.habitapp.realm;

import io.realm.RealmObject;

//app配置信息，存数据库
public class DBConfig extends RealmObject {
    //考试信息设置
    private String password;   //密码

    /**
     * With no constructor, the int fields of both slots start at 0 and the Strings at null until
     * set.
     */
    private int paper_number1;  //1时段考试数量
    private int paper_notification1; //1时段考试提示
    private int paper_div1;  //1时段考试间隔
    /**
     * The start time is kept as raw text; nothing here parses or validates its format.
     */
    private String paper_time1;   //1时段考试开始时间

    /**
     * Slot 2 mirrors slot 1 field for field, so changing one slot's layout means changing the
     * other's to match.
     */
    private int paper_number2;  //2时段考试数量
    private int paper_notification2; //2时段考试提示
    private int paper_div2;  //2时段考试间隔
    private String paper_time2;   //2时段考试开始时间

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getPaper_number1() {
        return paper_number1;
    }

    public void setPaper_number1(int paper_number1) {
        this.paper_number1 = paper_number1;
    }

    public int getPaper_notification1() {
        return paper_notification1;
    }

    public void setPaper_notification1(int paper_notification1) {
        this.paper_notification1 = paper_notification1;
    }

    public int getPaper_div1() {
        return paper_div1;
    }

    public void setPaper_div1(int paper_div1) {
        this.paper_div1 = paper_div1;
    }

    public String getPaper_time1() {
        return paper_time1;
    }

    public void setPaper_time1(String paper_time1) {
        this.paper_time1 = paper_time1;
    }

    public int getPaper_number2() {
        return paper_number2;
    }

    public void setPaper_number2(int paper_number2) {
        this.paper_number2 = paper_number2;
    }

    public int getPaper_notification2() {
        return paper_notification2;
    }

    public void setPaper_notification2(int paper_notification2) {
        this.paper_notification2 = paper_notification2;
    }

    public int getPaper_div2() {
        return paper_div2;
    }

    public void setPaper_div2(int paper_div2) {
        this.paper_div2 = paper_div2;
    }

    public String getPaper_time2() {
        return paper_time2;
    }

    public void setPaper_time2(String paper_time2) {
        this.paper_time2 = paper_time2;
    }
}
