// Stand-in for the AndroidAutoSize library (not served here): a screen that implements this marker
// keeps the system's own density instead of an adapted one. Nothing adapts densities here.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
