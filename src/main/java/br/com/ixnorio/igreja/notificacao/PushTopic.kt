/*
 * Carries a token's active or inactive subscription to one topic, with fixed identifier and type.
 */
package br.com.ixnorio.igreja.notificacao

class PushTopic(
    val token: String,
    val topic: String,
    val active: Boolean
){
    val identifier: String = "com.example.app"
    val type: String = "android"
}
