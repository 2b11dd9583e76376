/*
 * Static helpers for splitting, searching and replacing text, for filling macros from a value pool
 * or a name-value array, and for formatting or shifting dates. getProfileString, getSeparate and
 * getXProfileString read simple delimited or tagged text. The date helpers use the fixed patterns
 * yyyy/MM/dd and HH:mm:ss with the default time zone.
 */
package com.velvora.are.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 字符串及日期处理函数
 */
public class StringFunction {

	/**
	 * 按分隔符拆分字符串；null返回null，不含分隔符时返回只有一个元素的数组
	 */
	public static String[] toStringArray(String sSource, String sDelim) {
		if (sSource == null) return null;
		ArrayList<String> alParts = new ArrayList<String>();
		int iBegin = 0, iPos;
		// The delimiter is matched literally, not as a regex. "a,,b" split on "," gives a, empty,
		// b, and a trailing delimiter adds a final empty part.
		while ((iPos = sSource.indexOf(sDelim, iBegin)) >= 0) {
			alParts.add(sSource.substring(iBegin, iPos));
			iBegin = iPos + sDelim.length();
		}
		alParts.add(sSource.substring(iBegin));
		return alParts.toArray(new String[0]);
	}

	/**
	 * 按原样替换全部出现的子串
	 */
	public static String replace(String sSource, String sOld, String sNew) {
		if (sSource == null || sOld == null || sOld.length() == 0) return sSource;
		// String.replace is literal and does not rescan what it inserts, so replacing "aa" in
		// "aaa" happens once; a null sNew deletes the matches.
		return sSource.replace(sOld, sNew == null ? "" : sNew);
	}

	/**
	 * 子串出现的次数
	 */
	public static int getOccurTimes(String sSource, String sSub) {
		int iCount = 0, iPos = 0;
		while ((iPos = sSource.indexOf(sSub, iPos)) >= 0) {
			iCount++;
			// Jumping past the whole match means overlaps are not counted: "aa" occurs twice in
			// "aaaa".
			iPos += sSub.length();
		}
		return iCount;
	}

	/**
	 * 按分隔符拆分后的第iIndex段(从1起)，没有该段时返回""
	 */
	public static String getSeparate(String sSource, String sDelim, int iIndex) {
		String[] sParts = toStringArray(sSource, sDelim);
		// The index starts at 1; 0, negatives, an index past the end and a null source all give
		// "".
		if (sParts == null || iIndex < 1 || iIndex > sParts.length) return "";
		return sParts[iIndex - 1];
	}

	/**
	 * 取配置串"键=值;"中键对应的值，键不存在时返回null
	 */
	public static String getProfileString(String sProfile, String sKey) {
		int iPos = -1;
		// Retries when the hit follows a letter or digit. Looking up Name in "UserName=a;Name=b"
		// skips the hit at 4 and returns b. A hit at position 0 is accepted as it is.
		do {
			iPos = sProfile.indexOf(sKey + "=", iPos + 1);
		} while (iPos > 0 && Character.isLetterOrDigit(sProfile.charAt(iPos - 1)));
		if (iPos < 0) return null;
		int iBegin = iPos + sKey.length() + 1;
		int iEnd = sProfile.indexOf(";", iBegin);
		// The value runs to the next ; or to the end, and is trimmed.
		return (iEnd < 0 ? sProfile.substring(iBegin) : sProfile.substring(iBegin, iEnd)).trim();
	}

	/**
	 * 取两个标记之间的文本，找不到时返回""
	 */
	public static String getXProfileString(String sSource, String sBeginTag, String sEndTag) {
		int iBegin = sSource.indexOf(sBeginTag);
		if (iBegin < 0) return "";
		iBegin += sBeginTag.length();
		int iEnd = sSource.indexOf(sEndTag, iBegin);
		// The end tag is searched for only after the begin tag; if it is missing, the result is ""
		// rather than the rest of the text.
		return iEnd < 0 ? "" : sSource.substring(iBegin, iEnd);
	}

