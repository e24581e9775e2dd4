/*
 * Holds app-wide string constants: one key name and several web addresses for the policy,
 * agreement, company, product data and manual pages.
 */
package com.dormerio.swiss.mode;

public class MyContent {
    public final static String KEY_FIRST_PERMISSION_APPLY_STATE_NEW = "first_per_apply_state_new";

    /**
     * Only the first constant is final; these public static fields can be reassigned at run time
     * by any caller.
     */
    public static String URL_TAG = "url_tag";
    public static String PRIVACY_POLICY_URL = "https://www.vendor.example/cn/instruction/MYPrivacypolicy.html";
    public static String SERVICES_AGREEMENT_URL = "https://www.vendor.example/cn/instruction/MYservice.html";
    public static String COMPANY_URL = "https://www.vendor.example/aboutus.html";

    /**
     * Product list with each product's firmware versions (HomeAc's firmware check).
     */
    public static String PRODUCTS_URL = "https://203.0.113.10/api/products";

    public static String MANUAL800K = "https://www.vendor.example/cn/zh/support/products/w800k";
}
