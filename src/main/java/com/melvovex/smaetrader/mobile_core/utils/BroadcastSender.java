/*
 * Sends a broadcast Intent from context with the given action, carrying every entry of extras.
 */
package com.melvovex.smaetrader.mobile_core.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class BroadcastSender {
    public static void send(Context context, String action, Bundle extras) {
        context.sendBroadcast(new Intent(action).putExtras(extras));
    }
}
