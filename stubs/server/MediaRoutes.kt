/* Stub server routes for services, live, videos, podcasts, Vimeo's player config (see StubServer.kt). */
package stubserver

fun StubServer.mediaRoutes() {
}
