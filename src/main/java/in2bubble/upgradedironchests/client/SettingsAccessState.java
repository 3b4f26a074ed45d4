/*
 * Access states for the settings screen; only OFFLINE and ALLOWED permit edits.
 */
package in2bubble.upgradedironchests.client;

enum SettingsAccessState {
	OFFLINE,
	CHECKING,
	ALLOWED,
	DENIED;

	boolean canEdit() {
		return this == OFFLINE || this == ALLOWED;
	}
}
