/*
 * ViewModelProvider factory that returns a PaymentViewModel built from the object factory and
 * arguments, whatever model class is requested.
 */
package app.payment.viewmodel

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.coroutines.ObjectFactory

internal class PaymentViewModelFactory(
    private val objectFactory: ObjectFactory,
    private val arguments: Bundle?
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T = PaymentViewModel(objectFactory, arguments) as T
}
