// Stand-in for the Mintegral SDK (com.mintegral.msdk): out.Frame, a group of campaigns loaded as one frame.
package com.mintegral.msdk.out;

public class Frame {

    public Frame() {
    }
}
