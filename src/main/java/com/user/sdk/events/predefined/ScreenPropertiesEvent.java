/*
 * Measures the default display's width and height in pixels during construction, through the
 * application context's window manager, and reports them under "screen_height" and "screen_width".
 * The values are captured once, so a later rotation is not reflected unless a new instance is
 * built.
 */
package com.user.sdk.events.predefined;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.user.sdk.events.Event;

import java.util.HashMap;
import java.util.Map;

/**
 * Captures the screen size of the device in pixels.
 */
@Event(name = "screen_properties")
public class ScreenPropertiesEvent extends ContextEvent {

    private int screenWidth;
    private int screenHeight;

    public ScreenPropertiesEvent(Context context) {
        super(context);
        retrieveScreenProperties();
    }

    @SuppressWarnings("ConstantConditions")
    private void retrieveScreenProperties() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // getMetrics fills the DisplayMetrics passed in, so the pixel fields are read only after
        // this call.
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    @Override
    public Map<String, Object> toFlat() {
        final HashMap<String, Object> flattenKeys = new HashMap<>();
        flattenKeys.put("screen_height", screenHeight);
        flattenKeys.put("screen_width", screenWidth);
        return flattenKeys;
    }

}
