/*
 * Turns four-digit alarm code strings into localized description text from the app's string
 * resources, and supplies fixed lists of codes and of descriptions. getAlarmString walks a chain
 * of equality tests over the code constants and reads the matching resource through the
 * application context. getAlarmList returns the same constants in ascending order, and
 * getAlarmInfoList returns resolved texts in an order of its own. No state is kept, so the methods
 * can be called in any order, but the two that read resources need MaApplication.getContext() to
 * be usable when they run.
 */
package com.util;

import android.content.Context;

import com.MaApplication;
import com.sdspyalarmv2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members. Each ALARM_ constant's value is the digits in its own name. Adding a
 * code means changing the constant, its branch in getAlarmString and, if it should be listed,
 * getAlarmList together.
 */
public class AlarmUtil {
	/**
	 * Codes are compared as exact strings, so a value with padding, whitespace or an extra leading
	 * zero, such as " 1100" or "01100", matches nothing and falls through to the unknown-code
	 * text.
	 */
	public static final String ALARM_1100 = "1100";
	public static final String ALARM_1101 = "1101";
	public static final String ALARM_1110 = "1110";
	public static final String ALARM_1113 = "1113";
	public static final String ALARM_1120 = "1120";
	public static final String ALARM_1121 = "1121";
	public static final String ALARM_1131 = "1131";
	public static final String ALARM_1132 = "1132";
	public static final String ALARM_1133 = "1133";
	public static final String ALARM_1134 = "1134";
	public static final String ALARM_1137 = "1137";
	public static final String ALARM_1151 = "1151";
	public static final String ALARM_1154 = "1154";
	public static final String ALARM_1300 = "1300";
	public static final String ALARM_1301 = "1301";
	public static final String ALARM_1302 = "1302";
	public static final String ALARM_1306 = "1306";
	public static final String ALARM_1321 = "1321";
	public static final String ALARM_1350 = "1350";
	public static final String ALARM_1351 = "1351";
	public static final String ALARM_1370 = "1370";
	public static final String ALARM_1381 = "1381";
	public static final String ALARM_1384 = "1384";
	public static final String ALARM_1401 = "1401";
	public static final String ALARM_1406 = "1406";
	public static final String ALARM_1455 = "1455";
	public static final String ALARM_1570 = "1570";
	public static final String ALARM_1601 = "1601";
	public static final String ALARM_1602 = "1602";
	public static final String ALARM_1901 = "1901";
	public static final String ALARM_1916 = "1916";
	public static final String ALARM_3100 = "3100";
	public static final String ALARM_3110 = "3110";
	public static final String ALARM_3120 = "3120";
	public static final String ALARM_3131 = "3131";
	public static final String ALARM_3132 = "3132";
	public static final String ALARM_3133 = "3133";
	public static final String ALARM_3134 = "3134";
	public static final String ALARM_3137 = "3137";
	public static final String ALARM_3301 = "3301";
	public static final String ALARM_3302 = "3302";
	public static final String ALARM_3321 = "3321";
	public static final String ALARM_3350 = "3350";
	public static final String ALARM_3351 = "3351";
	public static final String ALARM_3370 = "3370";
	public static final String ALARM_3381 = "3381";
	public static final String ALARM_3384 = "3384";
	public static final String ALARM_3401 = "3401";
	public static final String ALARM_3441 = "3441";
	public static final String ALARM_3570 = "3570";
	public static final String ALARM_3901 = "3901";
	
