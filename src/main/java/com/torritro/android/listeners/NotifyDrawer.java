/*
 * An empty class that declares no fields or methods.
 */
package com.torritro.android.listeners;

public class NotifyDrawer {
}
