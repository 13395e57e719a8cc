// Stand-in for com.budiyev.android.codescanner.CodeScannerView of the code-scanner library (not
// served by any registry): the view the camera preview is shown in. There is no camera here, so it
// is a plain frame; CodeScanner attaches itself to it.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CodeScannerView extends FrameLayout {

    public CodeScannerView(Context context) {
        super(context);
    }

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CodeScannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
