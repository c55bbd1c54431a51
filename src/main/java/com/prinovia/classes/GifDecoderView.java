package com.prinovia.classes;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * ImageView that loops an animated GIF, scaled to fit and centred. The first frame is also set as
 * the image, so the view has a size and still shows something where the GIF cannot be animated.
 */
public class GifDecoderView extends ImageView {
	private Movie movie;
	private long movieStart;

	public GifDecoderView(Context context, InputStream stream) {
		super(context);
		playGif(stream);
	}

	public GifDecoderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void playGif(InputStream stream) {
		byte[] data;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = stream.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			stream.close();
			data = out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// Movie draws only on a software canvas.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
		try {
			movie = Movie.decodeByteArray(data, 0, data.length);
		} catch (Throwable e) {
			// Without the native decoder only the first frame is shown.
			movie = null;
		}
		movieStart = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			super.onDraw(canvas);
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		int duration = movie.duration();
		movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);
		float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
		canvas.save();
		canvas.translate((getWidth() - movie.width() * scale) / 2f, (getHeight() - movie.height() * scale) / 2f);
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		if (duration > 0) {
			invalidate();
		}
	}
}
