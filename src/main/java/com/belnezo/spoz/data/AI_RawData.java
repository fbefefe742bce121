/*
 * Holds one sensor sample: a time value and six readings, exposed as two comma-joined triples.
 */
package com.belnezo.spoz.data;

import java.io.Serializable;

public class AI_RawData implements Serializable {
    private float TIME=0;
    private Double[] userSensor;


    public void setTIME(Float time){
        this.TIME=time;
    }

    /*** 前三個為陀螺儀，後三個為加速度 ***/
    public void setUserSensor(Double[] userSensor){
        this.userSensor = userSensor;
    }

    public Float getTIME(){
        return TIME;
    }

    /**
     * Requires setUserSensor to have supplied at least six values. Indices 0 to 2 form this
     * string, e.g. {1.0, 2.0, 3.0, ...} gives "1.0,2.0,3.0".
     */
    public String getGYRO(){
        return userSensor[0]+","+userSensor[1]+","+userSensor[2];
    }

    public String getACC(){
        return userSensor[3]+","+userSensor[4]+","+userSensor[5];
    }

}
