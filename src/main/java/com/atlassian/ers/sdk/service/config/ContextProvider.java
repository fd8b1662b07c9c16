package com.atlassian.ers.sdk.service.config;

import java.util.function.Supplier;

/**
 * Supplies the global context that the service uses when a call names none. The supplier is asked
 * on every call.
 */
public interface ContextProvider<C> {
    Supplier<C> contextSupplier();
}
