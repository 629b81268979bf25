/*
 * Empty ViewModel subclass that holds no state and adds no methods.
 */
package app.calendar.core.ui.help;

import androidx.lifecycle.ViewModel;

public class HelpViewModel extends ViewModel {
}
