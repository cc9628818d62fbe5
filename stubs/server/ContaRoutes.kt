/* Stub server routes for account: login, sign-up, profile, addresses, children, member cards, postal codes (see StubServer.kt). */
package stubserver

fun StubServer.contaRoutes() {
}
