package com.evvolin.kiosoft2;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * zxing's scanner screen; the manifest lets it follow the device's orientation.
 */
public class AnyOrientationCaptureActivity extends CaptureActivity {
}
