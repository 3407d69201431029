package com.billy.cc.core.component;

/** Stand-in for the CC component bus (not served): a component answers the actions sent to its name. */
public interface IComponent {
    String getName();

    /** Returns true when the result is sent later through CC.sendCCResult. */
    boolean onCall(CC cc);
}
