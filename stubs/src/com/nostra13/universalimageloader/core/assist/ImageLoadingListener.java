// Stand-in for Universal Image Loader (com.nostra13.universalimageloader): the callbacks of a load
// without a view, called on the main thread.
package com.nostra13.universalimageloader.core.assist;

import android.graphics.Bitmap;

public interface ImageLoadingListener {
	void onLoadingStarted();

	void onLoadingFailed(FailReason failReason);

	void onLoadingComplete(Bitmap loadedImage);

	void onLoadingCancelled();
}
