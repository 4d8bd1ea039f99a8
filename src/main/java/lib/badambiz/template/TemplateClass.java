/*
 * Holds one static method that only writes a fixed error-level log line.
 */
package lib.badambiz.template;

import android.util.Log;

public class TemplateClass {

    public static void templateFunc() {
        Log.e("TemplateClass", "templateFunc");

    }

}
