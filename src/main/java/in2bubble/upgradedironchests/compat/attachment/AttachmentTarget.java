/*
 * Wraps any object as a Fabric attachment target. The constructor casts at once, so of throws
 * ClassCastException when the object does not implement that interface. Each accessor unwraps the
 * AttachmentType to its Fabric delegate and forwards the call.
 */
package in2bubble.upgradedironchests.compat.attachment;

public final class AttachmentTarget {
	private final net.fabricmc.fabric.api.attachment.v1.AttachmentTarget delegate;

	private AttachmentTarget(Object target) {
		this.delegate = (net.fabricmc.fabric.api.attachment.v1.AttachmentTarget) target;
	}

	public static AttachmentTarget of(Object target) {
		return new AttachmentTarget(target);
	}

	public <T> T getAttached(AttachmentType<T> type) {
		return this.delegate.getAttached(type.delegate());
	}

	public <T> T getAttachedOrCreate(AttachmentType<T> type) {
		return this.delegate.getAttachedOrCreate(type.delegate());
	}

	public <T> void setAttached(AttachmentType<T> type, T value) {
		this.delegate.setAttached(type.delegate(), value);
	}
}
