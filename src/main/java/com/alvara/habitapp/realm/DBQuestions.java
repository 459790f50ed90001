/*
 * Stores one exam question as a Realm object: its ids, a numeric type with its display name, a
 * title, optional photo, voice and video references, a list of OptionBean answers, and
 * per-question state such as a times count, a favourite flag, a content version and a date string.
 * Fields are read and written through plain getters and setters with no checks. toString prints
 * every field except date.
 */
package com.alvara.habitapp.realm;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * 该类用于保存考题信息
 */
public class DBQuestions extends RealmObject {

    /**
     * id, pid and subject_id are plain ints with no link between them enforced here; pid is 0 when
     * never set.
     */
    private int id;                 //考题ID
    private int pid;                //所属父级ID
    private int subject_id;         //种类ID
    /**
     * category is the numeric type and category_str its name; the two are set separately, so
     * nothing here keeps them in step.
     */
    private int category;           //考题类型
    private String category_str;    //考题类型名称
    private String title;           //考题标题
    private String photo;           //考题图片
    private String voice;           //考题音频
    private String video;           //考题视频
    /**
     * A RealmList lets Realm persist the options with the question; it stays null until set
     * through the constructor or setOption.
     */
    private RealmList<OptionBean> option; //考题选项
    private int times;              //次数
    private boolean choose;         //是否收藏
    private int version;            //内容版本
    /**
     * date is free text; nothing here parses it.
     */
    private String date; //时间

    /**
     * Realm needs this no-argument constructor; it starts choose as false and date as an empty
     * string, so getDate returns non-null until setDate is called with null.
     */
    public DBQuestions() {
        choose = false;
        date = "";
    }

    /**
     * Argument values are assigned after the defaults, so they win: passing choose true and date
     * null yields a favourite with a null date.
     */
    public DBQuestions(int id, int pid, int subject_id, int category, String category_str, String title, String photo, String voice, String video, RealmList<OptionBean> option, int times, boolean choose, int version, String date) {
        this.choose = false;
        this.date = "";
        this.id = id;
        this.pid = pid;
        this.subject_id = subject_id;
        this.category = category;
        this.category_str = category_str;
        this.title = title;
        this.photo = photo;
        this.voice = voice;
        this.video = video;
        this.option = option;
        this.times = times;
        this.choose = choose;
        this.version = version;
        this.date = date;
    }


    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSubject_id() {
        return subject_id;
    }

    public void setSubject_id(int subject_id) {
        this.subject_id = subject_id;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getCategory_str() {
        return category_str;
    }

    public void setCategory_str(String category_str) {
        this.category_str = category_str;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public RealmList<OptionBean> getOption() {
        return option;
    }

    public void setOption(RealmList<OptionBean> option) {
        this.option = option;
    }

    @Override
    public String toString() {
        return "DBQuestions{" +
                "id=" + id +
                ", pid=" + pid +
                ", subject_id=" + subject_id +
                ", category=" + category +
                ", category_str='" + category_str + '\'' +
                ", title='" + title + '\'' +
                ", photo='" + photo + '\'' +
                ", voice='" + voice + '\'' +
                ", video='" + video + '\'' +
                ", option=" + option +
                ", times=" + times +
                ", choose=" + choose +
                ", version=" + version +
                '}';
    }
}