	/**
	 * getAlarmString and getAlarmList handle 3994 and 3995 like the other codes, but
	 * getAlarmInfoList lists neither.
	 */
	public static final String ALARM_3994 = "3994";
	public static final String ALARM_3995 = "3995";
	
	
	/**
	 * 6666 and the 99xx codes are looked up and listed by code, but none of them appears in
	 * getAlarmInfoList.
	 */
	public static final String ALARM_6666 = "6666";
	public static final String ALARM_9984 = "9984";
	public static final String ALARM_9988 = "9988";
	public static final String ALARM_9991 = "9991";
	public static final String ALARM_9994 = "9994";
	public static final String ALARM_9995 = "9995";
	public static final String ALARM_9996 = "9996";
	public static final String ALARM_9997 = "9997";
	public static final String ALARM_9999 = "9999";

	
	/**
	 * 根据报警编码返回描述文字，未知编码返回错误提示加编码
	 */
	public static String getAlarmString(String alaram_code){
		// The context is fetched once per call, before any comparison, so even an unknown or null
		// code needs the application context to be available.
		Context context = MaApplication.getContext();
		// Each constant is the receiver of equals, so a null code never throws here: it fails
		// every test and reaches the final else. The first match returns, so a late code such as
		// 9999 costs 62 comparisons before it is found.
		if(ALARM_1100.equals(alaram_code)){
			return context.getString(R.string.alarm_1100);
		}else if(ALARM_1101.equals(alaram_code)){
			return context.getString(R.string.alarm_1101);
		}else if(ALARM_1110.equals(alaram_code)){
			return context.getString(R.string.alarm_1110);
		}else if(ALARM_1113.equals(alaram_code)){
			return context.getString(R.string.alarm_1113);
		}else if(ALARM_1120.equals(alaram_code)){
			return context.getString(R.string.alarm_1120);
		}else if(ALARM_1121.equals(alaram_code)){
			return context.getString(R.string.alarm_1121);
		}else if(ALARM_1131.equals(alaram_code)){
			return context.getString(R.string.alarm_1131);
		}else if(ALARM_1132.equals(alaram_code)){
			return context.getString(R.string.alarm_1132);
		}else if(ALARM_1133.equals(alaram_code)){
			return context.getString(R.string.alarm_1133);
		}else if(ALARM_1134.equals(alaram_code)){
			return context.getString(R.string.alarm_1134);
		}else if(ALARM_1137.equals(alaram_code)){
			return context.getString(R.string.alarm_1137);
		}else if(ALARM_1151.equals(alaram_code)){
			return context.getString(R.string.alarm_1151);
		}else if(ALARM_1154.equals(alaram_code)){
			return context.getString(R.string.alarm_1154);
		}else if(ALARM_1300.equals(alaram_code)){
			return context.getString(R.string.alarm_1300);
		}else if(ALARM_1301.equals(alaram_code)){
			return context.getString(R.string.alarm_1301);
		}else if(ALARM_1302.equals(alaram_code)){
			return context.getString(R.string.alarm_1302);
		}
		else if(ALARM_1306.equals(alaram_code)){
			// Branches run in ascending numeric order, the same order as the constants and
			// getAlarmList. Each branch pairs a constant with the resource named by the same
			// digits.
			return context.getString(R.string.alarm_1306);
		}
		else if(ALARM_1321.equals(alaram_code)){
			return context.getString(R.string.alarm_1321);
		}else if(ALARM_1350.equals(alaram_code)){
			return context.getString(R.string.alarm_1350);
		}else if(ALARM_1351.equals(alaram_code)){
			return context.getString(R.string.alarm_1351);
		}else if(ALARM_1370.equals(alaram_code)){
			return context.getString(R.string.alarm_1370);
		}else if(ALARM_1381.equals(alaram_code)){
			return context.getString(R.string.alarm_1381);
		}else if(ALARM_1384.equals(alaram_code)){
			return context.getString(R.string.alarm_1384);
		}else if(ALARM_1401.equals(alaram_code)){
			return context.getString(R.string.alarm_1401);
		}
		else if(ALARM_1406.equals(alaram_code)){
			return context.getString(R.string.alarm_1406);
		}
		else if(ALARM_1455.equals(alaram_code)){
			return context.getString(R.string.alarm_1455);
		}else if(ALARM_1570.equals(alaram_code)){
			return context.getString(R.string.alarm_1570);
		}else if(ALARM_1601.equals(alaram_code)){
			return context.getString(R.string.alarm_1601);
		}else if(ALARM_1602.equals(alaram_code)){
			return context.getString(R.string.alarm_1602);
		}else if(ALARM_1901.equals(alaram_code)){
			return context.getString(R.string.alarm_1901);
		}else if(ALARM_1916.equals(alaram_code)){
			return context.getString(R.string.alarm_1916);
		}else if(ALARM_3100.equals(alaram_code)){
			return context.getString(R.string.alarm_3100);
		}else if(ALARM_3110.equals(alaram_code)){
			return context.getString(R.string.alarm_3110);
		}else if(ALARM_3120.equals(alaram_code)){
			return context.getString(R.string.alarm_3120);
		}else if(ALARM_3131.equals(alaram_code)){
			return context.getString(R.string.alarm_3131);
		}else if(ALARM_3132.equals(alaram_code)){
			return context.getString(R.string.alarm_3132);
		}else if(ALARM_3133.equals(alaram_code)){
			return context.getString(R.string.alarm_3133);
		}
		else if(ALARM_3134.equals(alaram_code)){
			return context.getString(R.string.alarm_3134);
		}
		else if(ALARM_3137.equals(alaram_code)){
			return context.getString(R.string.alarm_3137);
		}else if(ALARM_3301.equals(alaram_code)){
			return context.getString(R.string.alarm_3301);
		}else if(ALARM_3302.equals(alaram_code)){
			return context.getString(R.string.alarm_3302);
		}else if(ALARM_3321.equals(alaram_code)){
			return context.getString(R.string.alarm_3321);
		}else if(ALARM_3350.equals(alaram_code)){
			return context.getString(R.string.alarm_3350);
		}else if(ALARM_3351.equals(alaram_code)){
			return context.getString(R.string.alarm_3351);
		}else if(ALARM_3370.equals(alaram_code)){
			return context.getString(R.string.alarm_3370);
		}else if(ALARM_3381.equals(alaram_code)){
			return context.getString(R.string.alarm_3381);
		}else if(ALARM_3384.equals(alaram_code)){
			return context.getString(R.string.alarm_3384);
		}else if(ALARM_3401.equals(alaram_code)){
			return context.getString(R.string.alarm_3401);
		}
		else if(ALARM_3441.equals(alaram_code)){
			return context.getString(R.string.alarm_3441);
		}
		else if(ALARM_3570.equals(alaram_code)){
			return context.getString(R.string.alarm_3570);
		}else if(ALARM_3901.equals(alaram_code)){
			return context.getString(R.string.alarm_3901);
		}
		else if(ALARM_3994.equals(alaram_code)){
			return context.getString(R.string.alarm_3994);
		}else if(ALARM_3995.equals(alaram_code)){
			return context.getString(R.string.alarm_3995);
		}
		else if(ALARM_6666.equals(alaram_code)){
			return context.getString(R.string.alarm_6666);
		}
		else if(ALARM_9984.equals(alaram_code)){
			return context.getString(R.string.alarm_9984);
		}else if(ALARM_9988.equals(alaram_code)){
			return context.getString(R.string.alarm_9988);
		}
		else if(ALARM_9991.equals(alaram_code)){
			return context.getString(R.string.alarm_9991);
		}else if(ALARM_9994.equals(alaram_code)){
			return context.getString(R.string.alarm_9994);
		}else if(ALARM_9995.equals(alaram_code)){
			return context.getString(R.string.alarm_9995);
		}else if(ALARM_9996.equals(alaram_code)){
			return context.getString(R.string.alarm_9996);
		}else if(ALARM_9997.equals(alaram_code)){
			return context.getString(R.string.alarm_9997);
		}else if(ALARM_9999.equals(alaram_code)){
			return context.getString(R.string.alarm_9999);
		}else{
			// Unknown codes get the generic alarm_wrong text with the raw code in parentheses. For
			// example, "1234" gives that text followed by "(1234)". A null code gives "(null)"
			// through string concatenation, and an empty string gives "()".
			return context.getString(R.string.alarm_wrong)+"("+alaram_code+")";
		}
	}
	
