/*
 * States of a popup: resting minimized or opened, or animating toward one of them.
 */
package com.peldabex.quickanswer;

public enum QuickAnswerPopupStates {
	MINIMIZED, OPENED, FLYING_TO_OPEN, FLYING_TO_MINIMIZE
}
