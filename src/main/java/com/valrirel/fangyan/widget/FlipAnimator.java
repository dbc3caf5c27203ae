package com.valrirel.fangyan.widget;

/**
 * The turn a FlipView makes on a click: a Rotate3dAnimation about the view's vertical center line.
 */
public class FlipAnimator extends Rotate3dAnimation {

	public FlipAnimator(float fromDegrees, float toDegrees, float depthZ, boolean reverse) {
		super(fromDegrees, toDegrees, depthZ, reverse);
	}
}
