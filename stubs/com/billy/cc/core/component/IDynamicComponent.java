package com.billy.cc.core.component;

/** Stand-in for the CC component bus: a component registered while a screen runs. */
public interface IDynamicComponent extends IComponent {
}
