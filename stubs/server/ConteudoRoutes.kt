/* Stub server routes for news, devotionals, ministries, social projects (see StubServer.kt). */
package stubserver

fun StubServer.conteudoRoutes() {
}
