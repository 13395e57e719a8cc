// Stand-in for com.budiyev.android.codescanner.CodeScanner of the code-scanner library (not served
// by any registry). The device's camera cannot be had, so the "camera" is whoever calls scan(text)
// (a test, playing the camera): while a preview runs, the text is handed to the decode callback as
// the zxing Result of a QR code, and the preview stops after that decode, as the library does in
// its default single-scan mode. Only the members the app calls are here.
package com.budiyev.android.codescanner;

import android.content.Context;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.nio.charset.StandardCharsets;

public class CodeScanner {

    /** The scanner whose preview runs now (the one the camera feeds), or null. */
    private static CodeScanner previewing;

    private DecodeCallback decodeCallback;

    public CodeScanner(Context context, CodeScannerView view) {
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    public void startPreview() {
        previewing = this;
    }

    public void stopPreview() {
        if (previewing == this) {
            previewing = null;
        }
    }

    /** Stops the preview; there is no camera device here to close. */
    public void releaseResources() {
        stopPreview();
    }

    /**
     * The camera reads a code with that text: the previewing scanner stops its preview and hands
     * the decoded Result to its callback. Returns false when no preview runs (nothing is scanned).
     */
    public static boolean scan(String text) {
        CodeScanner scanner = previewing;
        if (scanner == null) {
            return false;
        }
        scanner.stopPreview();
        Result result = new Result(text, text.getBytes(StandardCharsets.UTF_8), null, BarcodeFormat.QR_CODE, System.currentTimeMillis());
        if (scanner.decodeCallback != null) {
            scanner.decodeCallback.onDecoded(result);
        }
        return true;
    }
}
