/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.health.remode.play;

public class DataBindingInfo {
}
