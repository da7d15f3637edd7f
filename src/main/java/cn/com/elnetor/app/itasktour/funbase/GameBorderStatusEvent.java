/*
 * Mutable value holder that pairs an out-of-bounds flag with a maximum progress value; both are
 * set at construction and can be replaced through setters.
 */
package cn.com.elnetor.app.itasktour.funbase;

public class GameBorderStatusEvent {
	private boolean isOut;
	private int maxProgress;

	public GameBorderStatusEvent(boolean isOut, int maxProgress) {
		super();
		this.isOut = isOut;
		this.maxProgress = maxProgress;
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	public boolean isOut() {
		return isOut;
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}

	public void setOut(boolean isOut) {
		this.isOut = isOut;
	}

}
