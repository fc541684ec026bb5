/*
 * Mutable holder for one banner, filled field by field through its setters; it does no parsing or
 * checks itself. Most values stay strings as received, price and months included, so a reader that
 * needs numbers parses them. banner_type is the only int and is 0 when never set, which is neither
 * type 1 nor type 2.
 */
package com.raldanix.android.raldanix.new_category_design.bean;

/**
 * One category banner from the banner service. banner_type 1 is a pack offer (name, price,
 * months, group and product ids, pack date) and 2 a web link (link, title); image is the picture
 * shown.
 */
public class BannerHandler {

    private int banner_type;
    private String image;
    private String group_id;
    private String months;
    private String price;
    private String product_id;
    private String pack_date;
    private String name;
    /**
     * desc can be set but has no getter here, so it cannot be read back through this class.
     */
    private String desc;
    private String link;
    private String title;

    public int getBanner_type() {
        return banner_type;
    }

    public void setBanner_type(int banner_type) {
        this.banner_type = banner_type;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getMonths() {
        return months;
    }

    public void setMonths(String months) {
        this.months = months;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getPack_date() {
        return pack_date;
    }

    public void setPack_date(String pack_date) {
        this.pack_date = pack_date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
