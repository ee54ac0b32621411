/*
 * Holds the boot image reply parsed by Gson; field names must match the JSON keys.
 */
package com.garvinor.oversea.activity;

import java.io.Serializable;

public class ImgVersion implements Serializable {
    public String imgUrl;
    public String version;
}
