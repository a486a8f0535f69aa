package com.valtatia.ukmmarketing.ui.customer;

import androidx.lifecycle.ViewModel;

/**
 * View model type the bottom sheets declare; it holds nothing.
 */
public class CustomerViewModel extends ViewModel {
}
