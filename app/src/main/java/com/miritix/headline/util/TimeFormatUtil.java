/*
 * Formats a count of seconds as mm:ss below one hour and as hh:mm:ss from one hour up,
 * zero-padding each field below 10.
 */
package com.miritix.headline.util;

public final class TimeFormatUtil
{
    /**
     * For example, 7 gives "00:07", 75 gives "01:15" and 3725 gives "01:02:05". Hours are not
     * capped, so 36000 gives "10:00:00".
     */
    public static String formatSeconds(int sec){
        String str = null;
        int h = 0;
        int d = 0;
        int s = 0;
        if (sec < 10) {
            str = "00:0"+sec;
            return str;
        } else if (sec < 60) {
            str = "00:"+sec;
            return str;
        } else if (sec < 3600) {
            // d holds whole minutes, both here and in the hour branch.
            d = sec / 60;
            s = sec - d * 60;
            if (d < 10) {
                if (s < 10) {
                    str = "0"+d+":0"+s;
                } else {
                    str = "0"+d+":"+s;
                }
            } else {
                if (s < 10) {
                    str = d+":0"+s;
                } else {
                    str = d+":"+s;
                }
            }
        } else {
            // For 3725: h = 1, d = (3725 − 3600) / 60 = 2, s = 3725 − 3600 − 120 = 5.
            h = sec / 3600;
            d = (sec - h * 3600) / 60;
            s = sec - h * 3600 - d * 60;
            // The nested branches pad h, d and s independently, covering all eight combinations of
            // above or below 10.
            if (h < 10) {
                if (d < 10) {
                    if (s < 10) {
                        str = "0"+h+":0"+d+":0"+s;
                    } else {
                        str = "0"+h+":0"+d+":"+s;
                    }
                } else {
                    if (s < 10) {
                        str = "0"+h+":"+d+":0"+s;
                    } else {
                        str = "0"+h+":"+d+":"+s;
                    }
                }
            } else {
                if (d < 10) {
                    if (s < 10) {
                        str = h+":0"+d+":0"+s;
                    } else {
                        str = h+":0"+d+":"+s;
                    }
                } else {
                    if (s < 10) {
                        str = h+":"+d+":0"+s;
                    } else {
                        str = h+":"+d+":"+s;
                    }
                }
            }
        }
        return str;
    }


}