	/**
	 * 用值池中的值替换 sBegin+名称+sEnd 形式的宏
	 */
	public static String macroReplace(ASValuePool vpValues, String sSource, String sBegin, String sEnd) throws Exception {
		Object[] oKeys = vpValues.getKeys();
		// Keys are applied in pool order, and a null value becomes empty text.
		for (int i = 0; i < oKeys.length; i++)
			sSource = replace(sSource, sBegin + oKeys[i] + sEnd, DataConvert.toString(vpValues.getAttribute((String) oKeys[i])));
		return sSource;
	}

	/**
	 * 用二维数组{名称,值}替换 sBegin+名称+sEnd 形式的宏
	 */
	public static String macroReplace(String[][] sValues, String sSource, String sBegin, String sEnd) {
		for (int i = 0; i < sValues.length; i++)
			sSource = replace(sSource, sBegin + sValues[i][0] + sEnd, DataConvert.toString(sValues[i][1]));
		return sSource;
	}

	/**
	 * 每个值重复一次sBody，sBody中的[VALUE]换成该值
	 */
	public static String macroRepeat(String[] sValues, String sBody) {
		StringBuffer sbResult = new StringBuffer();
		// For example, values {1,2} with body <[VALUE]> give <1><2>.
		for (int i = 0; i < sValues.length; i++)
			sbResult.append(replace(sBody, "[VALUE]", sValues[i]));
		return sbResult.toString();
	}

	/**
	 * 在二维数组{名称,值}中设置名称的值，返回该名称是否存在
	 */
	public static boolean setAttribute(String[][] sAttributes, String sName, String sValue) {
		for (int i = 0; i < sAttributes.length; i++)
			if (sAttributes[i][0] != null && sAttributes[i][0].equals(sName)) {
				sAttributes[i][1] = sValue;
				return true;
			}
		return false;
	}

	public static String getAttribute(String[][] sAttributes, String sName) {
		for (int i = 0; i < sAttributes.length; i++)
			if (sAttributes[i][0] != null && sAttributes[i][0].equals(sName)) return sAttributes[i][1];
		return null;
	}

	public static String getToday() {
		return new SimpleDateFormat("yyyy/MM/dd").format(new Date());
	}

	public static String getNow() {
		return new SimpleDateFormat("HH:mm:ss").format(new Date());
	}

	public static String getTodayNow() {
		return getToday() + " " + getNow();
	}

	/**
	 * 会计月份yyyy/MM按"Year"或"Month"前后移动iStep
	 */
	public static String getRelativeAccountMonth(String sAccountMonth, String sUnit, int iStep) throws Exception {
		// Any unit other than Year, in any case, shifts by months.
		return move(sAccountMonth, "yyyy/MM", sUnit.equalsIgnoreCase("Year") ? Calendar.YEAR : Calendar.MONTH, iStep);
	}

	/**
	 * 日期yyyy/MM/dd前后移动iDays天
	 */
	public static String getRelativeDate(String sDate, int iDays) throws Exception {
		return move(sDate, "yyyy/MM/dd", Calendar.DATE, iDays);
	}

	private static String move(String sDate, String sFormat, int iField, int iStep) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat(sFormat);
		Calendar cal = Calendar.getInstance();
		cal.setTime(sdf.parse(sDate));
		// Calendar.add keeps the day inside the new month, so adding one month to a 31st gives the
		// last day of a shorter month.
		cal.add(iField, iStep);
		return sdf.format(cal.getTime());
	}

	/**
	 * 路径中的文件名
	 */
	public static String getFileName(String sPath) {
		// Takes the later of the last / and the last \, so both separator styles work; with
		// neither present, -1 + 1 returns the whole path.
		return sPath.substring(Math.max(sPath.lastIndexOf('/'), sPath.lastIndexOf('\\')) + 1);
	}
}
