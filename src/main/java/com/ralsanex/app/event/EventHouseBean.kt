package com.ralsanex.app.event

/**
 * Posted when a house listing is cancelled or removed; carries the listing id.
 */
class EventHouseBean(val id: String)
