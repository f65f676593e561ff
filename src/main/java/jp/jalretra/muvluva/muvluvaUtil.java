/*
 * Compares the device's Build.MODEL with a given name, either exactly or as a prefix.
 */
package jp.jalretra.muvluva;

import android.os.Build;

class muvluvaUtil {
    public static boolean isModelNameEquals(String modelname){
        return Build.MODEL.equals(modelname);
    }
    public static boolean isModelNameStartWith(String modelname){
        // The length check keeps substring from throwing when the name is longer than the model; a
        // model ABC-12 matches the prefix ABC.
        if(Build.MODEL.length() >= modelname.length()){
            return (Build.MODEL.substring(0,modelname.length()).equals(modelname));
        }
        return false;
    }
}
