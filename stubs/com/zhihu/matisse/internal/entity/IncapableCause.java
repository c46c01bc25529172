// Stand-in for Matisse (com.zhihu.matisse.internal.entity), which no registry serves: why an item
// cannot be picked, with the message to show.
package com.zhihu.matisse.internal.entity;

public class IncapableCause {
    public final int form;
    public final String message;

    public IncapableCause(int form, String message) {
        this.form = form;
        this.message = message;
    }
}
