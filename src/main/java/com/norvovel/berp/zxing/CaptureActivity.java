/*
 * Scans QR codes from the live camera preview. The surface callback opens the camera when the
 * SurfaceView is ready and releases it when the view goes away, and each preview frame is handed
 * to onPreviewFrame. Frames keep arriving, so the first successful decode sets done, returns the
 * text and finishes, and every later frame is ignored. A camera that fails to open gives an error
 * toast and closes the screen.
 */
package com.norvovel.berp.zxing;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norvovel.berp.R;
import com.norvovel.berp.app.BaseActivity;
import com.norvovel.berp.utils.IToast;

/**
 * QR scanner: decodes camera preview frames and returns RESULT_OK with "result_type" 1 and the
 * text in "result_string".
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * One reader is reused for every frame and reset after each attempt.
     */
    private final QRCodeReader reader = new QRCodeReader();
    private Camera camera;
    /**
     * Set on the first decode; frames already queued before finish would otherwise return a second
     * result.
     */
    private boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithTitle("扫一扫", R.layout.a_capture);
        SurfaceView surface = findViewById(R.id.surface_capture);
        surface.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            // Rotates only what the user sees; frame data stays in the sensor's landscape layout,
            // and QR codes decode at any rotation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            IToast.err("无法打开相机");
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // Clears the callback before stopping, so no frame reaches onPreviewFrame after
            // release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (done || data == null) {
            return;
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        // The preview's default NV21 format starts with a full-size Y plane, which serves as the
        // luminance; the crop spans the whole frame without mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            done = true;
            Intent intent = new Intent();
            intent.putExtra("result_type", 1);
            intent.putExtra("result_string", result.getText());
            setResult(RESULT_OK, intent);
            finish();
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            reader.reset();
        }
    }
}
