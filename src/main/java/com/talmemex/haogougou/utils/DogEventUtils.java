/*
 * Sends one analytics event through the Baidu StatService SDK. onEvent maps each of the ten id
 * constants below to a Chinese display name, reports the id and that name together, then echoes
 * both to the log through L.d. An id that matches no constant is still reported, with a null name.
 */
package com.talmemex.haogougou.utils;

import android.content.Context;

import com.baidu.mobstat.StatService;

public class DogEventUtils {

    public static final String DOG_EVENT_START_UP="DOG_EVENT_START_UP_ANDROID";//启动
    public static final String DOG_EVENT_HEALTH_CHECK="DOG_EVENT_HEALTH_CHECK_ANDROID";//健康检查
    public static final String DOG_EVENT_DOG_FOOD="DOG_EVENT_DOG_FOOD_ANDROID";//狗狗主粮
    public static final String DOG_EVENT_DOG_SNACK="DOG_EVENT_DOG_SNACK_ANDROID";//狗狗零食
    /**
     * Shares its display name with DOG_THEME_DETAIL, so the statistics can tell these two apart
     * only by their id strings.
     */
    public static final String DOG_EVENT_DOG_FASION="DOG_EVENT_DOG_FASION_ANDROID";//主题详情
    public static final String DOG_THEME_DETAIL="DOG_THEME_DETAIL_ANDROID";//主题详情
    public static final String DOG_FASION_THEME="DOG_FASION_THEME_ANDROID";//时尚主题页面
    public static final String DOG_MY_LIST="DOG_MY_LIST_ANDROID";//我的日志列表
    public static final String DOG_DISCOVERY ="DOG_DISCOVRY_ANDROID";//狗狗发现
    public static final String CREATE_WORK="CREATE_WORK_ANDROID";//创建日志页面

    public static  void onEvent(Context context,String eventId){

        // Stays null when eventId matches none of the constants; the event is still sent and
        // logged with that null name.
        String eventName=null;
        // eventId is the receiver of every equals call, so a null id throws NullPointerException
        // before anything is reported.
        if (eventId.equals(DOG_EVENT_START_UP)){
            eventName="应用启动";
        }else  if (eventId.equals(DOG_EVENT_HEALTH_CHECK)){
            eventName="健康检查";
        }else   if (eventId.equals(DOG_EVENT_DOG_FOOD)){
            eventName="狗狗主粮";
        }else   if (eventId.equals(DOG_EVENT_DOG_SNACK)){
            eventName="狗狗零食";
        }else   if (eventId.equals(DOG_EVENT_DOG_FASION)){
            eventName="主题详情";
        }else   if (eventId.equals(DOG_THEME_DETAIL)){
            eventName="主题详情";
        }else   if (eventId.equals(DOG_FASION_THEME)){
            eventName="时尚主题页面";
        }else   if (eventId.equals(DOG_MY_LIST)){
            eventName="我的日志列表";
        }else   if (eventId.equals(DOG_DISCOVERY)){
            eventName="狗狗发现";
        }else   if (eventId.equals(CREATE_WORK)){
            eventName="创建日志页面";
        }

        // The id sent is the constant's string value, which ends in _ANDROID, not the constant's
        // name.
        StatService.onEvent(context,eventId,eventName);
        L.d(eventId+"  "+eventName);

    }
}
