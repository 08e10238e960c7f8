/*
 * Stand-in for the scanner SDK's camera screen: the camera is a device that is not here, so the
 * code that it would read is typed. It answers through the ResultReceiver that the caller puts in
 * the extra "extra_result_receiver_barcode": a Bundle holding the BarcodeData under that key, or,
 * on Back, a Bundle without it.
 */
package com.calvitro.mobile.lib.scanner.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calvitro.mobile.lib.scanner.data.BarcodeData;

public class BarCodeScannerActivity extends Activity {
    private static final String EXTRA_RESULT = "extra_result_receiver_barcode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText code = new EditText(this);
        code.setHint("Código de barras");
        Button scan = new Button(this);
        scan.setText("Escanear");
        scan.setOnClickListener(v -> {
            Bundle result = new Bundle();
            result.putParcelable(EXTRA_RESULT, new BarcodeData(code.getText().toString()));
            answer(result);
        });
        layout.addView(code);
        layout.addView(scan);
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        answer(new Bundle());
    }

    private void answer(Bundle result) {
        ResultReceiver receiver = getIntent().getParcelableExtra(EXTRA_RESULT);
        receiver.send(RESULT_OK, result);
        finish();
    }
}
