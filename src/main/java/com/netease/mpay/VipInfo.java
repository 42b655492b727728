/*
 * Plain holder whose fields package code sets directly; the ints stay 0 until they are set.
 */
package com.netease.mpay;

/**
 * A user's VIP level and points. credit is the score text, icon the level icon's URL, and
 * rangeMin/rangeMax the points of the current and the next level.
 */
class VipInfo {
    String credit;
    int vipGrade;
    int vipScore;
    String icon;
    int rangeMin;
    int rangeMax;
}
