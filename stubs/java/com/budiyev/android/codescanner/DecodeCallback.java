// Stand-in for com.budiyev.android.codescanner.DecodeCallback of the code-scanner library (not
// served by any registry): receives each code the scanner decodes, as zxing's Result.
package com.budiyev.android.codescanner;

import com.google.zxing.Result;

public interface DecodeCallback {
    void onDecoded(Result result);
}
