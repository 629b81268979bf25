/*
 * ViewModel subclass with no fields or methods of its own.
 */
package app.calendar.core.ui.home;

import androidx.lifecycle.ViewModel;

public class HomeViewModel extends ViewModel {
}
