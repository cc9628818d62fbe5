/*
 * Carries a device's push token along with fixed identifier and type values.
 */
package br.com.ixnorio.igreja.notificacao

class PushDevice(
    val token: String
){
    val identifier: String = "com.example.app"
    val type: String = "android"
}
