package com.dropbox.core.e.g;

import com.dropbox.core.e.d_2;

public class a_2 {

    private final d_2 a;
    
    /**
     * Set once by the constructor and never reassigned; a null argument is stored as given.
     */
    public a_2(d_2 a) {
        this.a = a;
    }
}
