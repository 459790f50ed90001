/*
 * Wraps a PaperCategoryBean list under data, starting empty so getData is non-null unless setData
 * passes null.
 */
package com.alvara.habitapp.bean;

import java.util.ArrayList;
import java.util.List;

public class PaperListResponse {
    private List<PaperCategoryBean> data = new ArrayList<>();

    public List<PaperCategoryBean> getData() {
        return data;
    }

    public void setData(List<PaperCategoryBean> data) {
        this.data = data;
    }
}
