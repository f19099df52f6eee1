package com.jallelin.api;

import java.nio.charset.StandardCharsets;

/**
 * The resident ID card reader. The reader answers with the lengths of the text, the photo and the
 * fingerprint data (2 bytes each, big-endian), then the 256 bytes of UCS-2LE text, the photo and
 * the fingerprint data.
 */
public class ICard {

    private static final int MESSAGE_SIZE = 256 * 1024;
    private static final int HEAD_SIZE = 6;
    private static final int TEXT_SIZE = 256;

    // GB 3304 民族代码, 01 to 56
    private static final String[] NATIONS = {"汉", "蒙古", "回", "藏", "维吾尔", "苗", "彝", "壮", "布依",
            "朝鲜", "满", "侗", "瑶", "白", "土家", "哈尼", "哈萨克", "傣", "黎", "傈僳", "佤", "畲", "高山",
            "拉祜", "水", "东乡", "纳西", "景颇", "柯尔克孜", "土", "达斡尔", "仫佬", "羌", "布朗", "撒拉",
            "毛南", "仡佬", "锡伯", "阿昌", "普米", "塔吉克", "怒", "乌孜别克", "俄罗斯", "鄂温克", "德昂",
            "保安", "裕固", "京", "塔塔尔", "独龙", "鄂伦春", "赫哲", "门巴", "珞巴", "基诺"};

    public static int Open() {
        int nResult = RskApi.ICardOpenPower();
        if (nResult != 0)
            return nResult;
        return RskApi.ICardOpen();
    }

    public static int Close() {
        RskApi.ICardClose();
        return RskApi.ICardClosePower();
    }

    public static int Read(ICardInfo info) {
        return read(info, false);
    }

    /**
     * As Read, and fills info.finger with the card's fingerprint data (null on a card without it).
     */
    public static int ReadAll(ICardInfo info) {
        return read(info, true);
    }

    private static int read(ICardInfo info, boolean bAll) {
        int nResult = RskApi.ICardFind();
        if (nResult != 0)
            return nResult;
        nResult = RskApi.ICardSelect();
        if (nResult != 0)
            return nResult;
        byte[] mess = new byte[MESSAGE_SIZE];
        int[] len = new int[1];
        nResult = bAll ? RskApi.ICardReadAll(mess, len) : RskApi.ICardRead(mess, len);
        if (nResult != 0)
            return nResult;
        int textLen = getLen(mess, 0);
        int photoLen = getLen(mess, 2);
        int fingerLen = getLen(mess, 4);
        if (textLen < TEXT_SIZE || HEAD_SIZE + textLen + photoLen + fingerLen > len[0])
            return 4;

        String text = new String(mess, HEAD_SIZE, TEXT_SIZE, StandardCharsets.UTF_16LE);
        info.name = field(text, 0, 15);
        String sex = field(text, 15, 1);
        info.sex = "1".equals(sex) ? "男" : "2".equals(sex) ? "女" : sex;
        info.nation_str = getNation(field(text, 16, 2));
        String birth = field(text, 18, 8);
        info.birth_year = birth.substring(0, 4);
        info.birth_month = birth.substring(4, 6);
        info.birth_day = birth.substring(6, 8);
        info.address = field(text, 26, 35);
        info.id_num = field(text, 61, 18);
        info.sign_office = field(text, 79, 15);
        String from = field(text, 94, 8);
        info.useful_s_date_year = from.substring(0, 4);
        info.useful_s_date_month = from.substring(4, 6);
        info.useful_s_date_day = from.substring(6, 8);
        String to = field(text, 102, 8);
        if (to.length() == 8) {
            info.useful_e_date_year = to.substring(0, 4);
            info.useful_e_date_month = to.substring(4, 6);
            info.useful_e_date_day = to.substring(6, 8);
        } else {
            // 长期: valid without end
            info.useful_e_date_year = to;
            info.useful_e_date_month = "";
            info.useful_e_date_day = "";
        }
        int pos = HEAD_SIZE + textLen;
        info.photo = copy(mess, pos, photoLen);
        if (bAll)
            info.finger = fingerLen > 0 ? copy(mess, pos + photoLen, fingerLen) : null;
        return 0;
    }

    private static int getLen(byte[] buf, int pos) {
        return (buf[pos] & 0xFF) << 8 | buf[pos + 1] & 0xFF;
    }

    private static String field(String text, int start, int count) {
        return text.substring(start, start + count).trim();
    }

    private static byte[] copy(byte[] buf, int pos, int len) {
        byte[] out = new byte[len];
        System.arraycopy(buf, pos, out, 0, len);
        return out;
    }

    private static String getNation(String code) {
        int n;
        try {
            n = Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return code;
        }
        if (n >= 1 && n <= NATIONS.length)
            return NATIONS[n - 1];
        if (n == 97)
            return "其他";
        if (n == 98)
            return "外国血统中国籍人士";
        return code;
    }
}
