// Stand-in for Universal Image Loader (com.nostra13.universalimageloader): display options; only
// cacheOnDisc changes what loadImage does (the stub and empty-uri images are for views).
package com.nostra13.universalimageloader.core;

public class DisplayImageOptions {
	int stubImage;
	int imageForEmptyUri;
	boolean cacheInMemory;
	boolean cacheOnDisc;

	public static class Builder {
		private DisplayImageOptions options = new DisplayImageOptions();

		public Builder showStubImage(int stubImageRes) {
			options.stubImage = stubImageRes;
			return this;
		}

		public Builder showImageForEmptyUri(int imageRes) {
			options.imageForEmptyUri = imageRes;
			return this;
		}

		public Builder cacheInMemory() {
			options.cacheInMemory = true;
			return this;
		}

		public Builder cacheOnDisc() {
			options.cacheOnDisc = true;
			return this;
		}

		public DisplayImageOptions build() {
			return options;
		}
	}
}
