/*
 * Carries one boolean flag, set in the constructor and readable or replaceable through its
 * accessor pair.
 */
package cn.com.elnetor.app.itasktour.funbase;

public class JammerFinishEvent {
	private boolean jammerFinsh;

	public JammerFinishEvent(boolean jammerFinsh) {
		super();
		this.jammerFinsh = jammerFinsh;
	}

	public boolean isJammerFinsh() {
		return jammerFinsh;
	}

	public void setJammerFinsh(boolean jammerFinsh) {
		this.jammerFinsh = jammerFinsh;
	}

}
