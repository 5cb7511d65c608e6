/*
 * Forwards isValid to a replaceable delegate for an AddressTextView and accepts all text while no
 * delegate is set. fixText returns the text unchanged and only clears the view's isValid flag,
 * which the view reads after validation.
 */
package com.ixneren.vc.android.common.mail;

import android.widget.AutoCompleteTextView;

class DelegatingValidator implements AutoCompleteTextView.Validator {
	
	final AddressTextView addressView;
	
    private AutoCompleteTextView.Validator delegate;
    
    DelegatingValidator(AddressTextView addressView) {
    	this.addressView = addressView;
    	
        delegate = null;
    }
    
    /**
     * Force an invalid state.
     */
    @Override
    public CharSequence fixText(CharSequence invalidText) {
       	addressView.isValid = false;
    	return invalidText;
    }

    @Override
    public boolean isValid(CharSequence text) {
        if (delegate != null) {
            return delegate.isValid(text);
        }
        return true;
    }

    public void setDelegate(AutoCompleteTextView.Validator delegate) {
        this.delegate = delegate;
    }
}
