package com.drarilio.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.drarilio.invite.OnCompleteListener;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;

public class ProcessEngine {
	private static ProcessEngine instance;

	public static ProcessEngine getInstance(Context context) {
		if (instance == null) {
			instance = new ProcessEngine();
		}
		return instance;
	}

	/**
	 * Downloads the first count URLs in order into pictures, a null for each that fails, on a
	 * background thread, then calls onComplete on the main thread.
	 */
	public void downloadPicture(final LinkedList<String> urls, final ArrayList<Bitmap> pictures, final int count,
			final OnCompleteListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < count; i++) {
					Bitmap picture = null;
					try {
						InputStream in = new URL(urls.get(i)).openStream();
						picture = BitmapFactory.decodeStream(in);
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					pictures.add(picture);
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onComplete(null);
					}
				});
			}
		}).start();
	}
}
