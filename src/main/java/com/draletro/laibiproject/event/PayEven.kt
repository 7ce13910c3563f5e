package com.draletro.laibiproject.event

/**
 * EventBus message: even names the event, mess carries its value (e.g. a deviceId), str a count.
 */
class PayEven(var even: String, var mess: String) {
    var str: String = ""
}
