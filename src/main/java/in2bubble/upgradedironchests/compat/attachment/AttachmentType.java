/*
 * Record holding the Fabric attachment type that the wrappers unwrap when they forward calls.
 */
package in2bubble.upgradedironchests.compat.attachment;

public record AttachmentType<T>(net.fabricmc.fabric.api.attachment.v1.AttachmentType<T> delegate) {
}
