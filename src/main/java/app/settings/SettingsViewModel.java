/*
 * ViewModel subclass with no fields or methods of its own.
 */
package app.settings;

import androidx.lifecycle.ViewModel;

public class SettingsViewModel extends ViewModel {
}
