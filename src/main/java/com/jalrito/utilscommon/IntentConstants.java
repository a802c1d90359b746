/*
 * String keys and values for intents that start and stop the schedule and camera services and
 * carry warning messages. Sender and receiver must read the same fields to match.
 */
package com.jalrito.utilscommon;

public final class IntentConstants {

    public static String startStopScheduleAction="start_and_stop_schedule_service";
    public static String startStopCameraAction="start_and_stop_camera_service";
    public static String startOrEndKey="START_OR_END";
    public static String startValue="start";
    public static String endValue="end";
    public static String warningKey="warning";
    public static String warningMessageKey="message_warning";

    public static String startOrStopKey="START_OR_STOP";
    public static String stopValue="stop";
    public static String cameraServiceAction="ACTION_START_AND_STOP_CAMERA_SERVICE";

}
