/*
 * Event with no payload; MainActivity reloads its unlockable-house list each time one is posted.
 */
package com.ralsanex.app.event

/**
 * 刷新信息
 */
class RefreshEvent {
    constructor()
}
