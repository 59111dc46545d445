package com.wellaren.event;

/** Posted on the EventBus once a change to the stored modules is written. */
public final class ModulesChangedEvent {
}
