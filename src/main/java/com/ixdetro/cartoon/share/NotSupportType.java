/*
 * Three states: a target not installed, not supported, or supported.
 */
package com.ixdetro.cartoon.share;

enum NotSupportType {
    NotInstalled, NotSupport, Support
}
