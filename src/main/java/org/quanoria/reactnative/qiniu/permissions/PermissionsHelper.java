/*
 * Declares an empty class with no fields or methods.
 */
package org.quanoria.reactnative.qiniu.permissions;

public class PermissionsHelper {
}
