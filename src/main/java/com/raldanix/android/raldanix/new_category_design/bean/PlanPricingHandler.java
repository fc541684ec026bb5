package com.raldanix.android.raldanix.new_category_design.bean;

/**
 * One pricing plan of a category: its name, its description lines and its price text.
 */
public class PlanPricingHandler {

    private String name;
    private String[] desc;
    private String pricing;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String[] getDesc() {
        return desc;
    }

    public void setDesc(String[] desc) {
        this.desc = desc;
    }

    public String getPricing() {
        return pricing;
    }

    public void setPricing(String pricing) {
        this.pricing = pricing;
    }
}
