package com.jallelin.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * One resident ID card as ICard reads it. photo holds the decoded image bytes (BMP or PNG) and
 * finger the card's fingerprint data, null on a card without it.
 */
public class ICardInfo {
    public String name;
    public String sex;
    public String nation_str;
    public String birth_year;
    public String birth_month;
    public String birth_day;
    public String address;
    public String id_num;
    public String sign_office;
    public String useful_s_date_year;
    public String useful_s_date_month;
    public String useful_s_date_day;
    public String useful_e_date_year;
    public String useful_e_date_month;
    public String useful_e_date_day;
    public byte[] photo;
    public byte[] finger;

    public Bitmap getPhotoBitmap() {
        if (photo == null || photo.length == 0)
            return null;
        return BitmapFactory.decodeByteArray(photo, 0, photo.length);
    }
}
