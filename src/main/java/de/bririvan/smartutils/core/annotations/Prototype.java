package de.bririvan.smartutils.core.annotations;

/**
 * Marker annotation; it has no members and no behaviour of its own.
 */
public @interface Prototype
{
}
