/*
 * Declares a getter and setter for a UUID reference that implementers store.
 */
package com.lanvera.useless.stretcher.content.ae;

import java.util.UUID;

public interface PatternAssemblyReferenceAccessor {
    UUID uselessStretcher$getPatternAssemblyReference();

    void uselessStretcher$setPatternAssemblyReference(UUID reference);
}
