/*
 * Wraps the ICard reader for ID-card scanning. Init stores the callback and opens the reader on a
 * new thread, then reports whether the open returned 0 through onInitDev. onScanIC2P3 reads a card
 * on the caller's thread. On a 0 read code it copies each field into an ICInfo and passes it to
 * onScanResult; otherwise it calls onScanErr. Init has to run before onScanIC2P3, which calls the
 * stored callback at once, and onCloseScan closes the reader.
 */
package com.selvelix.scanic.api;

import android.os.Bundle;
import android.util.Log;

import com.selvelix.scanic.data.ICInfo;
import com.jallelin.api.ICard;
import com.jallelin.api.ICardInfo;

public class P3ScanICApi {
    /**
     * Callbacks run on whichever thread does the work: Init's background thread for the two init
     * callbacks, and the thread calling onScanIC2P3 for the scan callbacks.
     */
    public interface OnScanIcByP3 {
        public void onInitDev(boolean openOk);

        public void onStartScan();

        public void onScanResult(ICInfo ICInfo);

        public void onScanErr();

        public void onInitDeverr();
    }

    private OnScanIcByP3 m_OnScanIcByP3;

    public void Init(OnScanIcByP3 onScanIcByP3) {
        this.m_OnScanIcByP3 = onScanIcByP3;
        Thread RFIDThread = new Thread() {
            public void run() {
                int ret = ICard.Open();
                try {
                    m_OnScanIcByP3.onInitDev(ret == 0);
                } catch (Exception e) {
                    // Reached only when the onInitDev callback itself throws, not when the open
                    // fails.
                    m_OnScanIcByP3.onInitDeverr();
                }
            }
        };
        RFIDThread.start();
    }

    public void onCloseScan() {
        ICard.Close();
    }

    public void onScanIC2P3() {
        m_OnScanIcByP3.onStartScan();
        ICardInfo info = new ICardInfo();
        ICInfo newInfo = new ICInfo();
        // The read fills info in place, and a return of 0 is the only case treated as success.
        int ret = ICard.Read(info);
        if (ret == 0) {

            newInfo.setName(info.name);
            newInfo.setSex(info.sex);
            newInfo.setNation_str(info.nation_str);
            // 获取出生年月日
            newInfo.setBirth_year(info.birth_year);
            newInfo.setBirth_month(info.birth_month);
            newInfo.setBirth_day(info.birth_day);
            // 住址&身份证号
            newInfo.setAddress(info.address);
            newInfo.setId_num(info.id_num);
            // 签发机关
            newInfo.setSign_office(info.sign_office);
            // 有效期限
            // 开始
            newInfo.setUseful_s_date_year(info.useful_s_date_year);
            newInfo.setUseful_s_date_month(info.useful_s_date_month);
            newInfo.setUseful_s_date_day(info.useful_s_date_day);
            // 结束
            try {
                // If copying any end-date part throws, the year gets the fixed text and the month
                // and day are left empty.
                newInfo.setUseful_e_date_year(info.useful_e_date_year);
                newInfo.setUseful_e_date_month(info.useful_e_date_month);
                newInfo.setUseful_e_date_day(info.useful_e_date_day);
            } catch (Exception e) {
                newInfo.setUseful_e_date_year("永久");
                newInfo.setUseful_e_date_month("");
                newInfo.setUseful_e_date_day("");
            }
            // 头像
            newInfo.setPhoto(info.photo);
            // Both the raw photo field and the decoded bitmap are stored.
            newInfo.setBitmap(info.getPhotoBitmap());
            // 全部信息
            Log.e("TRYZ", "-------newInfo.toString()-----" + newInfo.toString());
            m_OnScanIcByP3.onScanResult(newInfo);

            Bundle mBundle = new Bundle();
            mBundle.putSerializable("data", newInfo);
        } else {
            m_OnScanIcByP3.onScanErr();
        }
    }
}
