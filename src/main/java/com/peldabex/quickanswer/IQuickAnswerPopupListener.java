/*
 * Callbacks a QuickAnswerPopup sends about itself as it opens, closes or is deleted.
 */
package com.peldabex.quickanswer;

public interface IQuickAnswerPopupListener {
	void opened(QuickAnswerPopup sender);

	void closed(QuickAnswerPopup sender);

	void deleted(QuickAnswerPopup sender);
}
