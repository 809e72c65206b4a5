/*
 * Empty ViewModel subclass with no state or behaviour of its own.
 */
package com.health.remode.db;

import androidx.lifecycle.ViewModel;

public class UserViewModel extends ViewModel {

}
