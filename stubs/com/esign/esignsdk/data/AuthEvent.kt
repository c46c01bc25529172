// A plain stand-in for the e-signature SDK's result event, posted on EventBus by the signing page.
package com.esign.esignsdk.data

/** [result] is a JSON text such as {"type":"sign","result":"success"}. */
class AuthEvent(val result: String?)
