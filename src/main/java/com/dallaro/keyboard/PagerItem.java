/*
 * Holds one image resource id for a slider page; StartActivity fills it.
 */
package com.dallaro.keyboard;

public class PagerItem {

    private Integer imageRes;

    public Integer getImageRes() {
        return imageRes;
    }

    public void setImageRes(Integer imageRes) {
        this.imageRes = imageRes;
    }

}
