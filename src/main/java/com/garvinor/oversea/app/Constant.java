/*
 * Server addresses for the app; most are URL_HOST plus a page path, fixed at class load.
 */
package com.garvinor.oversea.app;

public class Constant {

    /**
     * Every constant except URL_LOAD_IMAGE is built by appending to this host, so changing it
     * moves them all; URL_LOAD_IMAGE is relative, and AppStartActivity prefixes it itself.
     */
    public final static String URL_HOST = "https://m.shop.example/";

    /**
     * 商铺信息
     */
    public final static String URL_SHOP = URL_HOST + "store/list.htm";

    /**
     * 首页URL
     */
    public final static String URL_MAIN = URL_HOST + "index.htm";

    /**
     * 购物车
     */
    public final static String URL_CAR = URL_HOST + "shoppingCartAction/goodsCartList.htm";

    /**
     * 个人中心
     */
    public final static String URL_ME = URL_HOST + "user/buyerMemberCenter.htm";

    /**
     * 分类
     */
    public final static String URL_SERVER = URL_HOST + "multiMerchandiseAction/multimGoodsClass.htm";

    /**
     * 保存用户信息
     */
    public final static String URL_SAVE_USER_INFO = URL_HOST + "mobileService/safeUserInfo.htm";

    /**
     * 下载启动图片
     */
    public final static String URL_LOAD_IMAGE = "mobileService/showBootImg.htm";

    /** 版本更新 */
    public final static String URL_CHECK_VERSION = URL_HOST + "mobileService/appVersion.htm";
}
