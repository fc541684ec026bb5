/*
 * Stands in for the camera barcode/QR scanner, which is a device and is not rebuilt here: a plain
 * screen where the code printed under the barcode is typed and handed back as if scanned. It
 * returns RESULT_OK with the code in the "code" extra, or RESULT_CANCELED on back.
 */
package com.raldanix.android.raldanix.barcodemodule;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.utils.CommonUtilities;

public class SimpleScannerActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText scanCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_scanner);
        setTitle("Scan Code");
        scanCode = (EditText) findViewById(R.id.scan_code);
        Button done = (Button) findViewById(R.id.scan_done);
        done.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.scan_done) {
            String code = scanCode.getText().toString().trim();
            if (code.isEmpty()) {
                CommonUtilities.showToast(this, "Please enter the code.");
                return;
            }
            CommonUtilities.hideKeyboard(this);
            setResult(RESULT_OK, new Intent().putExtra("code", code));
            finish();
        }
    }
}
