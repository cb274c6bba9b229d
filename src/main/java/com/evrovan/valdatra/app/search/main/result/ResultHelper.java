/*
 * Formats a distance given in kilometres: below 1 it becomes whole metres, otherwise kilometres
 * with at most one decimal in the default locale.
 */
package com.evrovan.valdatra.app.search.main.result;

import java.text.NumberFormat;

public class ResultHelper {
    
    public static String getDistance(double distance){
        String strDistance;
        NumberFormat nf = NumberFormat.getNumberInstance();
        if(distance < 1){
            // The cast truncates, so 0.4567 gives 456m, while 12.34 takes the other branch and
            // gives 12.3km.
            strDistance = (int)(distance*1000) + "m";
        }else{
            nf.setMaximumFractionDigits(1);
            strDistance = nf.format(distance) + "km";
        }
        return strDistance;
    }
}
