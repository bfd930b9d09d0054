// Stand-in for the Android data-binding runtime (not served): sets an activity's
// layout and binds it through the generated <package>.databinding.<Name>Binding.bind(View).
package android.databinding;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DataBindingUtil {

    private DataBindingUtil() {
    }

    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View root = content.getChildAt(0);

        Resources resources = activity.getResources();
        // The class name is always derived from the layout's file name, so a binding renamed
        // through the layout's data class attribute is not found here, unlike the library.
        String className = resources.getResourcePackageName(layoutId) + ".databinding."
                + toCamelCase(resources.getResourceEntryName(layoutId)) + "Binding";
        try {
            Class<?> bindingClass = Class.forName(className, true, activity.getClassLoader());
            Method bind = bindingClass.getMethod("bind", View.class);
            @SuppressWarnings("unchecked")
            T binding = (T) bind.invoke(null, root);
            return binding;
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException("Cannot bind layout with " + className, cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot bind layout with " + className, e);
        }
    }

    /** activity_login -> ActivityLogin */
    private static String toCamelCase(String name) {
        StringBuilder sb = new StringBuilder();
        for (String part : name.split("_")) {
            if (part.isEmpty()) {
                continue;
            }
            sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return sb.toString();
    }
}
