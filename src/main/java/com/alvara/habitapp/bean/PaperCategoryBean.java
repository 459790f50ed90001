/*
 * A titled group of question banks, held in list.
 */
package com.alvara.habitapp.bean;

import java.util.List;

public class PaperCategoryBean {
    private String title;
    private List<PaperBean> list;

    public String getTitle() {
        return title;
    }

    public List<PaperBean> getList() {
        return list;
    }
}
