/*
 * Carries one mutable connect flag, set from the constructor argument.
 */
package com.ralsanex.app.bean

class ConnectEvent {
    constructor(connect: Boolean) {
        this.connect = connect
    }

    var connect: Boolean = false
}
