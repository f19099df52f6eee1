/*
 * Checks Chinese identity numbers of 15 or 18 characters and converts between the two forms.
 * isIdcard checks, in order: length; digits, with X allowed only last; the two-digit prefix
 * against the zoneNum keys; the birth-year range; the full birth date by strict parsing; and, for
 * 18 characters, the check character. isIdcard and doVerify share POWER_LIST and PARITYBIT: a
 * weighted sum of the leading 17 digits, modulo 11, picks the check character.
 */
package com.selvelix.nbd.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class IDValidateUtil {


	static final Map<Integer, String> zoneNum = new HashMap<Integer, String>();
	/**
	 * Indexed by the weighted sum modulo 11; the values are char codes, so they compare directly
	 * with chars.
	 */
	static final int[] PARITYBIT = {'1','0','X','9','8','7','6','5','4','3','2'};   
	/**
	 * One weight per digit before the check character.
	 */
	static final int[] POWER_LIST = {7 ,9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};   
    static {
        zoneNum.put(11, "北京");
        zoneNum.put(12, "天津");
        zoneNum.put(13, "河北");
        zoneNum.put(14, "山西");
        zoneNum.put(15, "内蒙古");
        zoneNum.put(21, "辽宁");
        zoneNum.put(22, "吉林");
        zoneNum.put(23, "黑龙江");
        zoneNum.put(31, "上海");
        zoneNum.put(32, "江苏");
        zoneNum.put(33, "浙江");
        zoneNum.put(34, "安徽");
        zoneNum.put(35, "福建");
        zoneNum.put(36, "江西");
        zoneNum.put(37, "山东");
        zoneNum.put(41, "河南");
        zoneNum.put(42, "湖北");
        zoneNum.put(43, "湖南");
        zoneNum.put(44, "广东");
        zoneNum.put(45, "广西");
        zoneNum.put(46, "海南");
        zoneNum.put(50, "重庆");
        zoneNum.put(51, "四川");
        zoneNum.put(52, "贵州");
        zoneNum.put(53, "云南");
        zoneNum.put(54, "西藏");
        zoneNum.put(61, "陕西");
        zoneNum.put(62, "甘肃");
        zoneNum.put(63, "青海");
        zoneNum.put(64, "宁夏");
        zoneNum.put(65, "新疆");
        zoneNum.put(71, "台湾");
        zoneNum.put(81, "香港");
        zoneNum.put(82, "澳门");
        zoneNum.put(91, "国外");
    }
		
	public static boolean isIdcard(String idcard, int year) {
		int power = 0;
		if(idcard == null || (idcard.length() != 15 && idcard.length() != 18)) {
			return false;
		}
		char[] idchars = idcard.toUpperCase().toCharArray();  
		for (int i = 0; i < idchars.length; i++) {
			// A trailing X ends the loop; an X anywhere else fails the digit test below. The last
			// character is never weighted.
			if(i == (idchars.length - 1) && idchars[i] == 'X') {
				break;
			}
			if(idchars[i] < '0' || idchars[i] > '9') {
				return false;
			}
			if(i < (idchars.length - 1)) {
				power += (idchars[i] - '0') * POWER_LIST[i];
			}
		}
		// Only the map's keys matter: a number starting 11 passes, one starting 10 fails.
		if(!zoneNum.containsKey(Integer.valueOf(idcard.substring(0, 2)))) {
			return false;
		}
		String birth;
		if(idcard.length() == 15) {
			// The 15-character form holds a two-digit year, which is taken as 19xx.
			birth = "19" + idcard.substring(6, 8);
		} else {
			birth = idcard.substring(6, 10);
		}
		int iyear = Integer.parseInt(birth);
		Calendar cal = Calendar.getInstance();
		int currentYear = cal.get(Calendar.YEAR);
		// The year must lie between 1900 and the larger of the given year and the current year.
		if(iyear < 1900 || iyear > (year > currentYear ? year : currentYear)) {
			return false;
		}
		// For example, 15-character 110105491231002 gives 19491231, which validate accepts;
		// 19490230 would be rejected.
		birth = idcard.length() == 15 ?  "19" + idcard.substring(6, 12) : idcard.substring(6, 14);
		if(!validate(birth)) {
			return false;
		}
		// The 15-character form has no check character to test.
		if(idcard.length() == 15) {
			return true;
		}
		// For example, power % 11 == 2 requires a final X.
		if (idchars[idchars.length - 1] != PARITYBIT[power % 11]) { 
	    	return false;  
		} 
		return true;
	}
	
	static boolean validate( String date ){  
	    boolean convertSuccess=true;  
	    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");  
	    try {
	        // Non-lenient parsing throws on month 13 or February 30 instead of rolling the date
	        // over.
	        format.setLenient(false);  
	        format.parse(date);  
	    } catch (Exception e) {  
	    	convertSuccess=false;
	    	e.printStackTrace();
	    }  
	    return convertSuccess;  
	}
	
	/*将18位的身份证转成15位身份证*/
	public static String idCardTo15(String idCard) {
		// Removing indices 6 and 7 shifts the 18th character, the check character, to index 15, so
		// the second replace drops it and leaves 15 characters.
		if(idCard.length() != 15) {
		    StringBuffer buffer = new StringBuffer(idCard);
		    buffer.replace(6, 8, ""); //第7，8位出生日期标识为去掉
		    buffer.replace(15, 16, ""); //最后一位为验证位，去掉
		    idCard = buffer.toString();
		}
	    return idCard;
	}
	
	/*将15位的身份证转成18位身份证*/
	public static String idCardConvert(String idCard){      
		if(idCard.length() != 18) {
		    // Inserting 19 at index 6 gives 17 digits, and the check character from doVerify makes
		    // 18.
		    StringBuffer buffer = new StringBuffer(idCard).insert(6, "19");
		    buffer.append(IDValidateUtil.doVerify(buffer.toString()));
		    idCard = buffer.toString();
		}
	    return idCard;     
	}   
	    
	    /*15位转18位身份证号，获取校验位*/
	public static char doVerify(String id){
		int iS = 0;
		char[] pszSrc = id.toCharArray();

		// The input must be the 17 digits before the check digit; POWER_LIST has only 17 weights.
		for(int i=0; i<id.length(); i++){
			iS += (pszSrc[i]-'0') * POWER_LIST[i];
		}
		// If the weighted sum is 13, then 13 % 11 = 2 and the check character is X.
		int iY = iS%11;
		return (char) PARITYBIT[iY];//返回校验位
	}
}
