package com.net.sordy.activity.jdt;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import net.ralvevel.jdtshop.R;

/**
 * Scans a code with the camera preview: each preview frame is decoded with zxing, and the first
 * decoded text is returned as the "result" extra with RESULT_OK. Back, or no camera, returns
 * RESULT_CANCELED.
 */
public class MipcaActivityCapture extends Activity {
	private Camera camera;
	private SurfaceView previewView;
	private MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		previewView = (SurfaceView) findViewById(R.id.preview_view);
		setResult(RESULT_CANCELED);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(previewView.getHolder());
			camera.setPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					decode(data, camera);
				}
			});
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** Decodes the luminance plane of one preview frame; a frame without a code is skipped. */
	private void decode(byte[] data, Camera camera) {
		if (isFinishing()) {
			return;
		}
		try {
			Camera.Size size = camera.getParameters().getPreviewSize();
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
					size.height, 0, 0, size.width, size.height, false);
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			Intent intent = new Intent();
			intent.putExtra("result", result.getText());
			setResult(RESULT_OK, intent);
			finish();
		} catch (Exception e) {
		} finally {
			reader.reset();
		}
	}
}
