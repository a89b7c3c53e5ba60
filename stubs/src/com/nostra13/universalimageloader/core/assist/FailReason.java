// Stand-in for Universal Image Loader (com.nostra13.universalimageloader): why an image load failed.
package com.nostra13.universalimageloader.core.assist;

public enum FailReason {
	IO_ERROR, DECODING_ERROR
}
