/*
 * A response whose data holds the list of cities.
 */
package com.alvara.habitapp.bean;

import java.util.List;

public class CityResponse {
    private List<CityBean> data;

    public List<CityBean> getData() {
        return data;
    }
}
