// Stand-in for the maker's cross-promotion library: one promoted app.
package com.minovex.promotion.bean;

import java.io.Serializable;

public class AppModel implements Serializable {
    public String group;
    public String url;
    public String image;
}