	/**
	 * 获取所有报警编码
	 * 特别注意：包含重复的
	 */
	public static List<String> getAlarmList(){
		// A new list is built on each call, so callers may change it freely. It holds 63 entries
		// but only 62 distinct codes, so callers that need unique codes must remove duplicates
		// themselves.
		List<String> list = new ArrayList<String>();
		// Index equals position among the constants up to the first 3131, so 1100 is at 0 and 3131
		// first lands at 34.
		list.add(ALARM_1100);
		list.add(ALARM_1101);
		list.add(ALARM_1110);
		list.add(ALARM_1113);
		list.add(ALARM_1120);
		list.add(ALARM_1121);
		list.add(ALARM_1131);
		list.add(ALARM_1132);
		list.add(ALARM_1133);
		list.add(ALARM_1134);
		list.add(ALARM_1137);
		list.add(ALARM_1151);
		list.add(ALARM_1154);
		list.add(ALARM_1300);
		list.add(ALARM_1301);
		list.add(ALARM_1302);
		list.add(ALARM_1306);
		list.add(ALARM_1321);
		list.add(ALARM_1350);
		list.add(ALARM_1351);
		list.add(ALARM_1370);
		list.add(ALARM_1381);
		list.add(ALARM_1384);
		list.add(ALARM_1401);
		list.add(ALARM_1406);
		list.add(ALARM_1455);
		list.add(ALARM_1570);
		list.add(ALARM_1601);
		list.add(ALARM_1602);
		list.add(ALARM_1901);
		list.add(ALARM_1916);
		list.add(ALARM_3100);
		list.add(ALARM_3110);
		list.add(ALARM_3120);
		list.add(ALARM_3131);
		// Because 3131 is added twice, every later code sits one index past its place among the
		// constants. For example, 3132 is at index 36 rather than 35.
		list.add(ALARM_3131);
		list.add(ALARM_3132);
		list.add(ALARM_3133);
		list.add(ALARM_3134);
		list.add(ALARM_3137);
		list.add(ALARM_3301);
		list.add(ALARM_3302);
		list.add(ALARM_3321);
		list.add(ALARM_3350);
		list.add(ALARM_3351);
		list.add(ALARM_3370);
		list.add(ALARM_3381);
		list.add(ALARM_3384);
		list.add(ALARM_3401);
		list.add(ALARM_3441);
		list.add(ALARM_3570);
		list.add(ALARM_3901);
		list.add(ALARM_3994);
		list.add(ALARM_3995);
		list.add(ALARM_6666);
		list.add(ALARM_9984);
		list.add(ALARM_9988);
		list.add(ALARM_9991);
		list.add(ALARM_9994);
		list.add(ALARM_9995);
		list.add(ALARM_9996);
		list.add(ALARM_9997);
		list.add(ALARM_9999);

		// 9999 ends at index 62, the final slot, so code that turns positions into texts should
		// pass the code value itself to getAlarmString rather than rely on the index.
		return list;
	}

