/* Stub server routes for prayers: the wall, who prays, messages, reasons, anonymous requests (see StubServer.kt). */
package stubserver

fun StubServer.oracaoRoutes() {
}
