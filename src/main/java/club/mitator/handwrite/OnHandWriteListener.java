package club.mitator.handwrite;

import hanzilookup.data.StrokesMatcher;

/**
 * Callbacks of a HandWriteView: a stroke begins, a stroke ends, and the candidates recognised for
 * the strokes so far arrive with the matcher that produced them.
 */
public interface OnHandWriteListener {

	/**
	 * Fires on touch-down, after the new stroke is added.
	 */
	void onStrokeBegan(HandWriteView view);

	void onStrokeEnd(HandWriteView view);

	/**
	 * Comes after onStrokeEnd, from a runnable posted on the view.
	 */
	void onHandWrite(HandWriteView view, StrokesMatcher matcher, Character[] candidates);
}
