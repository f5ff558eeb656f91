/*
 * Declares an empty class; an instance carries no data beyond its type.
 */
package com.torritro.android.events;

public class EmptyCartEvent {
}
