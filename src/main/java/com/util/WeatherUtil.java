/*
 * Builds request URLs for a city weather lookup and for reverse geocoding, and turns numeric
 * weather condition codes into localized strings from app resources. The geocoding URL takes its
 * language parameter from the device locale through getLanguageStr.
 */
package com.util;

import android.content.Context;

import com.MaApplication;
import com.sdspyalarmv2.R;
import com.tech.util.LogUtil;

import java.util.Locale;

public class WeatherUtil {

    /**
     * @param locCityname 城市名称
     */
    public static String createGetWeatherUri(String locCityname){
        // String.format places the city name into the query as given.
        return String.format("https://way.jd.com/he/freeweather?city=%s&appkey=YOUR_JD_APPKEY", locCityname);
    }

    public static String createGetLocationUri(double locationLatitude,double locationLongitude){
        // The coordinates are appended in double's string form, e.g. 22.5 and 114.1 give
        // latlng=22.5,114.1.
        return "https://maps.googleapis.com/maps/api/geocode/json?latlng="+locationLatitude+","
                                                                                 +locationLongitude+
                "&language="+getLanguageStr()+
                "&key=YOUR_GOOGLE_MAPS_API_KEY";
    }

    private static String getLanguageStr(){
        // Only the zh, en, tr and th language codes map to their own region-qualified tags; every
        // other locale falls back to en-us, e.g. fr gives en-us.
        String language = Locale.getDefault().getLanguage();
        if ("zh".equals(language)){
            language =  "zh-cn";
        }else if ("en".equals(language)){
            language = "en-us";
        } else if ("tr".equals(language)){
            language = "tr-tr";
        }else if ("th".equals(language)){
            language = "th-th";
        }else {
            language = "en-us";
        }
        return language;
    }
    /**
     * Parses the code and returns the jd_weather_code_N string whose N equals the code.
     * Non-numeric input and codes with no case both log the raw code and return an empty string,
     * never null.
     */
    public static String getResultString(String resultCode) {
        Context context = MaApplication.getContext();
        int value = 999;
        try {
            value = Integer.parseInt(resultCode);
        } catch (Exception e) {
            // The log line puts the code-999 resource text in front of the raw input.
            LogUtil.d(context.getResources().getString(R.string.jd_weather_code_999) + resultCode);
            return "";
        }
        switch (value) {
            //晴
            case 100:
                // Codes 100 to 104 form a block without gaps.
                return context.getResources().getString(R.string.jd_weather_code_100);
            //多云
            case 101:
                return context.getResources().getString(R.string.jd_weather_code_101);
            //少云
            case 102:
                return context.getResources().getString(R.string.jd_weather_code_102);
            //晴间多云
            case 103:
                return context.getResources().getString(R.string.jd_weather_code_103);
            //阴
            case 104:
                return context.getResources().getString(R.string.jd_weather_code_104);
            //有风
            case 200:
                // Codes 200 to 213 run without gaps.
                return context.getResources().getString(R.string.jd_weather_code_200);
            //平静
            case 201:
                return context.getResources().getString(R.string.jd_weather_code_201);
            //微风
            case 202:
                return context.getResources().getString(R.string.jd_weather_code_202);
            //和风
            case 203:
                return context.getResources().getString(R.string.jd_weather_code_203);
            //清风
            case 204:
                return context.getResources().getString(R.string.jd_weather_code_204);
            //强风/劲风
            case 205:
                return context.getResources().getString(R.string.jd_weather_code_205);
            //疾风
            case 206:
                return context.getResources().getString(R.string.jd_weather_code_206);
            //大风
            case 207:
                return context.getResources().getString(R.string.jd_weather_code_207);
            //烈风
            case 208:
                return context.getResources().getString(R.string.jd_weather_code_208);
            //风暴
            case 209:
                return context.getResources().getString(R.string.jd_weather_code_209);
            //狂爆风
            case 210:
                return context.getResources().getString(R.string.jd_weather_code_210);
            //飓风
            case 211:
                return context.getResources().getString(R.string.jd_weather_code_211);
            //龙卷风
            case 212:
                return context.getResources().getString(R.string.jd_weather_code_212);
            //热带风暴
            case 213:
                return context.getResources().getString(R.string.jd_weather_code_213);
            //阵雨
            case 300:
                // Codes 300 to 313 run without gaps.
                return context.getResources().getString(R.string.jd_weather_code_300);
            //强阵雨
            case 301:
                return context.getResources().getString(R.string.jd_weather_code_301);
            //雷阵雨
            case 302:
                return context.getResources().getString(R.string.jd_weather_code_302);
            //强雷阵雨
            case 303:
                return context.getResources().getString(R.string.jd_weather_code_303);
            //雷阵雨伴有冰雹
            case 304:
                return context.getResources().getString(R.string.jd_weather_code_304);
            //小雨
            case 305:
                return context.getResources().getString(R.string.jd_weather_code_305);
            //中雨
            case 306:
                return context.getResources().getString(R.string.jd_weather_code_306);
            //大雨
            case 307:
                return context.getResources().getString(R.string.jd_weather_code_307);
            //暴雨
            case 308:
                return context.getResources().getString(R.string.jd_weather_code_308);
            //特大暴雨
            case 309:
                return context.getResources().getString(R.string.jd_weather_code_309);
            //雨
            case 310:
                return context.getResources().getString(R.string.jd_weather_code_310);
            //阵雪
            case 311:
                return context.getResources().getString(R.string.jd_weather_code_311);
            //小雪
            case 312:
                return context.getResources().getString(R.string.jd_weather_code_312);
            //中雪
            case 313:
                return context.getResources().getString(R.string.jd_weather_code_313);
            //阵雨夹雪
            case 400:
                // Codes 400 to 407 run without gaps.
                return context.getResources().getString(R.string.jd_weather_code_400);
            //雨夹雪
            case 401:
                return context.getResources().getString(R.string.jd_weather_code_401);
            //雨雪天气
            case 402:
                return context.getResources().getString(R.string.jd_weather_code_402);
            //阵雪夹雨
            case 403:
                return context.getResources().getString(R.string.jd_weather_code_403);
            //冻雨
            case 404:
                return context.getResources().getString(R.string.jd_weather_code_404);
            //大雪
            case 405:
                return context.getResources().getString(R.string.jd_weather_code_405);
            //暴雪
            case 406:
                return context.getResources().getString(R.string.jd_weather_code_406);
            //雪
            case 407:
                return context.getResources().getString(R.string.jd_weather_code_407);
            //薄雾
            case 500:
                // This block skips 505 and 506, which fall to the default branch.
                return context.getResources().getString(R.string.jd_weather_code_500);
            //雾
            case 501:
                return context.getResources().getString(R.string.jd_weather_code_501);
            //霾
            case 502:
                return context.getResources().getString(R.string.jd_weather_code_502);
            //扬沙
            case 503:
                return context.getResources().getString(R.string.jd_weather_code_503);
            //浮尘
            case 504:
                return context.getResources().getString(R.string.jd_weather_code_504);
            //沙尘暴
            case 507:
                return context.getResources().getString(R.string.jd_weather_code_507);
            //强沙尘暴
            case 508:
                return context.getResources().getString(R.string.jd_weather_code_508);
            //热
            case 900:
                // 900 and 901 are the only cases above 508.
                return context.getResources().getString(R.string.jd_weather_code_900);
            //冷
            case 901:
                return context.getResources().getString(R.string.jd_weather_code_901);
            //未知
            default:
                // Unknown codes log the same text as a parse failure, so callers get an empty
                // string in both cases. Adding a code needs both a new case and a matching string
                // resource.
                LogUtil.d(context.getResources().getString(R.string.jd_weather_code_999) + resultCode);
                return "";
        }
    }

}
