/*
 * Callbacks of FileLoader, called on the downloading thread.
 */
package com.peldabex.notification;

public interface IFileLoaderListener {
	void progress(int allSize, int progress);

	void finished(String fileName);
}