	/**
	 * 获取信息列表，该列表是报警事件中的信息列表
	 */
	public static List<String> getAlarmInfoList() {
		// Returns resolved texts, not codes, in an order unrelated to getAlarmList, so an index
		// here does not line up with an index there. For a code present in both, getAlarmString
		// returns the same text, since both read the same resource.
		Context context = MaApplication.getContext();
		// Receives 45 strings in fixed groups; the blank lines below only separate those groups
		// and change nothing at run time.
		List<String> l_list = new ArrayList<String>();
		l_list.add(context.getString(R.string.alarm_1134));
		// The second entry reuses the 1134 text with " 2" appended. It has no code of its own, and
		// getAlarmString never returns it.
		l_list.add(context.getString(R.string.alarm_1134) + " 2");
		l_list.add(context.getString(R.string.alarm_1131));
		l_list.add(context.getString(R.string.alarm_1132));
		l_list.add(context.getString(R.string.alarm_1120));
		l_list.add(context.getString(R.string.alarm_1133));
		l_list.add(context.getString(R.string.alarm_1110));
		l_list.add(context.getString(R.string.alarm_1154));
		l_list.add(context.getString(R.string.alarm_1100));
		l_list.add(context.getString(R.string.alarm_1137));

		l_list.add(context.getString(R.string.alarm_3401));
		l_list.add(context.getString(R.string.alarm_1401));
		l_list.add(context.getString(R.string.alarm_3441));
		l_list.add(context.getString(R.string.alarm_1302));
		l_list.add(context.getString(R.string.alarm_1301));
		l_list.add(context.getString(R.string.alarm_3301));
		l_list.add(context.getString(R.string.alarm_1406));
		l_list.add(context.getString(R.string.alarm_1384));
		l_list.add(context.getString(R.string.alarm_3384));
		l_list.add(context.getString(R.string.alarm_1381));
		l_list.add(context.getString(R.string.alarm_1306));
		l_list.add(context.getString(R.string.alarm_1455));
		l_list.add(context.getString(R.string.alarm_1602));

		l_list.add(context.getString(R.string.alarm_1570));
		l_list.add(context.getString(R.string.alarm_3302));
		l_list.add(context.getString(R.string.alarm_1350));
		l_list.add(context.getString(R.string.alarm_3570));
		l_list.add(context.getString(R.string.alarm_3350));
		l_list.add(context.getString(R.string.alarm_1370));
		l_list.add(context.getString(R.string.alarm_3370));
		l_list.add(context.getString(R.string.alarm_1321));
		l_list.add(context.getString(R.string.alarm_3321));
		l_list.add(context.getString(R.string.alarm_1121));

		l_list.add(context.getString(R.string.alarm_3134));
		l_list.add(context.getString(R.string.alarm_3131));
		l_list.add(context.getString(R.string.alarm_3132));
		// alarm_3130 here, alarm_3122 below and alarm_1532 at the end are resources that no ALARM_
		// constant refers to. Their texts appear only in this list, and getAlarmString gives the
		// unknown-code text for "3130", "3122" or "1532".
		l_list.add(context.getString(R.string.alarm_3130));
		l_list.add(context.getString(R.string.alarm_3133));
		l_list.add(context.getString(R.string.alarm_3110));
		l_list.add(context.getString(R.string.alarm_3122));
		l_list.add(context.getString(R.string.alarm_3137));

		l_list.add(context.getString(R.string.alarm_3381));
		l_list.add(context.getString(R.string.alarm_1351));
		l_list.add(context.getString(R.string.alarm_3351));
		l_list.add(context.getString(R.string.alarm_1532));
		// Codes such as 1101, 1113, 1151, 1300, 1601, 1901, 1916, 3100, 3120 and 3901 have
		// constants but no entry in this list.
		return l_list;
	}
}
