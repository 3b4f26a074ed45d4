// Stand-in for Fabric API's AttachmentTarget (on entities and block entities): get, set and
// create attached values; persistent ones are saved with their holder under "fabric:attachments".
package net.fabricmc.fabric.api.attachment.v1;

import java.util.Map;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public interface AttachmentTarget {
    String KEY = "fabric:attachments";

    /** The holder's attachment storage (a field Fabric adds to the holder). */
    Map<AttachmentType<?>, Object> attachmentsStandIn();

    @SuppressWarnings("unchecked")
    default <A> A getAttached(AttachmentType<A> type) {
        return (A) attachmentsStandIn().get(type);
    }

    /** Sets the value (null removes it) and returns the previous one. */
    @SuppressWarnings("unchecked")
    default <A> A setAttached(AttachmentType<A> type, A value) {
        return (A) (value == null ? attachmentsStandIn().remove(type) : attachmentsStandIn().put(type, value));
    }

    default <A> A getAttachedOrCreate(AttachmentType<A> type) {
        A value = getAttached(type);
        if (value == null) {
            if (type.initializer() == null) {
                throw new IllegalArgumentException("Attachment type " + type.identifier() + " has no initializer");
            }
            value = type.initializer().get();
            setAttached(type, value);
        }
        return value;
    }

    default void writeAttachments(ValueOutput output) {
        ValueOutput child = output.child(KEY);
        attachmentsStandIn().forEach((type, value) -> write(child, type, value));
    }

    @SuppressWarnings("unchecked")
    private static <A> void write(ValueOutput output, AttachmentType<A> type, Object value) {
        if (type.isPersistent()) {
            output.store(type.identifier().toString(), type.persistenceCodec(), (A) value);
        }
    }

    default void readAttachments(ValueInput input) {
        input.child(KEY).ifPresent(saved -> AttachmentRegistry.types().forEach(type -> read(saved, type)));
    }

    private <A> void read(ValueInput input, AttachmentType<A> type) {
        if (type.isPersistent()) {
            input.read(type.identifier().toString(), type.persistenceCodec()).ifPresent(value -> setAttached(type, value));
        }
    }
}
