package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Map;

/**
 * A method call: target is the method's name and arguments its named values. The media-location
 * channel is one too, its target being the activity, holding the permission request in flight.
 */
public final class MethodCall {
    public final Object target;
    public final Map arguments;
    public MethodResult pendingResult;

    public MethodCall(Object target, Map arguments) {
        this.target = target;
        this.arguments = arguments;
    }

    public Object argument(String key) {
        return arguments == null ? null : arguments.get(key);
    }

    public String status() {
        int state = ((Context) target).checkSelfPermission("android.permission.ACCESS_MEDIA_LOCATION");
        return state == PackageManager.PERMISSION_GRANTED ? "granted" : "denied";
    }

    // Degrees from an EXIF rational triple such as "41/1,24/1,3000/100", negative when ref equals
    // negativeRef; null when the value is absent or unreadable.
    public static Double parseCoordinate(String value, String ref, String negativeRef) {
        if (value == null) return null;
        String[] parts = value.split(",");
        if (parts.length != 3) return null;
        double degrees = 0;
        try {
            for (int index = 0; index < 3; index++) {
                String[] fraction = parts[index].trim().split("/");
                double part = Double.parseDouble(fraction[0]) / Double.parseDouble(fraction[1]);
                degrees += part / Math.pow(60, index);
            }
        } catch (RuntimeException e) {
            return null;
        }
        return negativeRef.equals(ref) ? -degrees : degrees;
    }
}
