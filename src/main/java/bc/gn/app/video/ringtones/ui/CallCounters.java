/*
 * Holds three int counters, all starting at zero; only left and right have setters.
 */
package bc.gn.app.video.ringtones.ui;

public final class CallCounters {
	private int index = 0;
	private int left = 0;
	private int right = 0;

	public final void setLeft(int left) {
		this.left = left;
	}

	public final void setRight(int right) {
		this.right = right;
	}
}
