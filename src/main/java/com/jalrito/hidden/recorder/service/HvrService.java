package com.jalrito.hidden.recorder.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Records video in the background.
 */
public class HvrService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
