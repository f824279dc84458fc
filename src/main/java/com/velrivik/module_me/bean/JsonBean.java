/*
 * Data holder for one province entry of the region JSON: a name plus a list of cities, each with a
 * name and a list of area names. Gson fills it by field name, so the keys must be name, city and
 * area.
 */
package com.velrivik.module_me.bean;

import java.util.List;

public class JsonBean {


    /**
     * name :
     * city : [{"name":"北京市","area":["东城区","西城区","崇文区"]}]
     */

    private String name;
    private List<CityBean> city;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the city field; the getter name differs from the JSON key.
     */
    public List<CityBean> getCityList() {
        return city;
    }

    public void setCityList(List<CityBean> city) {
        this.city = city;
    }

    public static class CityBean {
        /**
         * name : 北京市
         * area : ["东城区","西城区","崇文区"]
         */

        private String name;
        private List<String> area;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<String> getArea() {
            return area;
        }

        public void setArea(List<String> area) {
            this.area = area;
        }

    }
}
