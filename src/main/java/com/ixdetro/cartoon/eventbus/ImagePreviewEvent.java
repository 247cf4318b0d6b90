/*
 * Has no fields or methods, so an instance conveys nothing beyond its type.
 */
package com.ixdetro.cartoon.eventbus;

public class ImagePreviewEvent {
}
