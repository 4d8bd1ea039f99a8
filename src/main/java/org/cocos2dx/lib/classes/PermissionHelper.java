/*
 * Checks and requests runtime permissions through ActivityCompat; each request uses request code
 * 1, and results arrive through the activity's permission callback.
 */
package org.cocos2dx.lib.classes;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

public class PermissionHelper {

    /**
     * Any exception from the check is printed and counted as not granted.
     */
    public static boolean isPermissionGranted(Activity activity, String permission) {
        try{
            return ActivityCompat.checkSelfPermission(activity, permission)
                    == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Returns true only when already granted; otherwise it starts a request and returns false, so
     * callers must wait for the activity's callback to learn the outcome.
     */
    public static boolean demandPermissionGranted(Activity activity, String permission){
        try{
            if (isPermissionGranted(activity, permission)) {
                return true;
            }
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
            return false;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public static boolean demandMutilPermissionGranted(Activity activity, String permission){
        // Takes one string of permissions joined by &, for example A&B, and requests only those
        // not yet granted.
        String[] permissionArray = permission.split("&");
        ArrayList<String> invalidPermission = new ArrayList<>();
        for (String permissionUnit : permissionArray){
            if (!isPermissionGranted(activity, permissionUnit)) invalidPermission.add(permissionUnit);
        }
        // Returns true only when every listed permission is already granted; a started request or
        // a failed one both return false.
        if (invalidPermission.size() > 0) {
            String[] neededPermission = invalidPermission.toArray(new String[0]);
            try {
                ActivityCompat.requestPermissions(activity, neededPermission, 1);
                return false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            return true;
        }
        return false;
    }

}
