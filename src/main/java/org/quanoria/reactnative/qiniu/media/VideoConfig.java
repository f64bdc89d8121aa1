/*
 * Declares an empty class with no fields or methods.
 */
package org.quanoria.reactnative.qiniu.media;

public class VideoConfig {
}
