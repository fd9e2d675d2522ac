package com.lanritec.shanyan;

class AliveCheckApiPkg$2 {

    /**
     * Set to false in the static block and never changed in this class.
     */
    static final boolean assertionsOff;

    static {
        assertionsOff = false;
    }

    AliveCheckApiPkg$2() {
    }
}
