/*
 * Event holding a mutable notify flag, set through its only constructor.
 */
package com.ralsanex.app.event

class EventMessageBean{
    var notify = false

    constructor(notify: Boolean) {
        this.notify = notify
    }
}
