// Stand-in for Universal Image Loader (com.nostra13.universalimageloader): the loader's settings.
package com.nostra13.universalimageloader.core;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

public class ImageLoaderConfiguration {
	Context context;
	int threadPoolSize = 3;
	int threadPriority = Thread.NORM_PRIORITY - 1;
	int memoryCacheSize;
	DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions();
	Md5FileNameGenerator discCacheFileNameGenerator;
	boolean loggingEnabled;

	public static class Builder {
		private ImageLoaderConfiguration config = new ImageLoaderConfiguration();

		public Builder(Context context) {
			config.context = context.getApplicationContext();
		}

		public Builder threadPoolSize(int threadPoolSize) {
			config.threadPoolSize = threadPoolSize;
			return this;
		}

		public Builder threadPriority(int threadPriority) {
			config.threadPriority = threadPriority;
			return this;
		}

		public Builder memoryCacheSize(int memoryCacheSize) {
			config.memoryCacheSize = memoryCacheSize;
			return this;
		}

		public Builder defaultDisplayImageOptions(DisplayImageOptions options) {
			config.defaultDisplayImageOptions = options;
			return this;
		}

		public Builder discCacheFileNameGenerator(Md5FileNameGenerator generator) {
			config.discCacheFileNameGenerator = generator;
			return this;
		}

		public Builder enableLogging() {
			config.loggingEnabled = true;
			return this;
		}

		public ImageLoaderConfiguration build() {
			return config;
		}
	}
}
