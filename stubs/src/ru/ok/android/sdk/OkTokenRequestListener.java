// Stand-in for the Odnoklassniki (OK) Android SDK: the outcome of a sign-in.
package ru.ok.android.sdk;

public interface OkTokenRequestListener {
	void onSuccess(String accessToken);

	void onError();

	void onCancel();
}
